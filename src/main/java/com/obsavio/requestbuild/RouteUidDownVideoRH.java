/*
 * Downloads a video through RouteDownLoadVideoRH and replaces only the URL. With an empty
 * password, the key is the FileMgr uid path built from doc.uid and doc.detailPic.url. Otherwise it
 * is the privacy path of that URL under the password. dsKey is appended in both cases.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.text.TextUtils;

import com.obsavio.album.AlbumDoc;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

public class RouteUidDownVideoRH extends RouteDownLoadVideoRH {

    String uid;
    public RouteUidDownVideoRH(Context context, AlbumDoc doc, String path, String password) {
        super(context, doc, path, password);
    }

    public RouteUidDownVideoRH(Context context, AlbumDoc doc, String path, String password,String uid) {
        super(context, doc, path, password);
        this.uid=uid;
    }

    @Override
    protected String getUrl() {
        // Unlike the picture URL, no picType or fileType is sent, yet the key is still derived
        // from detailPic.url.
        return TextUtils.isEmpty(password) ? GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/video?key=%s&dsKey=%s", FileMgr.getUidMD5Path(context,doc.uid, doc.detailPic.url), GlobalXUtil.get().getDsKey(context)) :
                GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/video?key=%s&dsKey=%s", FileMgr.getPrivacyMD5Path(context, doc.detailPic.url, password), GlobalXUtil.get().getDsKey(context));
    }

}
