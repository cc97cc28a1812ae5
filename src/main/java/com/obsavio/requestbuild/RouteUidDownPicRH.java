/*
 * Downloads a picture through RouteDownLoadPicRH and replaces only the URL. When password is
 * empty, the key query parameter is the FileMgr uid path of doc.uid and doc.detailPic.url.
 * Otherwise it is the privacy path of that URL under the password. picType 3, fileType 0 and the
 * dsKey are appended in both cases.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.text.TextUtils;

import com.obsavio.album.AlbumDoc;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

/**
 * Description: 传 uid 获取图片
 */
public class RouteUidDownPicRH extends RouteDownLoadPicRH {

    String uid;

    public RouteUidDownPicRH(Context context, AlbumDoc doc, String path, String password) {
        super(context, doc, path, password);
    }

    public RouteUidDownPicRH(Context context, AlbumDoc doc, String path, String password,String uid) {
        super(context, doc, path, password);
        this.uid=uid;
    }

    @Override
    protected String getUrl() {
        // The key is built from doc.uid on the document, not from this class's uid field; password
        // and doc are the inherited values set by the parent constructor.
        return TextUtils.isEmpty(password) ? GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=3&fileType=0&dsKey=%s", FileMgr.getUidMD5Path(context,doc.uid, doc.detailPic.url), GlobalXUtil.get().getDsKey(context)) :
                GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=3&fileType=0&dsKey=%s", FileMgr.getPrivacyMD5Path(context, doc.detailPic.url, password), GlobalXUtil.get().getDsKey(context));
    }

}
