/*
 * Passes a photo count to the JavaScript handler of a view in the RECEIVE_PIC_COUNT event. The
 * count is stored at construction and sent on dispatch.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumListPicCountEvent extends Event<AlbumListPicCountEvent> {
  public static final String EVENT_NAME = "RECEIVE_PIC_COUNT";
  public AlbumListPicCountEvent(int id, int count) {
    super(id);
    this.count = count;
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  private int count;

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    // Sent under "photoCount" rather than the field name, so a count of 12 arrives as {
    // photoCount: 12 }. Zero or negative values are not filtered.
    event.putInt("photoCount", this.count);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }

}
