/*
 * Reports delete progress as a "DeleteProgress" event, carrying the progress value and a flag that
 * says whether to show the bar.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * <br>类描述: 删除图片时，显示在底部的删除进度条
 */
public class DeleteProgressEvent extends BaseReactEvent {

    private double progress;
    private boolean showProgress;

    public void setProgress(double progress) {
        this.progress = progress;
        // showProgress is set only here. Exactly 1 hides the bar and anything else shows it: 0.5
        // gives true and 1.0 gives false. Values above 1 also give true, so the bar hides only
        // when exactly 1 is passed.
        if (progress == 1){
            showProgress = false;
        }else {
            showProgress = true;
        }
    }

    @Override
    String getEventName() {
        return "DeleteProgress";
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = Arguments.createMap();
        params.putDouble("progress", progress);
        params.putBoolean("showProgress", showProgress);
        return params;
    }

    public static void sendEventContext(@NonNull Context context, double progress) {
        DeleteProgressEvent event = new DeleteProgressEvent();
        event.setProgress(progress);
        event.send(context);
    }
}
