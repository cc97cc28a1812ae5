/*
 * Month-list adapter whose thumbnails load from a URL built on the connected device's IP and DS
 * key.
 */
package com.obsavio.album.route;

import android.content.Context;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.SystemAlbumMonthListAdapterV2;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

import java.util.List;

public class RouteMonthAdapter extends SystemAlbumMonthListAdapterV2 {
    public RouteMonthAdapter(Context act, List<Object> allDatas ) {
        super(act, allDatas);
    }

    @Override
    protected void displayImage(SimpleDraweeView iv,AlbumMonthDoc albumMonthDoc) {
        // The URL is the connect IP plus the get-file picture path, with key set to the uid-MD5
        // path of the picture URL, picType 1, fileType 0 and the current dsKey; Fresco then loads
        // it at pictureSize with the stored degree.
        String routeDoc =  GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s", FileMgr.getUidMD5Path(context, albumMonthDoc.uid, albumMonthDoc.picture.url), 1, 0,GlobalXUtil.get().getDsKey(context));
        FrescoUtil.loadUrl(routeDoc, albumMonthDoc.degree, iv, pictureSize.x,pictureSize.y, new BaseControllerListener());
    }
}
