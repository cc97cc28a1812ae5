/*
 * Sends one selection flag to the JavaScript handler of a view as { isSelected: flag } under the
 * name RECEIVE_GALLEY_SELECT.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumGalleySelectEvent extends Event<AlbumGalleySelectEvent> {
  public static final String EVENT_NAME = "RECEIVE_GALLEY_SELECT";
  public AlbumGalleySelectEvent(int id, boolean isSelected) {
    super(id);
    this.isSelected = isSelected;
  }
  /**
   * Public and mutable, and dispatch reads it at dispatch time, so a value changed after
   * construction is the one that gets sent.
   */
  public boolean isSelected;

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }
  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putBoolean("isSelected", this.isSelected);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
