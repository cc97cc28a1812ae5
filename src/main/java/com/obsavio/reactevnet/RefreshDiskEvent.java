/*
 * Sends a "refreshDiskInfoEvent" with no data, because getParams returns null rather than an empty
 * map. sendEvent creates a new instance for each call.
 */
package com.obsavio.reactevnet;

import android.content.Context;

import com.facebook.react.bridge.WritableMap;

/**更新dsbox界面*/
public class RefreshDiskEvent extends BaseReactEvent{
    @Override
    String getEventName() {
        return "refreshDiskInfoEvent";
    }

    @Override
    protected WritableMap getParams() {
        return null;
    }

    public static void sendEvent(Context context) {
        RefreshDiskEvent event=new RefreshDiskEvent();
        event.send(context);
    }
}
