/*
 * Reports a finished shared-folder backup by reusing BackupStatusEvent's fields and payload but
 * sending them under the name "backupResult". BackupFinishEvent uses the same name, so that
 * listener receives two payload shapes. sendShareSuccessEvent sets the success status and counts,
 * sends the event and then calls RefreshFolderEvent.sendEvent, so the refresh always comes after
 * the result.
 */
package com.obsavio.reactevnet;

import android.content.Context;

import com.obsavio.util.EnumType;

/**
 * <br>类描述:  团队文件夹 备份成功时，向接口发送的事件
 */
public class BackupShareSuccessEvent extends BackupStatusEvent {

    @Override
    String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "backupResult";

    public static void sendShareSuccessEvent(
            Context context,
            @EnumType.BackupType String backupType,
            @EnumType.BackupAlbumType String backupAlbumType,
            int backupedPics, int backupdMoives, int currentTotalFiles,
            String folderId) {
        BackupShareSuccessEvent event = new BackupShareSuccessEvent();
        event.setBackupStatus(BACKUP_STATUS_BACKUP_SUCCESS);
        event.setBackupType(backupType);
        event.setBackupAlbumType(backupAlbumType);
        event.setBackupedPics(backupedPics);
        event.setBackupdMoives(backupdMoives);
        event.setCurrentTotalFiles(currentTotalFiles);
        event.setFolderId(folderId);
        event.send(context);

        RefreshFolderEvent.sendEvent(context);
    }
}
