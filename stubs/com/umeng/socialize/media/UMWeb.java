/*
 * Stand-in for the Umeng share/login SDK (not served by Maven Central): a link to share; only its URL is kept.
 */
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
