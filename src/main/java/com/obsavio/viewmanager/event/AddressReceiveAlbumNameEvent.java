/*
 * Carries a list of album names from native code to the JavaScript handler of one view. The
 * constructor stores the array, and dispatch puts it under the key "albumNames" in a fresh map
 * sent under the name ADDRESS_RECEIVE_ALBUM_NAME.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AddressReceiveAlbumNameEvent extends Event<AddressReceiveAlbumNameEvent> {
  public static final String EVENT_NAME = "ADDRESS_RECEIVE_ALBUM_NAME";
  public WritableNativeArray albumListName;

  public AddressReceiveAlbumNameEvent(int viewId, WritableNativeArray array) {
    super(viewId);
    this.albumListName = array;
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putArray("albumNames", albumListName);
    // getViewTag returns the viewId passed to the constructor, so the map reaches the handler
    // registered on that view.
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
