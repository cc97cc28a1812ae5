/*
 * Reuses RouteDeletePicRH, sending the request to the sdcard delete path with a uid header.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: SD卡删除接口
 */
public class SdCardDeleteRH extends RouteDeletePicRH {

    public SdCardDeleteRH(Context context, String strings) {
        super(context, strings);
    }

    public SdCardDeleteRH(Context context, String strings,String uid) {
        super(context, strings);
        this.uid=uid;
    }

    /**
     * Set only by the three-argument constructor; with the two-argument one, the header value is
     * null.
     */
    String uid;
    @Override
    protected Map<String, String> getHeaders() {
        // Does not call the parent's getHeaders, so the only header is uid.
        headers=new HashMap<>();
        headers.put("uid",uid);
        return headers;
    }

    @Override
    protected String getUrl() {
        return  GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/sdcard/delete";
    }

}
