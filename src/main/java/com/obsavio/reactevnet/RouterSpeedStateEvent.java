/*
 * Sends a router speed integer as a "routerSpeedState" event. sendSpeed builds one event per call.
 */
package com.obsavio.reactevnet;

import android.content.Context;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class RouterSpeedStateEvent extends BaseReactEvent {

    private int routerSpeed = 0;

    public void setRouterSpeed(int routerSpeed) {
        this.routerSpeed = routerSpeed;
    }

    @Override
    String getEventName() {
        return "routerSpeedState";
    }

    @Override
    protected WritableMap getParams() {
        WritableMap map = new WritableNativeMap();
        // The speed is sent as a string, not a number, so 512 arrives as "512" and a receiver must
        // parse it to get a number.
        map.putString("routerSpeed", routerSpeed + "");
        return map;
    }

    public static void sendSpeed(Context context, int routerSpeed) {
        RouterSpeedStateEvent event = new RouterSpeedStateEvent();
        event.setRouterSpeed(routerSpeed);
        event.send(context);
    }
}
