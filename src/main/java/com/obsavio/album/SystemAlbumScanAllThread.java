package com.obsavio.album;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Scans the phone album on the calling thread, as SystemAlbumScanAllTask does, then runs
 * calculateFile on the same thread; the results reach SystemAlbumGlobalData on the main thread.
 */
public abstract class SystemAlbumScanAllThread extends SystemAlbumScanAllTask implements Runnable {

    public SystemAlbumScanAllThread(Context context) {
        super(context);
    }

    @Override
    public void run() {
        doInBackground();
        new Handler(Looper.getMainLooper()).post(() -> onPostExecute(true));
        calculateFile();
    }

    public abstract void calculateFile();
}
