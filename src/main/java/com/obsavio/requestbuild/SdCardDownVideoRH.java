/*
 * Downloads an SD-card video through RouteDownLoadVideoRH and overrides only the URL. Its key is
 * always the FileMgr uid path of doc.uid and doc.detailPic.url. The password goes to the parent
 * but plays no part in the key.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.album.AlbumDoc;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

/**
 * Description: 内嵌 sd 卡下载视频接口
 */
public class SdCardDownVideoRH extends RouteDownLoadVideoRH {
    public SdCardDownVideoRH(Context context, AlbumDoc doc, String path, String password) {
        super(context, doc, path, password);
    }

    @Override
    protected String getUrl() {
        // Matches RouteUidDownVideoRH's empty-password URL, with only key and dsKey in the query.
        return  GlobalXUtil.get().getConnectIP(context) +String.format("/ds-app-serv/get-file/video?key=%s&dsKey=%s",FileMgr.getUidMD5Path(context,doc.uid, doc.detailPic.url),GlobalXUtil.get().getDsKey(context));
    }
}
