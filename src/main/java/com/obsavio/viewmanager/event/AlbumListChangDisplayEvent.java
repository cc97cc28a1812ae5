/*
 * Notifies the JavaScript handler of a view under ALBUM_LIST_RECEIVE_DISPLAY. The payload is fixed
 * and carries no caller data.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumListChangDisplayEvent extends Event<AlbumListChangDisplayEvent> {
  public static final String EVENT_NAME = "ALBUM_LIST_RECEIVE_DISPLAY";
  public AlbumListChangDisplayEvent(int id) {
    super(id);
  }


  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    // Always the same pair, key "day" with value "day", because the constructor takes only the
    // view id.
    event.putString("day", "day");
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
