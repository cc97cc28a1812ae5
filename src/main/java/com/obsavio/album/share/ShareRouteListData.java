/*
 * Drives the share-to-folder screen. It lists route pictures, tracks which ones the server reports
 * as complete, and uploads the chosen ones to the folder held in fid. getDayAdapter wires a
 * ShareDayAdapter back to this class: taps open the HD viewer, selection changes update the
 * listener, and thumbnails stay as placeholders until their fileId appears in picLoadComplete.
 * getPicIsComplete fills picLoadComplete and redraws both adapters. upload sends
 * shareLocalPicSelect and clears the global selections on success. setFolderName must be called
 * before getPicIsComplete or upload, because both send fid.
 */
package com.obsavio.album.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.route.RouteDayAdapter;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.album.route.RouteListData;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.RefreshFolderEvent;
import com.obsavio.requestbuild.RouteGetPicStatusRH;
import com.obsavio.requestbuild.RouteShareToFolderRH;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

public class ShareRouteListData extends RouteListData {
    private static final String SHARE_TAG = ShareRouteListData.class.getSimpleName();
    /**
     * Target folder id, set through setFolderName and sent with the status and share requests.
     */
    public String fid;

    public ShareRouteListData(AlbumListView listView, Context con, String source, String type
            , String uid, String serv, PullToRefreshLayout contain) {
        super(listView, con, source, type, uid, serv, contain);
        this.uid = uid;
        fileType = 2;
        albumType = 9;
        // Each new share screen starts with an empty share selection. mapLocalPicSelect is not
        // cleared here.
        clearShare();
    }

    public void clearShare() {
        RouteGlobalData.get().shareLocalPicSelect.clear();
    }

    @Override
    public void setReceiver() {
        // Handles two broadcasts. A choice refresh pushes the global selection count to the
        // listener and rechecks select-all, and a share removal calls notifyRemove.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("act.album.choice.refresh")) {
                    if (mSelectListener != null) {
                        mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                    }
                    checkIsSelectAll(lstAlbumDocs);
                } else if (intent.getAction().equals("act.share.album.remove")) {
                    notifyRemove();
                }
            }
        };
    }

    @Override
    public RouteDayAdapter getDayAdapter() {
        return new ShareDayAdapter(context, lstAlbumDayDisplayData) {

            @Override
            protected void onClickDoc(AlbumDoc doc, int pos) {
                ShareRouteListData.this.toPictureHDAct(doc);
            }

            @Override
            protected void refreshOtherView() {
                if (ShareRouteListData.this.mSelectListener != null) {
                    ShareRouteListData.this.mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                }
                ShareRouteListData.this.checkIsSelectAll(ShareRouteListData.this.lstAlbumDocs);
            }

            @Override
            protected String getPath(AlbumDoc path) {
                return ShareRouteListData.this.getPaths(path);
            }

            @Override
            protected void setImg(String path, int degree, final SimpleDraweeView iv, String fileId, int position) {
                // picLoadComplete is keyed by fileId (the doc's detailPic.url). Until the status
                // request lists that id, a default square placeholder is drawn instead of the real
                // image.
                if (ShareRouteListData.this.picLoadComplete.containsKey(fileId)) {
                    FrescoUtil.loadUrl(path, degree, iv, pictureHeight, pictureHeight, new BaseControllerListener());
                } else {
                    FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, iv, pictureHeight, pictureHeight, new BaseControllerListener());
                }
            }
        };
    }

    @Override
    public void getPicIsComplete(List<AlbumDoc> albumDocs, List<AlbumMonthDoc> albumMonthDocs) {
        // Asks the server which files of these docs are ready in folder fid. On error nothing
        // changes, so placeholders stay.
        RouteGetPicStatusRH rh = new RouteGetPicStatusRH(context, albumDocs, albumMonthDocs, "", fid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException ex) {

            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Records each id the handler reports, so later redraws load the real image.
                for (String fileId : rh.fileIds) {
                    if (!picLoadComplete.containsKey(fileId)) {
                        picLoadComplete.put(fileId, fileId);
                    }
                }
                // Both the day and month views redraw, so setImg and displayImages swap
                // placeholders for the loaded images.
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        }, SHARE_TAG, false);
    }

    @Override
    protected void unregisterReceiver() {
        super.unregisterReceiver();
        // Cancels pending status requests tagged SHARE_TAG, so their callbacks no longer reach the
        // adapters. upload uses tag "", so it is not cancelled here.
        OkHttpUtils.getInstance().cancelTag(SHARE_TAG);
    }

    @Override
    public String getPaths(AlbumDoc doc) {
        // Type 3 docs are requested with fileType 1 and all others with 0, always with picType 1.
        int fileType = doc.type == 3 ? 1 : 0;
        return OPOTools.getImg(context, 1, fileType, doc);
    }

    @Override
    public void displayImages(SimpleDraweeView v, AlbumMonthDoc doc, Point pictureSize) {
        if (picLoadComplete.containsKey(doc.picture.url)) {
            // Builds the month-thumbnail URL from the connect address, the uid-based MD5 path of
            // the picture url, and the dsKey.
            String path = GlobalXUtil.get().getConnectIP(context) +
                    String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s", FileMgr.getUidMD5Path(context, doc.uid, doc.picture.url), 1, 0, GlobalXUtil.get().getDsKey(context));
            FrescoUtil.loadUrl(path, doc.degree, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
        } else {
            FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
        }
    }

    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        // Replaces the shared "albumDocList" cache with lstAlbumDocs in order, so the viewer can
        // page through them.
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());
        int clickPos = -1;
        for (int i = 0; i < lstAlbumDocs.size(); i++) {
            AlbumDoc docs = lstAlbumDocs.get(i);
            // clickPos is the first index whose docId matches, or -1 if none does.
            if (clickPos == -1 && docs.docId.equals(doc.docId))
                clickPos = i;
            GlobalXUtil.get().getAlbumDocCache("albumDocList").add(docs);
        }
        if (mOnPictureClickListener != null)
            mOnPictureClickListener.onClick(clickPos, false, 9);
    }

    @Override
    public void setFolderName(String folderName) {
        fid = folderName;
    }

    @Override
    public void upload() {
        JSONArray array = new JSONArray();
        // Sends the detailPic urls from shareLocalPicSelect, not mapLocalPicSelect, as a JSON
        // array string.
        for (Map.Entry<String, AlbumDoc> stringAlbumDocEntry : RouteGlobalData.get().shareLocalPicSelect.entrySet()) {
            array.put(stringAlbumDocEntry.getValue().detailPic.url);
        }
        Log.d("1", "upload:   fff === " + RouteGlobalData.get().shareLocalPicSelect.size());
        final RouteShareToFolderRH rh = new RouteShareToFolderRH(context, fid,array.toString());
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException ex) {
                OPOToast.show(R.drawable.ic_warning, context.getString(R.string.share_to_route_fail));
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // The count is read before the maps are cleared below, so the message shows how
                // many were sent.
                OPOToast.show(R.drawable.ic_warning,"你已成功上传"+ RouteGlobalData.get().shareLocalPicSelect.size()+"个文件");
                RefreshFolderEvent.sendEvent(ShareRouteListData.this.context);
                // Clears all three global selection maps, then broadcasts a share-album refresh
                // once the selection is empty.
                RouteGlobalData.get().shareLocalPicSelect.clear();
                RouteGlobalData.get().mapLocalPicSelect.clear();
                RouteGlobalData.get().mapSelectTime.clear();
                ShareRouteListData.this.context.sendBroadcast(new Intent("act.share.album.refresh"));
            }
        }, "", false);
    }
}
