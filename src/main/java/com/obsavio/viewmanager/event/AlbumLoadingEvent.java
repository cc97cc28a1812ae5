/*
 * Forwards a loading status string to the JavaScript handler of a view under the key
 * "loadingStatus" in the albumLoading event.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumLoadingEvent extends Event<AlbumLoadingEvent> {
  public static final String EVENT_NAME = "albumLoading";
  /**
   * Free-form text that this class neither checks nor limits, and a null passed in is stored as
   * null.
   */
  private String status;
  public AlbumLoadingEvent(int id, String status) {
    super(id);
    this.status = status;
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    // The key and the field name differ, so a status of "done" arrives as { loadingStatus: "done"
    // }.
    event.putString("loadingStatus", this.status);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
