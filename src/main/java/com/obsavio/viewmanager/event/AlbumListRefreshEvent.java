/*
 * Emits ALBUM_LIST_RECEIVE_REFRESH_EVENT to the JavaScript handler of a view with an empty map,
 * and takes no data besides the view id.
 */
package com.obsavio.viewmanager.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class AlbumListRefreshEvent extends Event<AlbumListRefreshEvent> {

  public AlbumListRefreshEvent(int id) {
    super(id);
  }

  public static final String EVENT_NAME = "ALBUM_LIST_RECEIVE_REFRESH_EVENT";

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // A new empty map is made for each dispatch, so listeners get an object, never null.
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
  }
}
