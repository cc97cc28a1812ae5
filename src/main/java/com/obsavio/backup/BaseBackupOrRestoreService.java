/*
 * Holds the state of one backup or restore run and reports it to the app through events and
 * broadcasts. start() resets the counters and calls keepScreenOn; subclasses then do the work,
 * call refreshInfo() for progress and finish() at the end, and stop() ends a run early. stop()
 * clears the shared pending list that matches the run and sets isStop, which silences later
 * refreshInfo() calls; finish() sends its success or share event only once. Both then call
 * keepScreenOff, deleteThumbs and getRouteDayData. pause() and resume() only flip isPause.
 */
package com.obsavio.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.obsavio.album.AlbumCacheDataUtils;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.reactevnet.BackupFinishEvent;
import com.obsavio.reactevnet.BackupShareSuccessEvent;
import com.obsavio.reactevnet.BackupStatusEvent;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

public abstract class BaseBackupOrRestoreService {
    protected int type = 0;

    protected Context context;
    /**
     * 是否暂停
     */
    volatile boolean isPause = false;
    /**
     * Set by stop() and reset by start(); while it is set, refreshInfo() sends nothing.
     */
    volatile boolean isStop = false;
    /**
     * 当前备份或恢复的总大小
     */
    long memory;
    /**
     * 备份的相片个数
     */
    int imageBackCount = 0;
    /**
     * 短片个数
     */
    int movieBackCount = 0;

    /**
     * Both labels go into every event, and refreshInfo() and stop() call equals() on
     * backupAlbumType, so it must be set before either runs; "contact" selects the contacts branch
     * in both.
     */
    String backupType;
    String backupAlbumType;
    /**
     * 当前备份或恢复文件的个数
     */
    protected volatile int count;
    /**
     * 文件夹分享返回的id
     */
    protected String folderId;
    protected Handler handler;
    /**
     * Makes finish() act at most once per run; start() clears it again.
     */
    private boolean isFinish = false;

    BaseBackupOrRestoreService(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * 备份 恢复时接收的参数
     *
     * @param objects
     */
    public void start(Object... objects) {
        // Resets the counters and flags, isFinish included, so the same instance can be started
        // again after a finish.
        memory = 0;
        isPause = false;
        imageBackCount = 0;
        movieBackCount = 0;
        isStop = false;
        count = 0;
        OPOTools.keepScreenOn(context);
        isFinish = false;
    }

    public void stop() {
        // Contacts runs clear the contacts list; other runs clear the folder list when a folder id
        // is set and the plain backup list otherwise, the same lists refreshInfo() counts.
        if (backupAlbumType.equals("contact")) {
            SystemAlbumGlobalData.get().contactsEntryList.clear();
        } else {
            if (folderId == null) {
                SystemAlbumGlobalData.get().backupList.clear();
            } else {
                SystemAlbumGlobalData.get().folderBackUpList.clear();
            }
        }
        // Set before the stop event so any refreshInfo() from another thread reports nothing from
        // here on.
        isStop = true;
        BackupFinishEvent.sendStopEventContext(context, backupType, backupAlbumType, imageBackCount + movieBackCount, memory, folderId);
        OPOTools.keepScreenOff(context);
        OPOTools.deleteThumbs(context);
        AlbumCacheDataUtils.get().getRouteDayData(context, GlobalXUtil.get().getUserId(context), 3, 0);
        AlbumCacheDataUtils.get().getRouteDayData(context, GlobalXUtil.get().getUserId(context), 5, 1);
    }

    public void resume() {
        isPause = false;
    }

    public void pause() {
        isPause = true;
    }

    void refreshInfo() {
        // Sends 0 as the current amount, so only the running total held in the field is reported.
        refreshInfo(0);
    }

    /**
     * The parameter shadows the field: it is sent as the current amount and this.memory as the
     * total, each divided by 1024 twice, so 3,145,728 becomes 3.0.
     */
    void refreshInfo(long memory) {
        if (!isStop) {
            if (backupAlbumType.equals("contact")) {//如果是联系人
                // Contacts are reported as a single item with count 1 and no folder id.
                BackupStatusEvent.sendEvent(context, "router", backupAlbumType, imageBackCount, movieBackCount, 1,
                        memory / 1024.0 / 1024.0, this.memory / 1024.0 / 1024.0, null);
            } else {
                int count;
                if (folderId == null)
                    count = SystemAlbumGlobalData.get().backupList.size();
                else
                    count = SystemAlbumGlobalData.get().folderBackUpList.size();
                BackupStatusEvent.sendEvent(context, "router", backupAlbumType, imageBackCount, movieBackCount, count,
                        memory / 1024.0 / 1024.0, this.memory / 1024.0 / 1024.0, folderId);
            }
        }
    }

    /**
     * 停止并完成
     */
    protected synchronized void finish() {
        // synchronized together with isFinish makes a second call, for example from another
        // callback thread, return without doing anything.
        if (!isFinish) {
            this.isFinish = true;
            Intent finishIntent = new Intent("act.backup_or_restore.finish");
            finishIntent.putExtra("type", backupAlbumType);
            context.sendBroadcast(finishIntent);
            // TextUtils.isEmpty treats both null and an empty id as no folder, whereas stop()
            // tests for null only.
            if (!TextUtils.isEmpty(folderId)) {
                //文件夹分享成功要刷新app首页文件夹数据
                SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                SystemAlbumGlobalData.get().backupList.clear();
                context.sendBroadcast(new Intent("act.share.album.refresh"));
                BackupShareSuccessEvent.sendShareSuccessEvent(context, "router", "system", 0, 0, imageBackCount + movieBackCount, folderId);
            } else {
                BackupFinishEvent.sendSuccessEvent(context, "router", backupAlbumType, imageBackCount + movieBackCount, memory, folderId);
            }
            AlbumCacheDataUtils.get().getRouteDayData(context, GlobalXUtil.get().getUserId(context), 3, 0);
            AlbumCacheDataUtils.get().getRouteDayData(context, GlobalXUtil.get().getUserId(context), 5, 1);
            OPOTools.keepScreenOff(context);
            OPOTools.deleteThumbs(context);
        }
    }

}
