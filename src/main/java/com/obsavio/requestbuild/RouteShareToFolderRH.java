/*
 * Posts a caller-built body to the copy-from-sys-album endpoint, with the target folderId sent as
 * a header. The response text is discarded. handle405 shows a warning toast built from the
 * share_to_route_fail string resource, and handleError simply defers to the base class.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.ixraro.kangaroo.R;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Description: 分享到用户自建些相册接口
 */
public class RouteShareToFolderRH extends OkHttpRequestBuilder {
    String folderId;
    /**
     * Returned unchanged by getBody; this class neither builds nor checks it.
     */
    String body;

    public RouteShareToFolderRH(Context context, String folderId, String body) {
        super(context);
        this.folderId=folderId;
        this.body=body;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected Map<String, String> getHeaders() {
        // A fresh map replaces the inherited headers on each call, and folderId is the only header
        // set.
        headers=new HashMap<>();
        headers.put("folderId",folderId);
        return headers;
    }

    @Override
    protected void handle405() {
        OPOToast.show(R.drawable.ic_warning, context.getString(R.string.share_to_route_fail));
    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) +
                "/ds-app-serv/shared/album/copy-from-sys-album";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected void handleError(int code) {
        // Delegates straight to the base handling without adding anything.
        super.handleError(code);
    }

    @Override
    protected String getBody() {
        return body;
    }


}
