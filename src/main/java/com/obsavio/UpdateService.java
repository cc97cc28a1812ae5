/*
 * Takes a download URL from the "url" extra and fetches it on a separate thread into the disk
 * cache's update folder. On success it starts the package installer in a new task. Each start
 * stops itself by its own startId when done, and a start without a URL stops at once.
 */
package com.obsavio;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.obsavio.net.DownloadFile;
import com.obsavio.util.FileMgr;
import com.obsavio.util.LogUtils;
import com.obsavio.util.MD5Utils;

import java.io.File;

/**
 * Downloads the APK at the "url" extra and opens the installer with it.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The file is named by the MD5 of the URL, so the same URL always maps to the same file
        // name.
        final File apk = new File(FileMgr.getDiskFileCacheDir(this, "update"), MD5Utils.getMD5(url) + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = new DownloadFile(url, apk.getPath()) {
                    @Override
                    protected void updateProgress(int progress) {
                        LogUtils.d("update apk " + progress + "%");
                    }
                }.download();
                if (done) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the installer is started from a service, not from
                    // an activity.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }
                // Stopping by startId leaves the service running while a later start is still
                // downloading.
                stopSelf(startId);
            }
        }, "update-apk").start();
        // Not sticky, so a killed service is not restarted to resume the download.
        return START_NOT_STICKY;
    }
}
