/*
 * Sends a "deviceBatteryLow" event carrying the battery level the caller passes in. The class
 * applies no threshold itself, so whatever level it receives goes into the payload as
 * "deviceBatteryLevel".
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * <br>功能简述:电量过低事件
 */
public class DeviceBatteryEvent extends BaseReactEvent {

    private float battery = 0f;

    @Override
    String getEventName() {
        return "deviceBatteryLow";
    }

    public void setBattery(float battery) {
        this.battery = battery;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = Arguments.createMap();
        // The float level is widened to a double, because the map stores numbers only as int or
        // double.
        params.putDouble("deviceBatteryLevel",battery);
        return params;
    }

    public static void sendEvent(@NonNull Context context,float battery) {
        DeviceBatteryEvent event = new DeviceBatteryEvent();
        event.setBattery(battery);
        event.send(context);
    }
}
