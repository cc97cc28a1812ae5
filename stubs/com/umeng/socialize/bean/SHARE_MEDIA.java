/*
 * Stand-in for the Umeng share/login SDK (not served by Maven Central): the share platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
