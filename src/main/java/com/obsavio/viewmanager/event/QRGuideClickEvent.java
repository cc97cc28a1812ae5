/*
 * Signals a click to the JavaScript handler of a view under QR_GUIDE_CLICK without any payload.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class QRGuideClickEvent extends Event<QRGuideClickEvent> {
  public static final String NAME = "QR_GUIDE_CLICK";

  public QRGuideClickEvent(int id) {
    super(id);
  }

  @Override
  public String getEventName() {
    return NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // Passes null rather than the empty map some other events here send, so listeners get no
    // object.
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
  }
}
