/*
 * Reports in-progress backup state to the React side as the "backupStatus" event. The static
 * sendEvent fills a new instance with counts, sizes and the status EnumType.BACKUP_STATUS_BACKING,
 * then calls the inherited send(context), and getParams turns the fields into the payload. The
 * class also serves as a base: BackupShareSuccessEvent inherits its setters and getParams, changes
 * the event name and uses the public success constant.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.util.EnumType;

/**
 * <b>类描述：</b>备份状态<br>
 */

public class BackupStatusEvent extends BaseReactEvent {
    private static final String EVENT_NAME = "backupStatus";
    private static final String PARAM_NAME_TYPE = "backupType";
    private static final String PARAM_NAME_STATUS = "backupStatus";
    private static final String PARAM_NAME_ALBUM_TYPE = "backupAlbumType";
    private static final String PARAM_NAME_BACKUPED_PICS = "backupedPics";
    private static final String PARAM_NAME_BACKUPED_MOIVES = "backupedMoives";
    private static final String PARAM_NAME_CURRENT_TOTAL_FILES = "currentTotalFiles";
    private static final String PARAM_NAME_FOLDER_ID = "folderId";
    private static final String PARAM_NAME_CURRENT_FILE_MEMORY = "currentFileMemory";
    private static final String PARAM_NAME_CURRENT_TOTAL_MEMORY = "currentTotalMemory";

    /**
     * Public so that the subclass can set this status. It is a plain string, separate from the
     * EnumType constants this class uses elsewhere.
     */
    public static final String BACKUP_STATUS_BACKUP_SUCCESS = "backupSuccess";

    private String backupType = "router";
    /**
     * Instances created directly start with the normal status; sendEvent replaces it with the
     * backing status.
     */
    private String backupStatus = EnumType.BACKUP_STATUS_NORMAL;
    private String backupAlbumType = "system";
    private int backupedPics = 0;
    private int backupdMoives = 0;
    private int currentTotalFiles = 0;
    private double currentFileMemory = 0;
    /**
     * Has no default, so folderId stays null unless set, and getParams treats null the same as an
     * empty string.
     */
    private String folderId;
    /**
     * Also has no explicit default; an unset double field is sent as 0.0.
     */
    private double currentTotalMemory;

    public void setBackupType(String backupType) {
        this.backupType = backupType;
    }

    public void setBackupStatus(String backupStatus) {
        this.backupStatus = backupStatus;
    }

    public void setBackupAlbumType(String backupAlbumType) {
        this.backupAlbumType = backupAlbumType;
    }

    public void setBackupedPics(int backupedPics) {
        this.backupedPics = backupedPics;
    }

    public void setBackupdMoives(int backupdMoives) {
        this.backupdMoives = backupdMoives;
    }

    public void setCurrentTotalFiles(int currentTotalFiles) {
        this.currentTotalFiles = currentTotalFiles;
    }

    public void setCurrentFileMemory(double currentFileMemory) {
        this.currentFileMemory = currentFileMemory;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setCurrentTotalMemory(double currentTotalMemory) {
        this.currentTotalMemory = currentTotalMemory;
    }

    @Override
    String getEventName() {
        return EVENT_NAME;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = new WritableNativeMap();
        params.putString(PARAM_NAME_STATUS, backupStatus);
        params.putString(PARAM_NAME_ALBUM_TYPE, backupAlbumType);
        params.putInt(PARAM_NAME_BACKUPED_PICS, backupedPics);
        // The field backupdMoives is sent under the key "backupedMoives", so the field name and
        // the key differ.
        params.putInt(PARAM_NAME_BACKUPED_MOIVES, backupdMoives);
        params.putInt(PARAM_NAME_CURRENT_TOTAL_FILES, currentTotalFiles);
        params.putDouble(PARAM_NAME_CURRENT_FILE_MEMORY, currentFileMemory);
        params.putDouble(PARAM_NAME_CURRENT_TOTAL_MEMORY, currentTotalMemory);
        // A non-empty folderId replaces backupType in the payload with "shareFolder" and adds the
        // folderId key. Otherwise backupType goes out as set and folderId is left out.
        if (!TextUtils.isEmpty(folderId)) {
            params.putString(PARAM_NAME_FOLDER_ID, folderId);
            params.putString(PARAM_NAME_TYPE, "shareFolder");
        } else {
            params.putString(PARAM_NAME_TYPE, backupType);
        }
        return params;
    }

    public static void sendEvent(Context context,
                                 @EnumType.BackupType String backupType,
                                 @EnumType.BackupAlbumType String backupAlbumType,
                                 int backupedPics, int backupdMoives, int currentTotalFiles,
                                 double currentFileMemory, double currentTotalMemory,
                                 String folderId) {
        BackupStatusEvent event = new BackupStatusEvent();
        event.setBackupStatus(EnumType.BACKUP_STATUS_BACKING);
        event.setBackupType(backupType);
        event.setBackupAlbumType(backupAlbumType);
        event.setBackupedPics(backupedPics);
        event.setBackupdMoives(backupdMoives);
        event.setCurrentTotalFiles(currentTotalFiles);
        event.setFolderId(folderId);
        // Both memory values pass through unchanged, unlike BackupFinishEvent, which divides its
        // total by 1024 twice.
        event.setCurrentFileMemory(currentFileMemory);
        event.setCurrentTotalMemory(currentTotalMemory);
        event.send(context);
    }


    @Override
    public String toString() {
        // Puts each field on its own line but leaves out both memory fields, so they never appear
        // in this text.
        return "{backupType: " + backupType + "\n"
                + "backupStatus:" + backupStatus + "\n"
                + "backupAlbumType:" + backupAlbumType + "\n"
                + "backupedPics:" + backupedPics + "\n"
                + "backupdMoives:" + backupdMoives + "\n"
                + "currentTotalFiles:" + currentTotalFiles + "\n"
                + "folderId:" + folderId + "}\n";
    }
}
