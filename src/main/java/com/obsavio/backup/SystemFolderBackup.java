/*
 * Starts and controls a folder backup by broadcasting intents that another component acts on.
 * begin copies the current selection from SystemAlbumGlobalData into folderBackUpList and
 * broadcasts ip, dsKey and folderId. stop, pause and resume send the same type code: 5 when fast
 * backup is supported, otherwise 2.
 */
package com.obsavio.backup;

import android.content.Context;
import android.content.Intent;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemFolderBackup {
    private Context context;
    /**
     * Kept between calls so control broadcasts carry the type of the last begin.
     */
    private Boolean isFast = false;

    public SystemFolderBackup(Context context) {
        this.context = context;
        isFast = GlobalXUtil.get().getSupportFastBackup(context);
    }

    public void begin(String IP, String dsKey, String folderId) {
        isFast = GlobalXUtil.get().getSupportFastBackup(context);
        // Two separate copies are made; folderBackUpList is replaced even when the selection is
        // empty.
        List<AlbumDoc> backupList = new ArrayList<>(SystemAlbumGlobalData.get().mapLocalPicSelect.values());
        SystemAlbumGlobalData.get().folderBackUpList = new ArrayList<>(SystemAlbumGlobalData.get().mapLocalPicSelect.values());
        // With nothing selected, no broadcast is sent.
        if (backupList.size() > 0) {
            Intent intent = new Intent("act.backup_or_restore");
            intent.putExtra("ip", IP);
            intent.putExtra("dsKey", dsKey);
            intent.putExtra("folderId", folderId);
            intent.putExtra("type", isFast ? 5 : 2);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Uses isFast from the last begin, or before any begin from the transfer setting, so the
     * stop reaches the slot the upload runs in.
     */
    public void stop() {
        Intent intent = new Intent("act.backup_or_restore.stop");
        intent.putExtra("type", isFast ? 5 : 2);
        context.sendBroadcast(intent);
    }

    public void pause() {
        Intent intent = new Intent("act.backup_or_restore.pause");
        intent.putExtra("type", isFast ? 5 : 2);
        context.sendBroadcast(intent);
    }

    public void resume() {
        Intent intent = new Intent("act.backup_or_restore.resume");
        intent.putExtra("type", isFast ? 5 : 2);
        context.sendBroadcast(intent);
    }
}
