/*
 * Requests a shared album's month list selected by a code, reusing the year, month, order and
 * file-type fields set by the parent constructor and replacing only the URL.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.util.GlobalXUtil;

public class ShareMonthListByCodeRH extends SharedAlbumMonthRH {
    String code;
    public ShareMonthListByCodeRH(Context context, int year, int month, int order, int fileType, String uid, String code) {
        super(context,year,month,order, fileType,uid);
        this.code = code;
    }

    @Override
    protected String getUrl() {

        // The limit is fixed at 20, as in the day-list request.
        return GlobalXUtil.get().getConnectIP(context) +
                String.format("/ds-app-serv/shared/album/browse-month-list-by-code?year=%d&month=%d&order=%d&limit=%d&fileType=%d&code=%s"
            , year,month, order , 20 , fileType, code);
    }
}
