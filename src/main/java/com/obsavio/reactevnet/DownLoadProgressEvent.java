/*
 * Converts a percentage into a 0 to 1 fraction plus a show flag, and sends both as a
 * "DownLoadProgress" event through the inherited send. sendEventContext builds one new event for
 * each call.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class DownLoadProgressEvent extends BaseReactEvent {

    private double progress;
    private boolean showProgress;

    /**
     * Divides by 100, so 45 gives 0.45 with showProgress true, while 100 or more gives 1.0 or
     * above with showProgress false.
     */
    public void setProgress(double progress) {
        this.progress = progress / 100;
        if (this.progress >= 1)
            this.showProgress = false;
        else
            this.showProgress = true;
    }

    @Override
    String getEventName() {
        return "DownLoadProgress";
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = Arguments.createMap();
        params.putDouble("progress", progress);
        params.putBoolean("showProgress", showProgress);
        return params;
    }

    public static void sendEventContext(@NonNull Context context, double progress) {
        DownLoadProgressEvent event = new DownLoadProgressEvent();
        event.setProgress(progress);
        event.send(context);

    }

}
