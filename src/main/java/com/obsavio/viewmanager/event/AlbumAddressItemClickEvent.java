/*
 * Reports the position of a tapped item to the JavaScript handler of a view. The index given to
 * the constructor goes out under the key "position", not "index", in the RECEIVE_ADDRESS_ITEM
 * event.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumAddressItemClickEvent extends Event<AlbumAddressItemClickEvent> {
  public static final String EVENT_NAME = "RECEIVE_ADDRESS_ITEM";

  public AlbumAddressItemClickEvent(int id, int index) {
    super(id);
    this.index = index;
  }

  public int index;

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    // Listeners read the key position, so an index of 3 arrives as { position: 3 }.
    event.putInt("position", this.index);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
