/*
 * Signals the JavaScript handler of one view under the name AlbumDetailsBackEvent with an empty
 * payload, so only the event name and the view id carry meaning.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumDetailsBackEvent extends Event<AlbumDetailsBackEvent> {
  public static final String EVENT_NAME = "AlbumDetailsBackEvent";

  public AlbumDetailsBackEvent(int viewId) {
    super(viewId);
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // An empty map is sent rather than null, so the handler always gets an object with no keys.
    WritableMap event = Arguments.createMap();

    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
