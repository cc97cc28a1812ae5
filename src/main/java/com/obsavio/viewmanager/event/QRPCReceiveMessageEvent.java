/*
 * Forwards a map built by the caller to the JavaScript handler of a view under QR_RECEIVE_MESSAGE,
 * sending it unchanged as the whole payload.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class QRPCReceiveMessageEvent extends Event<QRPCReceiveMessageEvent> {
  public static final String NAME = "QR_RECEIVE_MESSAGE";

  WritableMap map;
  public QRPCReceiveMessageEvent(int id, WritableMap map) {
    super(id);
    this.map = map;
  }

  @Override
  public String getEventName() {
    return NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // The caller decides the keys, and nothing here adds or checks any.
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
  }
}
