/*
 * Reuses RouteMonthListRH unchanged except for the URL, which targets the sdcard month-list path.
 * The query keeps the same year, month, order, limit 20 and fileType.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.util.GlobalXUtil;

/**
 * Description: 内嵌sd 卡 月接口
 */
public class SdCardMonthListRH extends RouteMonthListRH {
    public SdCardMonthListRH(Context context, int year, int month, int order, int fileType,String uid) {
        super(context, year, month, order,fileType,uid);
    }

    @Override
    protected String getUrl() {
        // Same query layout as the parent, so changes to paging parameters should be kept in step
        // across both.
        return GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/sdcard/browse-month-list?year=%d&month=%d&order=%d&limit=%d&fileType=%d", year, month, order, 20,fileType);
    }

}
