/*
 * Sends three integers to the JavaScript handler of a view in one RECEIVE_CLEAR_LIKE_DELETE_ALL
 * event. The constructor stores them after the view id, and dispatch copies each into a fresh map
 * under a key equal to its field name.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ClearLikeOnDeleteAllEvent extends Event<ClearLikeOnDeleteAllEvent> {
  public static final String NAME = "RECEIVE_CLEAR_LIKE_DELETE_ALL";

  private int time;
  private int identify;
  private int size;

  /**
   * The arguments come in the order view id, time, identify, size. Swapping two of the ints still
   * compiles but puts the values under the wrong keys.
   */
  public ClearLikeOnDeleteAllEvent(int id, int time, int identify, int size) {
    super(id);
    this.time = time;
    this.identify = identify;
    this.size = size;
  }

  @Override
  public String getEventName() {
    return NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putInt("time", this.time);
    event.putInt("identify", this.identify);
    event.putInt("size", this.size);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
