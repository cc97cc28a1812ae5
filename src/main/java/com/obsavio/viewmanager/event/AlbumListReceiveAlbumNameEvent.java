/*
 * Carries a list of album names to the JavaScript handler of one view. Its payload has the same
 * shape as AddressReceiveAlbumNameEvent, a map with the array under "albumNames", so only the
 * event name ALBUM_LIST_RECEIVE_ALBUM_NAME tells listeners the two apart.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumListReceiveAlbumNameEvent extends Event<AlbumListReceiveAlbumNameEvent> {
  public static final String EVENT_NAME = "ALBUM_LIST_RECEIVE_ALBUM_NAME";
  public WritableNativeArray albumListName;

  public AlbumListReceiveAlbumNameEvent(int viewId, WritableNativeArray array) {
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
    // Routed by getViewTag, which is the viewId given to the constructor.
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
