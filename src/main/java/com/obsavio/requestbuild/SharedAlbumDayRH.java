/*
 * Turns the parent day-list request into a shared-album one: the same time, order and file-type
 * query at a shared-album path, with the folder named in a header.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

public class SharedAlbumDayRH extends RouteDayListRH {

    public SharedAlbumDayRH(Context context, int time, int order, int fileType, String uid) {
        super(context, time, order, fileType, uid);
    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) +
                String.format("/ds-app-serv/shared/album/browse-day-list?time=%d&order=%d&limit=%d&fileType=%d"
                        , time, order, 20, fileType);
    }

    @Override
    protected Map<String, String> getHeaders() {
        headers = new HashMap<>();
        // The uid passed to the constructor is used as the shared folder's id.
        headers.put("folderId", uid);
        return headers;
    }
}
