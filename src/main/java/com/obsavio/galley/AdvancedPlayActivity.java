package com.obsavio.galley;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obsavio.util.FileMgr;

import java.io.File;

/**
 * Plays the video in the "path" extra: a file on the phone, or a stream from the box, which goes
 * through the shared caching proxy.
 */
public class AdvancedPlayActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);

        String path = getIntent().getStringExtra("path");
        if (path == null) {
            finish();
            return;
        }
        if (path.startsWith("http")) {
            File cacheDir = new File(FileMgr.getPictureCachePath(this), "video");
            path = HttpProxyManager.getProxy(this, cacheDir).getProxyUrl(path);
        }
        videoView.setVideoURI(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
