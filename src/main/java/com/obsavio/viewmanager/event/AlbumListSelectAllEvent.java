/*
 * Tells the JavaScript handler of a view whether everything is selected, sending the constructor's
 * flag as { isSelectAll: flag } in the ALBUM_LIST_RECEIVE_SELECT_ALL event.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumListSelectAllEvent extends Event<AlbumListSelectAllEvent> {
  public static final String EVENT_NAME = "ALBUM_LIST_RECEIVE_SELECT_ALL";
  public AlbumListSelectAllEvent(int id, boolean isSelectAll) {
    super(id);
    this.isSelectAll = isSelectAll;
  }

  /**
   * Package-private with no modifier, so classes in this package can change it before dispatch
   * reads it.
   */
  boolean isSelectAll;

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putBoolean("isSelectAll", this.isSelectAll);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
