/*
 * Stand-in for the Umeng share/login SDK (not served by Maven Central): the activity Weibo calls back after a share.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
