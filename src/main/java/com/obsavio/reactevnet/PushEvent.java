/*
 * Sends a string of custom content as a "dsboxPushObject" event under the key "customContent".
 * push logs the same string under the "PushEvent" tag after sending.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class PushEvent extends BaseReactEvent {
    /**
     * Stays null unless setCustomContent is called. push always sets it before sending.
     */
    private String customContent = null;

    public void setCustomContent(String content) {
        this.customContent = content;
    }

    @Override
    String getEventName() {
        return "dsboxPushObject";
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = new WritableNativeMap();
        params.putString("customContent", this.customContent);
        return params;
    }

    public static void push(Context context, String customContent) {
        PushEvent pushEvent = new PushEvent();
        pushEvent.setCustomContent(customContent);
        pushEvent.send(context);
        Log.d("PushEvent",customContent);
    }


}
