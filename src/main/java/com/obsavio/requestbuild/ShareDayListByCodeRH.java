/*
 * Requests a page of a shared album's day list selected by a code, reusing the parent's time,
 * order and file-type fields and replacing only the URL.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.util.GlobalXUtil;

public class ShareDayListByCodeRH extends SharedAlbumDayRH {

    String code;
    public ShareDayListByCodeRH(Context context, int time, int order, int fileType, String uid, String code) {
        super(context, time, order, fileType, uid);
        this.code = code;
    }

    @Override
    protected String getUrl() {
        // The page size is fixed at 20 items per request.
        return GlobalXUtil.get().getConnectIP(context) +
                String.format("/ds-app-serv/shared/album/browse-day-list-by-code?time=%d&order=%d&limit=%d&fileType=%d&code=%s"
                        , time, order, 20, fileType, code);
    }
}
