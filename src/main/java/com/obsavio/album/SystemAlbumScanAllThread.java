package com.obsavio.album;

import android.content.Context;

/**
 * Scans the phone album on the calling thread, as SystemAlbumScanAllTask does, then runs
 * calculateFile on the same thread.
 */
public abstract class SystemAlbumScanAllThread extends SystemAlbumScanAllTask implements Runnable {

    public SystemAlbumScanAllThread(Context context) {
        super(context);
    }

    @Override
    public void run() {
        doInBackground();
        calculateFile();
    }

    public abstract void calculateFile();
}
