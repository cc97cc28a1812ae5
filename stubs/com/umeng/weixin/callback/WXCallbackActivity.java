/*
 * Stand-in for the Umeng share/login SDK (not served by Maven Central): the activity WeChat calls back after a share or sign-in.
 */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
