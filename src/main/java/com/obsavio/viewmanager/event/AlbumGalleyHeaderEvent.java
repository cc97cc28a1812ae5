/*
 * Tells the JavaScript side of a view whether to show a header, sending the constructor's boolean
 * under the key "showHeaderAndDetail" in the RECEIVE_GALLEY_HEADER event.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumGalleyHeaderEvent extends Event<AlbumGalleyHeaderEvent> {
  public static final String EVENT_NAME = "RECEIVE_GALLEY_HEADER";
  /**
   * Private and set only in the constructor, so the value can only leave through dispatch.
   */
  private boolean showToggleMenu;
  public AlbumGalleyHeaderEvent(int id, boolean isVisible) {
    super(id);
    this.showToggleMenu = isVisible;
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    // The field name and the payload key differ: an isVisible of true becomes {
    // showHeaderAndDetail: true }.
    event.putBoolean("showHeaderAndDetail", this.showToggleMenu);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
