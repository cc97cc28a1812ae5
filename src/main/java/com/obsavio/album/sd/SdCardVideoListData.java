/*
 * Reuses the SD-card listing logic with fileType 1 and albumType 8, so the inherited day and month
 * requests carry those values. It overrides the viewer hand-off to pass type 8, resolves paths and
 * month covers with picture and file type 1, downloads with the service flag set to true, and
 * additionally cancels requests tagged with its own class name.
 */
package com.obsavio.album.sd;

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
import com.obsavio.net.OkHttpUtils;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.util.ArrayList;

public class SdCardVideoListData extends SdCardListData {

    private final String SD_VIDEO_TAG = SdCardVideoListData.class.getSimpleName();

    public SdCardVideoListData(AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        super(listView, context, source, type, name, position, pullToRefreshLayout);
        // These fields are set after super returns; the parent constructor sends no request, so
        // every later fetch carries fileType 1.
        fileType = 1;
        albumType = 8;
    }

    /**
     * 跳转到图片详情页(大图列表)
     */
    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        // Fills the shared cache exactly as the parent does, but reports album type 8 to the click
        // listener.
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
        if (mOnPictureClickListener != null)
            mOnPictureClickListener.onClick(clickPos, false, 8);
    }

    @Override
    protected void unregisterReceiver() {
        super.unregisterReceiver();
        // The parent cancels SD_TAG first; this then also cancels requests tagged with this
        // class's name.
        OkHttpUtils.getInstance().cancelTag(SD_VIDEO_TAG);
    }

    @Override
    public String getPaths(AlbumDoc doc) {
        return OPOTools.getImg(context, 1, 1, doc);
    }

    @Override
    public void displayImages(SimpleDraweeView v, AlbumMonthDoc doc, Point pictureSize) {
        // A month cover is fetched from the device only after its URL is marked ready in
        // picLoadComplete; the server URL combines the connect IP, the MD5 path of uid and URL,
        // type values 1 and 1, and the device key. Until then a placeholder is shown with rotation
        // 0.
        if (picLoadComplete.containsKey(doc.picture.url)) {
            String path = GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
                    FileMgr.getUidMD5Path(context, doc.uid, doc.picture.url), 1, 1,
                    GlobalXUtil.get().getDsKey(context));
            FrescoUtil.loadUrl(path, doc.degree, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
        } else {
            FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
        }
    }

    @Override
    protected void downLoad() {
        // Same as the parent download, except that the service's boolean flag is true here.
        new RouteDownLoadService(context, true, FileMgr.getPictureDownPath(), name, "download") {
            @Override
            protected void downSuccess() {
                super.downSuccess();
                if (onChooseListener != null)
                    onChooseListener.change();
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        };
    }
}
