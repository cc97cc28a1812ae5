/*
 * Sends a delete for items of a shared album, reusing the parent's delete request and swapping in
 * the shared-album URL, a folderId header and a no-authority warning toast for HTTP 405.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.ixraro.kangaroo.R;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareRouteDeleteRH extends RouteDeletePicRH {

    /**
     * Defaults to empty so the folderId header is never null when the two-argument constructor is
     * used.
     */
    String fid = "";

    public ShareRouteDeleteRH(Context context, String strings){
        super(context,strings);
    }

    public ShareRouteDeleteRH(Context context, String strings, String fid){
        super(context,strings);
        this.fid = fid;
    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/shared/album/delete";
    }

    @Override
    protected Map<String, String> getHeaders() {
        headers = new HashMap<>();
        headers.put("folderId", fid);
        return headers;
    }

    @Override
    protected void handle405(){
        OPOToast.show(R.drawable.ic_warning, context.getString(R.string.not_have_authority));
    }
}
