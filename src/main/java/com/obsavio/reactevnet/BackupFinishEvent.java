/*
 * Reports the outcome of a backup run to the React side under the event name "backupResult". The
 * four static senders (success, fail, break, stop) differ mainly in the status they set. Each one
 * builds a new instance through the private constructor, fills it and calls the inherited
 * send(context). Every sender divides its long total by 1024 twice before storing it, and
 * getParams turns the fields into the payload. Break events pass a per-process throttle kept in
 * the static lastSendBreakTime, which all callers share.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.util.EnumType;

import java.util.Date;

public class BackupFinishEvent extends BaseReactEvent {

    @Override
    String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "backupResult";
    private static final String PARAM_NAME_BACKUP_TYPE_KEY = "backupType";
    private static final String PARAM_NAME_BACKUP_STATUS_KEY = "backupStatus";
    private static final String PARAM_NAME_BACK_ERROR_TYPE_KEY = "backErrorType";
    private static final String PARAM_NAME_BACKUP_ALBUM_TYPE = "backupAlbumType";
    private static final String PARAM_NAME_CURRENT_SUCCESS_FILES = "currentSuccessFiles";
    private static final String PARAM_NAME_CURRENT_TOTAL_MEMORY = "currentTotalMemory";
    private static final String PARAM_NAME_FOLDER_ID = "folderId";

    private String backupType = "router";
    private String backupAlbumType = "system";
    private String backupStatus = EnumType.BACKUP_STATUS_BACKUP_SUCCESS;
    /**
     * sendSuccessEvent and sendStopEventContext never call setBackErrorType, so their events carry
     * this default.
     */
    private String backErrorType = EnumType.BACK_ERROR_TYPE_NONE;
    private int currentSuccessFiles = 0;
    private double currentTotalMemory = 0;
    private String folderId = null;


    public void setBackupType(@EnumType.BackupType String backupType) {
        this.backupType = backupType;
    }

    public void setBackupAlbumType(@EnumType.BackupAlbumType String backupAlbumType) {
        this.backupAlbumType = backupAlbumType;
    }

    public void setBackupStatus(@EnumType.BackupStatus String backupStatus) {
        this.backupStatus = backupStatus;
    }

    public void setBackErrorType(@EnumType.BackErrorType String backErrorType) {
        this.backErrorType = backErrorType;
    }

    public void setCurrentSuccessFiles(int currentSuccessFiles) {
        this.currentSuccessFiles = currentSuccessFiles;
    }

    public void setCurrentTotalMemory(double currentTotalMemory) {
        this.currentTotalMemory = currentTotalMemory;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = new WritableNativeMap();
        params.putString(PARAM_NAME_BACKUP_ALBUM_TYPE, backupAlbumType);
        params.putString(PARAM_NAME_BACKUP_STATUS_KEY, backupStatus);
        params.putString(PARAM_NAME_BACK_ERROR_TYPE_KEY, backErrorType);
        params.putInt(PARAM_NAME_CURRENT_SUCCESS_FILES, currentSuccessFiles);
        params.putDouble(PARAM_NAME_CURRENT_TOTAL_MEMORY, currentTotalMemory);

        // A non-empty folderId overrides the given backupType: the payload then holds the folder
        // id and backupType "shareFolder". With null or "" the folderId key is left out and
        // backupType is sent as set.
        if (!TextUtils.isEmpty(folderId)){
            params.putString(PARAM_NAME_FOLDER_ID, folderId);
            params.putString(PARAM_NAME_BACKUP_TYPE_KEY, "shareFolder");
        }else {
            params.putString(PARAM_NAME_BACKUP_TYPE_KEY, backupType);
        }
        return params;
    }

    public static void sendSuccessEvent(
            Context context,
            @EnumType.BackupType String backupType,
            @EnumType.BackupAlbumType String backupAlbumType,
            int currentSuccessFiles, long currentTotalMemory, String folderId) {
        BackupFinishEvent event = new BackupFinishEvent();
        event.setBackupType(backupType);
        event.setBackupAlbumType(backupAlbumType);
        event.setBackupStatus(EnumType.BACKUP_STATUS_BACKUP_SUCCESS);
        event.setCurrentSuccessFiles(currentSuccessFiles);
        // Divides twice by 1024, so 5242880 becomes 5.0. Every sender repeats this conversion, so
        // a caller that passes an already converted value has it divided again.
        event.setCurrentTotalMemory(currentTotalMemory/1024.0/1024.0);
        event.setFolderId(folderId);
        event.send(context);
    }

    public static void sendFailEvent(
            Context context,
            @EnumType.BackupType String backupType,
            @EnumType.BackupAlbumType String backupAlbumType,
            int currentSuccessFiles, long currentTotalMemory, String folderId) {
        BackupFinishEvent event = new BackupFinishEvent();
        event.setBackupType(backupType);
        event.setBackupAlbumType(backupAlbumType);
        event.setBackupStatus(EnumType.BACKUP_STATUS_BACKUP_FAIL);
        // The fail event sets the none error type explicitly; only sendBreakEvent forwards an
        // error type supplied by the caller.
        event.setBackErrorType(EnumType.BACK_ERROR_TYPE_NONE);
        event.setCurrentSuccessFiles(currentSuccessFiles);
        event.setCurrentTotalMemory(currentTotalMemory/1024.0/1024.0);
        event.setFolderId(folderId);
        event.send(context);
    }


    /**
     * Time in milliseconds of the last break event that was actually sent. It is static, so the
     * one-second window is shared by all break calls. It starts at 0, so the first call always
     * passes.
     */
    private static long lastSendBreakTime = 0;

    public static void sendBreakEvent(
            Context context,
            @EnumType.BackupType String backupType,
            @EnumType.BackupAlbumType String backupAlbumType,
            String backErrorType,
            int currentSuccessFiles, long currentTotalMemory, String folderId) {
        // Example: with the last send at 10000 ms, a call at 10600 gives an interval of 600 and is
        // dropped, with nothing queued. A call at 11000 gives 1000, is sent and moves the mark to
        // 11000.
        long currentTime = new Date().getTime();
        long interval = currentTime - lastSendBreakTime;

        // send at most one break event per second
        if (interval >= 1000) {
            // The mark changes only when an event is sent, so dropped calls do not extend the
            // window.
            lastSendBreakTime = currentTime;
            BackupFinishEvent event = new BackupFinishEvent();
            event.setBackupType(backupType);
            event.setBackupAlbumType(backupAlbumType);
            event.setBackupStatus(EnumType.BACKUP_STATUS_BACKUP_BREAK);
            event.setBackErrorType(backErrorType);
            event.setCurrentSuccessFiles(currentSuccessFiles);
            event.setCurrentTotalMemory(currentTotalMemory/1024.0/1024.0);
            event.setFolderId(folderId);
            event.send(context);
        }
    }


    public static void sendStopEventContext(
            Context context,
            @EnumType.BackupType String backupType,
            @EnumType.BackupAlbumType String backupAlbumType,
            int currentSuccessFiles, long currentTotalMemory, String folderId) {
        BackupFinishEvent event = new BackupFinishEvent();
        event.setBackupType(backupType);
        event.setBackupAlbumType(backupAlbumType);
        event.setBackupStatus(EnumType.BACKUP_STATUS_BACKUP_STOP);
        event.setCurrentSuccessFiles(currentSuccessFiles);
        event.setCurrentTotalMemory(currentTotalMemory/1024.0/1024.0);
        event.setFolderId(folderId);
        event.send(context);
    }

    /**
     * The private constructor means instances of this class come only from the static senders.
     */
    private BackupFinishEvent() {
    }
}
