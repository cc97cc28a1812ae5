/*
 * Shows one shared route's videos as a picture list: it reuses the parent picture-list behaviour
 * and changes only how thumbnails are fetched, how route downloads refresh the lists, and how the
 * viewer's list is built. The constructor fixes fileType and albumType, and the overrides rely on
 * parent state such as picLoadComplete, lstAlbumDocs, both adapters and the listeners.
 */
package com.obsavio.album.share;

import android.content.Context;
import android.graphics.Point;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.route.RouteDownLoadService;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.util.ArrayList;

/**
 * 路线-视频
 */

public class ShareRouteVideoListData extends ShareRoutePicListData {


    public ShareRouteVideoListData(AlbumListView listView, Context context, String source, String src, String from_name, String folder_id, PullToRefreshLayout mPullToRefreshLayout) {
        super(listView, context, source, src, from_name,folder_id, mPullToRefreshLayout);
        // The constructor sets these after super returns, so the parent constructor runs before
        // they take these values.
        fileType = 1;
        albumType = 11;
    }

    @Override
    public String getPaths(AlbumDoc albumDoc) {
        return OPOTools.getImg(context, 1, 1, albumDoc);
    }

    @Override
    public void displayImages(SimpleDraweeView view,AlbumMonthDoc doc, Point size) {
        // Fetches from the server only once this picture url has an entry in picLoadComplete;
        // until then the default drawable is shown at the same size.
        if (picLoadComplete.containsKey(doc.picture.url) ) {
            // The picType and fileType query arguments are both 1, the same two numbers passed to
            // getImg; the key is the uid-MD5 path of the picture url, and the dsKey is added last.
            String path=GlobalXUtil.get().getConnectIP(context)
                    + String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s", FileMgr.getUidMD5Path(context, doc.uid, doc.picture.url), 1, 1, GlobalXUtil.get().getDsKey(context));
            FrescoUtil.loadUrl(path, doc.degree, view, size.x, size.y, new BaseControllerListener());
        }else {
            FrescoUtil.loadRes(R.drawable.ic_load_pic_default,0,view,size.x,size.y,new BaseControllerListener());
        }
    }

    //重写路线数据下载
    @Override
    protected void downLoad() {
        new RouteDownLoadService(context,true,FileMgr.getPictureDownPath(),"","download"){
            @Override
            protected void downSuccess() {
                // Calls the superclass handling first, then tells the choose listener and redraws
                // both day and month lists so the downloaded state shows.
                super.downSuccess();
                if (onChooseListener != null) {
                    onChooseListener.change();
                }

                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }

        };
    }

    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        // The shared "albumDocList" cache is replaced by a fresh empty list and then filled with
        // every loaded doc, so the viewer receives all of lstAlbumDocs in order.
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());
        int clickPos=-1;
        for (int i = 0; i < lstAlbumDocs.size(); i++) {
            AlbumDoc docs = lstAlbumDocs.get(i);
            // Keeps the first doc whose docId matches; for docs [A, B, C] and a click on B,
            // clickPos is 1. With no match it stays -1.
            if(clickPos==-1&&docs.docId.equals(doc.docId)){
                clickPos=i;
            }
            GlobalXUtil.get().getAlbumDocCache("albumDocList").add(docs);
        }

        // The third argument 11 is the same number this class sets as albumType.
        if (mOnPictureClickListener != null)
            mOnPictureClickListener.onClick(clickPos, false, 11);
    }
}
