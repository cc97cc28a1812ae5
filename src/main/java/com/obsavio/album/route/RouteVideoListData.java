/*
 * Video variant of the route album list: it marks the list as fileType 1 and albumType 5,
 * downloads into the picture folder, and refreshes its adapters when a download finishes. Day
 * thumbnail paths come from OPOTools, and month thumbnails load from the uid-scoped MD5 path once
 * picLoadComplete holds their url. Opening a video sends the loaded doc list to the viewer with
 * mode 5.
 */
package com.obsavio.album.route;

import android.content.Context;
import android.graphics.Point;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.util.ArrayList;

public class RouteVideoListData extends RouteListData {
    public RouteVideoListData(AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        super(listView, context, source, type, name, position,pullToRefreshLayout);
        // Both values are set after the superclass constructor, so that constructor still runs
        // with the values it sets itself.
        fileType = 1;
        albumType = 5;
    }

    @Override
    protected void downLoad() {
        // The video download is started with true as its second argument and an empty name, unlike
        // the privacy list.
        new RouteDownLoadService(context,true, FileMgr.getPictureDownPath(),"","download") {
            @Override
            protected void downSuccess() {
                super.downSuccess();
                if(onChooseListener!=null)
                    onChooseListener.change();
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public String getPaths(AlbumDoc doc) {
        // Day thumbnail paths come from OPOTools.getImg with 1 for both numeric arguments.
        return OPOTools.getImg(context, 1, 1, doc);
    }

    @Override
    public void displayImages(SimpleDraweeView v, AlbumMonthDoc doc, Point pictureSize) {
        // The local fileType 1 shadows the field; the picture url is fetched only after it is
        // recorded as ready, and the default drawable is shown otherwise.
        if (picLoadComplete.containsKey(doc.picture.url)) {
            int fileType = 1;
            String path = GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
                    FileMgr.getUidMD5Path(context, uid, doc.picture.url),
                    1, fileType, GlobalXUtil.get().getDsKey(context));
            FrescoUtil.loadUrl(path, doc.degree, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
        }
        else
            FrescoUtil.loadRes(R.drawable.ic_load_pic_default,0,v, pictureSize.x, pictureSize.y, new BaseControllerListener());
    }

    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());
        int clickPos = -1;
        for (int i = 0; i < lstAlbumDocs.size(); i++) {
            AlbumDoc docs = lstAlbumDocs.get(i);
            if (clickPos == -1 && docs.docId.equals(doc.docId)) {
                clickPos = i;
            }
            GlobalXUtil.get().getAlbumDocCache("albumDocList").add(docs);
        }
        if(mOnPictureClickListener!=null)
            mOnPictureClickListener.onClick(clickPos,false,5);
    }
}
