/*
 * Sends the "cancelLoadingEvent" event, which carries no parameters; the static helper creates an
 * instance and calls the inherited send(context).
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.WritableMap;
import com.obsavio.util.LogUtils;

public class CancelLoadingReactEvent extends BaseReactEvent {
    private static final String EVENT_NAME = "cancelLoadingEvent";

    @Override
    String getEventName() {
        return EVENT_NAME;
    }

    @Override
    protected WritableMap getParams() {
        // Returns null rather than an empty map; the inherited send handles the case of no
        // payload.
        return null;
    }

    public static void sendEventContext(@NonNull Context context) {
        LogUtils.d("222222222");
        CancelLoadingReactEvent event = new CancelLoadingReactEvent();
        event.send(context);
    }
}
