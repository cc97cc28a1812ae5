/*
 * Backs up the system-album docs listed in SystemAlbumGlobalData, running two upload chains side
 * by side. start fills a queue and begins both chains. Each photo or video callback records the
 * result, then starts the next doc, or finishes once the completed count reaches the list size.
 * Any failure except a missing file pauses the service, puts the doc back at the end of the queue
 * and sends a break event; resume restarts both chains.
 */
package com.obsavio.backup;

import android.content.Context;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.reactevnet.BackupBeginEndEvent;
import com.obsavio.reactevnet.BackupFinishEvent;
import com.obsavio.util.GlobalXUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SystemAlbumBackupService extends BaseBackupOrRestoreService {

    /**
     * Fixed at start. Completion is judged against this size, not against the queue, because
     * failed docs go back into the queue.
     */
    private int backupListSize = 0;
    private BackupDocDataHandler mBackupDocDataHandler;
    private String ip;
    private String dsKey;
    private SystemAlbumPhotoBackup photoBackup;
    private SystemAlbumVideoBackup videoBackup;

    private Queue<AlbumDoc> backupList;

    public SystemAlbumBackupService(final Context context) {
        super(context, 0);
        backupType = "router";
        backupAlbumType = "system";

        photoBackup = new SystemAlbumPhotoBackup() {
            @Override
            protected void callback(boolean success, AlbumDoc doc, long fileLength, int status, String srcFileId) {
                BackupBeginEndEvent.photoEnd(context);
                if (success) {
                    ++imageBackCount;
                    // A successful doc's srcFileId is stored in the backup database together with
                    // the device id, backupType and user id.
                    mBackupDocDataHandler.insert(GlobalXUtil.get().getDsMacId(context), backupType,
                            GlobalXUtil.get().getUserId(context), srcFileId);
                } else if (status != -2) {
                    // Any failure but a missing file pauses the whole queue.
                    pause();
                }

                backupSucCallback(success, doc, fileLength, status);
            }
        };

        videoBackup = new SystemAlbumVideoBackup() {
            @Override
            protected void callBack(boolean success, AlbumDoc doc, long fileLength, int status, String srcFileId) {

                // The end event pairs with the videoBegin sent in backupSystemAlbum.
                if (doc.type == 3) {
                    BackupBeginEndEvent.videoEnd(context);
                }

                if (success) {
                    ++movieBackCount;
                    mBackupDocDataHandler.insert(GlobalXUtil.get().getDsMacId(context), backupType,
                            GlobalXUtil.get().getUserId(context), srcFileId);
                } else if (status != -2) {
                    pause();
                }

                backupSucCallback(success, doc, fileLength, status);
            }
        };

        backupList = new LinkedList<>();
    }

    private void backupSucCallback(boolean success, AlbumDoc doc, long fileLength, int status) {

        // With 3 docs, successes raise count to 1, 2 and then 3. The third success finds count
        // equal to 3 and calls finish instead of polling again.
        if (success) {
            ++count;
            memory = memory + fileLength;
            refreshInfo(fileLength);
            if (count < backupListSize) {
                backupSystemAlbum();
            } else {
                finish();
            }
        } else {

            // -2 (missing file) is not re-queued. It counts as done and the service moves on to
            // the next doc.
            if (status == -2) {
                if (++count < backupListSize) {
                    backupSystemAlbum();
                } else {
                    finish();
                }
            } else {
                // pause has already been called in the wrapper, so the re-queued doc waits for
                // resume. The break event carries the status, the success total so far and the
                // bytes sent so far.
                backupList.add(doc);
                BackupFinishEvent.sendBreakEvent(context, "router", "system", status + "",
                        imageBackCount + movieBackCount, memory, null);
            }
        }
    }

    @Override
    public void start(Object... args) {
        super.start(args);

        // Only args 0, 2 and 4 are read here: ip, dsKey and folderId.
        ip = (String) args[0];
        dsKey = (String) args[2];
        folderId = (String) args[4];

        List<AlbumDoc> docList;
        // A null folderId selects the list that SystemAlbumBackup.begin fills; otherwise the
        // folder list is used.
        if (null == folderId) {
            docList = SystemAlbumGlobalData.get().backupList;
        } else {
            docList = SystemAlbumGlobalData.get().folderBackUpList;
        }

        // add all
        backupList.clear();
        backupList.addAll(docList);
        backupListSize = docList.size();

        refreshInfo();
        mBackupDocDataHandler = new BackupDocDataHandler(context);
        // The two calls start two chains. Each callback pulls one more doc, so two uploads stay in
        // flight until the queue runs dry.
        backupSystemAlbum();
        backupSystemAlbum();

    }

    @Override
    public void resume() {
        super.resume();
        backupSystemAlbum();
        backupSystemAlbum();
    }

    @Override
    protected void finish() {
        super.finish();
        // Closes the database handler that start opened; the next start opens a new one.
        mBackupDocDataHandler.close();
    }

    @Override
    public void pause() {
        super.pause();
    }

    private void backupSystemAlbum() {

        // When paused or stopped, nothing is taken from the queue, so in-flight callbacks end
        // their chain here.
        if (isPause || isStop) {
            return;
        }

        // poll returns null on an empty queue, which ends this chain. Only types 1 and 3 are sent;
        // a doc of any other type is removed without an upload.
        AlbumDoc doc = backupList.poll();
        if (null != doc) {

            int type = doc.type;
            if (type == 1) {
                BackupBeginEndEvent.photoBegin(context);
                photoBackup.backup(context, ip, doc, dsKey, folderId);
            } else if (type == 3) {
                BackupBeginEndEvent.videoBegin(context);
                videoBackup.backup(context, ip, doc, dsKey, folderId);
            }
        }
    }
}
