/*
 * Declares the share callback activity with all behaviour inherited unchanged from Umeng's
 * WBShareCallBackActivity.
 */
package com.obsavio;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
