/*
 * Wraps one string under the key "identifySize" and sends it as a "getIdentifySize" event.
 * sendEventContext builds a new event from the given string on each call.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class IdentifySizeEvent extends BaseReactEvent {
    private static final String EVENT_NAME = "getIdentifySize";

    public IdentifySizeEvent(String size){
        this.size =size;
    }

    /**
     * Set by the constructor, so the "" initializer never reaches the map. A null argument is
     * passed to putString unchanged.
     */
    String size = "";


    @Override
    String getEventName() {
        return EVENT_NAME;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = Arguments.createMap();
        params.putString("identifySize", size);
        return params;
    }

    public static void sendEventContext(@NonNull Context context, String identify){
        IdentifySizeEvent event=new IdentifySizeEvent(identify);
        event.send(context);
    }
}
