/*
 * Stand-in for the Umeng share/login SDK (not served by Maven Central): sign-in. No platform is reached: it answers with the account a run hands it, or the error a run hands it, else the user cancels.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static Map<String, String> account;
    private static Throwable error;

    /** The account the next sign-in answers with; null makes it a cancel. */
    public static void setAccount(Map<String, String> signedIn) {
        account = signedIn;
        error = null;
    }

    /** The error the next sign-in answers with. */
    public static void setError(Throwable failure) {
        error = failure;
        account = null;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (error != null) {
            listener.onError(platform, 2, error);
        } else if (account != null) {
            listener.onComplete(platform, 2, new HashMap<>(account));
        } else {
            listener.onCancel(platform, 2);
        }
    }
}
