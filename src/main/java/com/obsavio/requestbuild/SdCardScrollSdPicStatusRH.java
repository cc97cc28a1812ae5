/*
 * Sends the pic-status request with a caller-supplied body string instead of one built from album
 * docs. getBody returns that string as it is, so the parent's key derivation and mapImgLoading
 * updates do not run.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumMonthDoc;

import java.util.List;

/**
 * Description: 内嵌 SD 图片状态接口, 可直接传入请求体
 */
public class SdCardScrollSdPicStatusRH extends SdCardGetPicStatusRH {
    /**
     * Set only by the four-argument constructor; with the list-based constructor it stays null,
     * and getBody then returns null.
     */
    private String body;
    public SdCardScrollSdPicStatusRH(Context context, List<AlbumDoc> albumDocs, List<AlbumMonthDoc> albumMonthDocs, String password,String uid) {
        super(context, albumDocs, albumMonthDocs, password,uid);
    }

    public SdCardScrollSdPicStatusRH(Context context, String body,String password,String uid) {
        // Both lists are passed as null because the body is supplied directly.
        super(context, null, null, password,uid);
        this.body=body;
    }



    @Override
    protected String getBody() {
        return  body;
    }
}
