/*
 * Reports a tap on an item to the JavaScript handler of a view under RECEIVE_CLEAR_LIKE_ON_CLICK.
 * Its payload uses the same three keys as AlbumListItemClickEvent, but the data type is fixed
 * instead of supplied.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ClearLikeOnClickEvent extends Event<ClearLikeOnClickEvent> {
  public static final String NAME = "RECEIVE_CLEAR_LIKE_ON_CLICK";

  public ClearLikeOnClickEvent(int id, int index, boolean isSelect) {
    super(id);
    this.index = index;
    this.isSelect = isSelect;
  }

  public int index;
  public boolean isSelect;

  @Override
  public String getEventName() {
    return NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putInt("index", this.index);
    // Hard-coded to 1, so index 4 with isSelect false sends { index: 4, dataType: 1, isSelected:
    // false }.
    event.putInt("dataType", 1);
    event.putBoolean("isSelected", this.isSelect);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
