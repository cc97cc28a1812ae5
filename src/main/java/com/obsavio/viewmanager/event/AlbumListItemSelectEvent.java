/*
 * Sends a count to the JavaScript handler of one view as { count: n } under the name
 * RECEIVE_ITEM_SELECT. The count is fixed at construction.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumListItemSelectEvent extends Event<AlbumAddressItemClickEvent> {
  public static final String EVENT_NAME = "RECEIVE_ITEM_SELECT";

  public AlbumListItemSelectEvent(int id, int count) {
    super(id);
    this.count = count;
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  /**
   * Declared after the methods but set in the constructor before any dispatch. Nothing checks its
   * range, so zero or negative values pass through as given.
   */
  private int count;

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putInt("count", this.count);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
