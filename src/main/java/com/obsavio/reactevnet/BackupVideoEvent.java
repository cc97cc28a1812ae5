/*
 * Sends a "backupVideo" event marking the start or end of video backup for a given backup type.
 * The begin and end helpers each build a fresh instance, set the type and the status string
 * "begin" or "end", and send it. Each then writes an info log tagged with the class's simple name.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.util.EnumType;

/**
 * <br>类描述:备份视频
 */
public class BackupVideoEvent extends BaseReactEvent {
    @Override
    String getEventName() {
        return "backupVideo";
    }

    private @EnumType.BackupType  String backupType = "router";
    /**
     * "begin" is the default, so an instance sent without setVideoStatus reports a start.
     */
    private String videoStatus = "begin";

    public void setBackupType(String backupType){
        this.backupType = backupType;
    }
    public void setVideoStatus(String videoStatus){
        this.videoStatus = videoStatus;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = new WritableNativeMap();
        params.putString("backupType", backupType);
        params.putString("videoStatus", videoStatus);
        return params;
    }

    public static void begin(Context context, @EnumType.BackupType String backupType){
        BackupVideoEvent event = new BackupVideoEvent();
        event.setBackupType(backupType);
        event.setVideoStatus("begin");
        event.send(context);
        // The log call comes after send, so if send throws, nothing is logged.
        Log.i(event.getClass().getSimpleName(), "VideoStatus:begin");
    }

    public static void end(Context context, @EnumType.BackupType String backupType){
        BackupVideoEvent event = new BackupVideoEvent();
        event.setBackupType(backupType);
        event.setVideoStatus("end");
        event.send(context);
        Log.i(event.getClass().getSimpleName(), "VideoStatus:end");
    }

}
