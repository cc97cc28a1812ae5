/*
 * Runs a queue of docs copied from SystemAlbumGlobalData.backupList. start fills the queue and
 * either finishes at once or sends the first doc. Each backup callback updates the counters and
 * sends the next doc until count reaches the list size. A failure other than -2 puts the doc back
 * in the queue and pauses until resume sends the head of the queue again.
 */
package com.obsavio.backup;

import android.content.Context;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.reactevnet.BackupFinishEvent;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Backs up the queued private-album docs over HTTP, one at a time: type 1 through photoBackup,
 * type 3 through videoBackup. It must be built on a Looper thread, where the callbacks then run.
 */
public class PrivAlbumBackupService extends BaseBackupOrRestoreService {

    /**
     * Fixed at start. next finishes once count reaches it, so a doc re-queued after a failure
     * still counts only once.
     */
    private int backupListSize = 0;
    private String ip;
    private String dsKey;
    private String userId;
    private PrivAlbumPhotoBackup photoBackup;
    private PrivAlbumVideoBackup videoBackup;
    private Queue<AlbumDoc> backupList;

    public PrivAlbumBackupService(Context context) {
        super(context, 1);
        backupType = "router";
        backupAlbumType = "secret";

        photoBackup = new PrivAlbumPhotoBackup() {
            @Override
            protected void callback(boolean success, AlbumDoc doc, long length, int code) {
                if (success) {
                    // Only successes are counted per kind; imageBackCount and movieBackCount go
                    // into the break report.
                    ++imageBackCount;
                }
                backupCallback(success, doc, length, code);
            }
        };
        videoBackup = new PrivAlbumVideoBackup() {
            @Override
            protected void callBack(boolean success, AlbumDoc doc, long fileLength, int status) {
                if (success) {
                    ++movieBackCount;
                }
                backupCallback(success, doc, fileLength, status);
            }
        };
        backupList = new LinkedList<>();
    }

    private void backupCallback(boolean success, AlbumDoc doc, long fileLength, int status) {
        if (success) {
            ++count;
            // Success adds the file's bytes to memory: photos of 2 MB and 3 MB make 5 MB, after
            // which the next doc is sent.
            memory = memory + fileLength;
            refreshInfo(fileLength);
            next();
        } else if (status == -2) {
            // A file no longer on the phone is skipped.
            ++count;
            next();
        } else {
            // Other failures pause the run with the doc back in the queue, and report the break.
            pause();
            // The doc is added at the tail, so after resume the other queued docs go before it.
            backupList.add(doc);
            BackupFinishEvent.sendBreakEvent(context, "router", "secret", status + "",
                    imageBackCount + movieBackCount, memory, null);
        }
    }

    private void next() {
        // count covers successes and skips: with 10 docs, the tenth success or skip finishes the
        // run.
        if (count < backupListSize) {
            backupPrivAlbum();
        } else {
            finish();
        }
    }

    @Override
    public void start(Object... args) {
        super.start(args);
        // The arguments are positional: 0 ip, 2 dsKey, 3 userId.
        ip = (String) args[0];
        dsKey = (String) args[2];
        userId = (String) args[3];

        // The queue is refilled from the shared list, so a new start drops any docs left over from
        // an earlier run.
        backupList.clear();
        backupList.addAll(SystemAlbumGlobalData.get().backupList);
        backupListSize = backupList.size();
        // Reports the totals before the first upload begins.
        refreshInfo();
        if (backupListSize == 0) {
            finish();
        } else {
            backupPrivAlbum();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Sends the head of the queue, which after a failure may be a doc other than the failed
        // one.
        backupPrivAlbum();
    }

    private void backupPrivAlbum() {
        // With either flag set, no new doc starts, even when a callback calls next.
        if (isPause || isStop) {
            return;
        }
        AlbumDoc doc = backupList.poll();
        if (doc == null) {
            return;
        }
        // Type 3 goes to the video uploader, and every other type to the photo uploader.
        if (doc.type == 3) {
            videoBackup.backup(context, ip, doc, userId, dsKey);
        } else {
            photoBackup.backup(context, ip, doc, userId, dsKey);
        }
    }
}
