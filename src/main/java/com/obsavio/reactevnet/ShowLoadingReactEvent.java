/*
 * Sends a "showLoadingEvent" that carries one "type" string. The type is "data" when the
 * no-argument constructor or the one-argument sendEventContext is used, and the caller's value
 * otherwise.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.obsavio.util.LogUtils;

public class ShowLoadingReactEvent extends BaseReactEvent {
    private static final String EVENT_NAME = "showLoadingEvent";

    /**
     * This is the default when no type is given. The two-argument sendEventContext replaces it
     * even with null or an empty string, and that value goes into the map unchanged.
     */
    private String type = "data";//类型，默认为data

    public ShowLoadingReactEvent() {

    }

    public ShowLoadingReactEvent(String type) {
        this.type = type;
    }

    @Override
    String getEventName() {
        return EVENT_NAME;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = Arguments.createMap();
        params.putString("type", type);
        if(TextUtils.isEmpty(type)){

        }
        return params;
    }

    public static void sendEventContext(@NonNull Context context) {
        LogUtils.d("what fuck?????");
        ShowLoadingReactEvent event = new ShowLoadingReactEvent();
        event.send(context);
    }

    public static void sendEventContext(@NonNull Context context, String type) {
        ShowLoadingReactEvent event = new ShowLoadingReactEvent(type);
        event.send(context);
    }
}
