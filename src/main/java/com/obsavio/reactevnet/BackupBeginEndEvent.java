/*
 * Builds the "backupBeginEnd" event, which tells the React side that a photo or video backup run
 * has started or finished. The payload rests on two int codes: fileType is 0 in the photo helpers
 * and 1 in the video helpers, and beginEndStatus is 0 for begin and 1 for end. Each of the four
 * static helpers creates a fresh instance, sets that pair and calls the inherited send(context).
 * None of them touches backupType or backupAlbumType, so those go out as "router" and "system".
 */
package com.obsavio.reactevnet;

import android.content.Context;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

/**
 * <br>类描述:备份开始结束事件
 */
public class BackupBeginEndEvent extends BaseReactEvent {
    private int fileType;
    private int beginEndStatus;
    private String backupType = "router";
    private String backupAlbumType = "system";

    @Override
    String getEventName() {
        return "backupBeginEnd";
    }

    @Override
    protected WritableMap getParams() {
        // Every field is written on every send, so the map always has all four keys, whether or
        // not a setter was called.
        WritableMap params = new WritableNativeMap();
        params.putInt("fileType", fileType);
        params.putInt("beginEndStatus", beginEndStatus);
        params.putString("backupType", backupType);
        params.putString("backupAlbumType", backupAlbumType);
        return params;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setBeginEndStatus(int beginEndStatus) {
        this.beginEndStatus = beginEndStatus;
    }

    public void setBackupType(String backupType){
        this.backupType = backupType;
    }
    public void setBackupAlbumType(String backupAlbumType){
        this.backupAlbumType = backupAlbumType;
    }

    public static void photoBegin(Context context){
        BackupBeginEndEvent event = new BackupBeginEndEvent();
        event.setFileType(0);
        event.setBeginEndStatus(0);
        event.send(context);
    }
    public static void photoEnd(Context context){
        BackupBeginEndEvent event = new BackupBeginEndEvent();
        event.setFileType(0);
        event.setBeginEndStatus(1);
        event.send(context);
    }

    public static void videoBegin(Context context){
        BackupBeginEndEvent event = new BackupBeginEndEvent();
        event.setFileType(1);
        event.setBeginEndStatus(0);
        event.send(context);
    }

    public static void videoEnd(Context context){
        BackupBeginEndEvent event = new BackupBeginEndEvent();
        event.setFileType(1);
        event.setBeginEndStatus(1);
        event.send(context);
    }

}
