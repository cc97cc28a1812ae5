/*
 * Emits AlbumListChooseEvent to the JavaScript handler of one view with an empty map, so the event
 * name and the view id are its whole content.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumListChooseEvent extends Event<AlbumListChooseEvent> {
  public static final String EVENT_NAME = "AlbumListChooseEvent";

  public AlbumListChooseEvent(int viewId) {
    super(viewId);
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // The map stays empty, so listeners get an object with no keys, not null.
    WritableMap event = Arguments.createMap();

    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
