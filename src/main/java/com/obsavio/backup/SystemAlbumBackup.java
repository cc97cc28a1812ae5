/*
 * Finds system-album items not yet backed up and hands them on through broadcasts. scanUnbackup
 * must complete first because it fills backupList. begin then copies that list into
 * SystemAlbumGlobalData before sending the start broadcast with ip, dsKey and folderId. stop,
 * pause and resume only send broadcasts, each tagged with the transfer type that begin chose.
 */
package com.obsavio.backup;

import android.content.Context;
import android.content.Intent;

import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.album.SystemAlbumScanAllTask;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SystemAlbumBackup {

    /**
     * Receives the result of scanUnbackup from onPostExecute; finish gets the items still to back
     * up.
     */
    public interface ScanListener {
        public void finish(List<AlbumDoc> backupList);

        public void fail(int errorCode);
    }

    private Context context;
    private List<AlbumDoc> backupList;
    /**
     * Set by begin. Before begin it is false, so the other broadcasts carry type 0.
     */
    private Boolean isFast = false;

    public SystemAlbumBackup(Context context) {
        this.context = context;
        this.backupList = new ArrayList<AlbumDoc>();
    }

    public void begin(String ip, String dsKey, String folderId) {
        isFast = GlobalXUtil.get().getFastTransfer();
        // Nothing is broadcast when the list is empty, whether the scan found nothing or never
        // ran.
        if (backupList.size() > 0) {
            SystemAlbumGlobalData.get().backupList.clear();
            SystemAlbumGlobalData.get().backupList.addAll(backupList);

            final Intent it = new Intent("act.backup_or_restore");
            it.putExtra("ip", ip);
            it.putExtra("dsKey", dsKey);
            it.putExtra("folderId", folderId);
            // 3 when fast transfer is on, else 0; stop, pause and resume reuse the same value.
            it.putExtra("type", isFast ? 3 : 0);
            context.sendBroadcast(it);
        }
    }

    public void stop() {
        final Intent it = new Intent("act.backup_or_restore.stop");
        it.putExtra("type", isFast ? 3 : 0);
        context.sendBroadcast(it);
    }

    public void pause() {
        final Intent it = new Intent("act.backup_or_restore.pause");
        it.putExtra("type", isFast ? 3 : 0);
        context.sendBroadcast(it);
    }

    public void resume() {
        final Intent it = new Intent("act.backup_or_restore.resume");
        it.putExtra("type", isFast ? 3 : 0);
        context.sendBroadcast(it);
    }

    public void scanUnbackup(final ScanListener listener) {
        SystemAlbumScanAllTask task = new SystemAlbumScanAllTask(context) {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = super.doInBackground(params);
                // Cleared before the result is checked, so a failed scan leaves the list empty.
                backupList.clear();
                if (result) {
                    Object[] allTagResources = mapTagDocs.get(context.getString(R.string.all));
                    if (allTagResources == null) {
                        return true;
                    }

                    // The all-tag entry holds the ordered groups at index 0 and a map from each
                    // group to its docs at index 1.
                    List<SystemAlbumGroup> outLstKey = (List<SystemAlbumGroup>) allTagResources[0];
                    Map<SystemAlbumGroup, List<AlbumDoc>> outMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) allTagResources[1];

                    // Keyed by fileId, so a doc found in several groups is kept once, with the
                    // last one seen winning.
                    Map<String, AlbumDoc> allDocMap = new HashMap<>();
                    Iterator<SystemAlbumGroup> it = outLstKey.iterator();
                    while (it.hasNext()) {
                        SystemAlbumGroup key = it.next();
                        List<AlbumDoc> docList = outMapDoc.get(key);
                        Iterator<AlbumDoc> docIt = docList.iterator();
                        while (docIt.hasNext()) {
                            AlbumDoc doc = docIt.next();
                            allDocMap.put(doc.getFileId(), doc);
                        }
                    }

                    // Removes every fileId already recorded as backed up for this user and device.
                    // What remains becomes the list to back up, in HashMap order.
                    List<String> totalFileList = BackupDocDataHandler.getTotalFileList(context, GlobalXUtil.get().getUserId(context), GlobalXUtil.get().getDsMacId(context));
                    for (int i = 0; i < totalFileList.size(); i++) {
                        String fileId = totalFileList.get(i);
                        allDocMap.remove(fileId);
                    }
                    backupList.addAll(allDocMap.values());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // A failed scan is reported as fail(0).
                if (aBoolean) {
                    listener.finish(backupList);
                } else {
                    listener.fail(0);
                }
            }
        };
        // Each scan gets a new cached thread pool.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
