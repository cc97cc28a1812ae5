/*
 * Downloads an SD-card picture through RouteDownLoadPicRH and overrides only the URL. Its key is
 * always the FileMgr uid path of doc.uid and doc.detailPic.url. The password is handed to the
 * parent but plays no part in the key.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.album.AlbumDoc;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

/**
 * Description: 内嵌sd 卡下载图片接口
 */
public class SdCardDownPicRH extends RouteDownLoadPicRH {
    public SdCardDownPicRH(Context context, AlbumDoc doc, String path, String password) {
        super(context, doc, path, password);
    }

    @Override
    protected String getUrl() {
        // Uses the same picType 3 and fileType 0 query as RouteUidDownPicRH's empty-password case.
        return GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=3&fileType=0&dsKey=%s", FileMgr.getUidMD5Path(context,doc.uid, doc.detailPic.url), GlobalXUtil.get().getDsKey(context));
    }
}
