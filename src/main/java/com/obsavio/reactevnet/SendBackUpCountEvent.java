/*
 * Sends a bare "sendBackUpCount" event. Its getParams returns null, so no count or other value
 * travels with it. sendEventContext makes a new instance on each call.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.WritableMap;

public class SendBackUpCountEvent extends BaseReactEvent {

    private static final String EVENT_NAME = "sendBackUpCount";

    @Override
    String getEventName() {
        return EVENT_NAME;
    }

    @Override
    protected WritableMap getParams() {
        return null;
    }

    public static void sendEventContext(@NonNull Context context){
        SendBackUpCountEvent event=new SendBackUpCountEvent();
        event.send(context);
    }
}
