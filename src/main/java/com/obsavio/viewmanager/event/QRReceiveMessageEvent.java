/*
 * Wraps a message string as { result: msg } and sends it to the JavaScript handler of a view under
 * QR_RECEIVE_MESSAGE. QRPCReceiveMessageEvent uses the same name, so one listener receives both
 * payload shapes.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class QRReceiveMessageEvent extends Event<QRReceiveMessageEvent> {
  public static final String NAME = "QR_RECEIVE_MESSAGE";

  String msg;
  public QRReceiveMessageEvent(int id, String msg) {
    super(id);
    this.msg = msg;
  }

  @Override
  public String getEventName() {
    return NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // A fresh map is built for each dispatch with msg under "result", so a string "abc" arrives as
    // { result: "abc" }.
    WritableMap event = Arguments.createMap();
    event.putString("result", this.msg);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
