/*
 * Reports a tap on a list item to the JavaScript handler of a view as one RECEIVE_ITEM_ITEM event
 * carrying three caller-supplied values. The constructor stores them, and dispatch copies each
 * into a fresh map under its own key.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumListItemClickEvent extends Event<AlbumListItemClickEvent> {
  public static final String EVENT_NAME = "RECEIVE_ITEM_ITEM";

  public AlbumListItemClickEvent(int id, int index, boolean isSelect, int dataType) {
    super(id);
    this.index = index;
    this.isSelect = isSelect;
    this.dataType = dataType;
  }

  /**
   * Public fields read at dispatch time, so changes made before dispatch show up in the payload.
   */
  public int index;
  public int dataType;
  public boolean isSelect;

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putInt("index", this.index);
    event.putInt("dataType", this.dataType);
    // The field isSelect goes out under the key "isSelected"; for example, arguments (5, true, 2)
    // yield { index: 5, dataType: 2, isSelected: true }.
    event.putBoolean("isSelected", this.isSelect);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
