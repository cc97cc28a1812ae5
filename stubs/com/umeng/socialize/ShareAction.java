/*
 * Stand-in for the Umeng share/login SDK (not served by Maven Central): a share. No platform is reached: it answers from what the code gave it (success with a platform and something to share, else an error) and keeps the last share for a run to read.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** The last share that succeeded. */
    public static volatile ShareAction lastShared;

    public SHARE_MEDIA platform;
    public String text;
    public Object media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        if (platform == null || media == null) {
            if (listener != null) {
                listener.onError(platform, new IllegalArgumentException(platform == null ? "no platform" : "nothing to share"));
            }
            return;
        }
        lastShared = this;
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
