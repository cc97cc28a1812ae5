/*
 * Passes a single size value to the JavaScript handler of a view as { size: n } under
 * RECEIVE_CLEAR_LIKE_ON_CHOICE.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ClearLikeOnSelectEvent extends Event<ClearLikeOnSelectEvent> {
  public static final String NAME = "RECEIVE_CLEAR_LIKE_ON_CHOICE";

  public ClearLikeOnSelectEvent(int id, int size) {
    super(id);
    this.size = size;
  }

  /**
   * Set once in the constructor and read only by dispatch. Zero is sent like any other value, with
   * no special case.
   */
  private int size;

  @Override
  public String getEventName() {
    return NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putInt("size", this.size);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
