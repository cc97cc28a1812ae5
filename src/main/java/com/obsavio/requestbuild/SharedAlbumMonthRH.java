/*
 * Turns the parent month-list request into a shared-album one, querying by year, month, order and
 * file type at a shared-album path and naming the folder in a folderId header.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

public class SharedAlbumMonthRH extends RouteMonthListRH {

    public SharedAlbumMonthRH(Context context, int year, int month, int order, int fileType, String uid) {
        super(context, year, month, order, fileType, uid);
    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) +
                String.format("/ds-app-serv/shared/album/browse-month-list?year=%d&month=%d&order=%d&limit=%d&fileType=%d"
                        , year, month, order, 20, fileType);
    }

    @Override
    protected Map<String, String> getHeaders() {
        // A fresh map is built on each call, holding only the folder id taken from uid.
        headers = new HashMap<>();
        headers.put("folderId", uid);
        return headers;
    }
}
