/*
 * Reuses RouteDayListRH unchanged except for the URL, which targets the sdcard day-list path. The
 * query keeps the same time, order, fixed limit of 20 and fileType.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.util.GlobalXUtil;

/**
 * Description: 内嵌 sd 卡 日接口
 */
public class SdCardDayListRH extends RouteDayListRH {
    public SdCardDayListRH(Context context, int time, int order, int fileType, String uid) {
        super(context, time, order, fileType, uid);
    }

    @Override
    protected String getUrl() {
        // The page size stays at 20, matching the parent's other day and month requests.
        return GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/sdcard/browse-day-list?time=%d&order=%d&limit=%d&fileType=%d", time, order, 20,fileType);

    }
}
