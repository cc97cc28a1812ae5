/*
 * Sends "DownloadFileEvent" maps that hold a status string and a percent, through three static
 * entry points: progress updates, success and fail. A static lastTime, shared by all callers,
 * limits "downloading" updates to one per second. Success and fail are never throttled.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Date;

public class DownloadFileEvent extends BaseReactEvent{
    private static final String PERCENT_KEY = "percent";
    private static final String STATUS_KEY = "status";

    private String status = "success";//success|downloading|fail
    /**
     * Stays at 1.0 for sendSuccess and sendFail, which never set it.
     */
    private Double percent = 1.0;


    public void setStatus(String status) {
        this.status = status;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    @Override
    String getEventName() {
        return "DownloadFileEvent";
    }

    @Override
    protected WritableMap getParams() {
        WritableMap map=new WritableNativeMap();
        map.putString(STATUS_KEY,this.status);
        map.putDouble(PERCENT_KEY,this.percent);
        return map;
    }

    public static void sendUpdateEvent(Context context, Double percent) {
        Date date = new Date();
        long paramTime = date.getTime();
        // Drops the update if less than 1000 ms have passed since the last one was sent. For calls
        // at t, t+400 and t+1100 ms, only the first and third are sent.
        if ((paramTime - lastTime) < 1000) {
            return;
        }
        // Updated only when an event is actually sent, so dropped calls do not push the window
        // forward.
        lastTime = paramTime;
        DownloadFileEvent event = new DownloadFileEvent();
        event.setStatus("downloading");
        event.setPercent(percent);
        event.send(context);
        Log.d("downloadFile","percent------>"+percent);

    }

    public static void sendSuccess(Context context) {
        DownloadFileEvent event = new DownloadFileEvent();
        event.setStatus("success");
        event.send(context);
    }

    public static void sendFail(Context context) {
        DownloadFileEvent event = new DownloadFileEvent();
        event.setStatus("fail");
        event.send(context);
    }


    private static long lastTime = 0;

}
