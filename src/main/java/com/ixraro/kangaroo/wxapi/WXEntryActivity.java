/*
 * Declares the callback entry activity with all behaviour inherited unchanged from Umeng's
 * WXCallbackActivity.
 */
package com.ixraro.kangaroo.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
