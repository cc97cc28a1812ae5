/*
 * Shows the pictures of one shared route folder in a list grouped by day or by month, loaded page
 * by page over HTTP. getDayData and getMonthData fetch a page and merge it into lstAlbumDocs or
 * lstAlbumMonthDocs. For each non-empty page they also call getPicIsComplete, which fills
 * picLoadComplete; the adapters show a real image only for ids in that map and a placeholder for
 * the rest. The selection lives in RouteGlobalData.mapLocalPicSelect and is shared with the
 * adapters and the broadcast receiver. removeDoc checks ownership, then remove deletes the
 * selection in batches until it is empty, and notifyRemove rebuilds the list. Every request sent
 * through OkHttpUtils here carries SHARE_PIC_TAG, so unregisterReceiver can cancel them together.
 */
package com.obsavio.album.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumCacheDataUtils;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.route.RouteDayAdapter;
import com.obsavio.album.route.RouteDownLoadService;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.DeleteProgressEvent;
import com.obsavio.reactevnet.RefreshFolderEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.requestbuild.RouteGetPicStatusRH;
import com.obsavio.requestbuild.ShareRouteDeleteRH;
import com.obsavio.requestbuild.SharedAlbumDayRH;
import com.obsavio.requestbuild.SharedAlbumMonthRH;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

public class ShareRoutePicListData extends ShareRouteListData {
    /**
     * Tag attached to each request this class sends, so the whole group can be cancelled in one
     * call.
     */
    private static final String SHARE_PIC_TAG = ShareRoutePicListData.class.getSimpleName();
    /**
     * Set by the refresh broadcast. The next day response that arrives while firstRequest is still
     * true is then dropped once, and the flag is cleared.
     */
    boolean isReset;

    public ShareRoutePicListData(AlbumListView listView, Context context, String source, String type,
        String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        super(listView, context, source, type, name, position, pullToRefreshLayout);
        // The fileType and albumType values are passed to the request builders and cache calls;
        // albumType is also the key in the AlbumCacheDataUtils route maps.
        fileType = 2;
        albumType = 10;
    }

    @Override
    public void clearShare() {

    }

    @Override
    public void setReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Handles three actions; an intent with any other action is ignored.
                if (intent.getAction().equals("act.album.choice.refresh")) {
                    // 更改选中数量
                    if (mSelectListener != null) {
                        // Reports the size of the shared selection map, not a count kept by this
                        // list.
                        mSelectListener.onSelect(
                            RouteGlobalData.get().mapLocalPicSelect.size());
                    }
                    // 判断是否全选完成
                    checkIsSelectAll(lstAlbumDocs);
                }
                else if (intent.getAction().equals("act.share.album.remove")) {
                    notifyRemove();
                }
                else if (intent.getAction().equals("act.share.album.refresh")) {
                    // isReset is set before the lists are cleared and the display is redrawn, so
                    // the first-page response that follows is discarded.
                    isReset = true;
                    clearMonthAlbumData();
                    clearDayAlbumData();
                    changeDisplayType(null);
                }
            }
        };
    }

    @Override
    public RouteDayAdapter getDayAdapter() {
        // Day adapter over lstAlbumDayDisplayData: a click opens the full-screen viewer, a
        // selection change updates the count and the select-all state, and image paths come from
        // getPaths.
        return new RouteDayAdapter(context, lstAlbumDayDisplayData) {
            @Override
            protected void onClickDoc(AlbumDoc doc, int pos) {
                toPictureHDAct(doc);
            }

            @Override
            protected void refreshOtherView() {
                if (mSelectListener != null) {
                    mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                }
                checkIsSelectAll(lstAlbumDocs);
            }

            @Override
            protected String getPath(AlbumDoc path) {
                return getPaths(path);
            }

            @Override
            protected void setImg(String path, int degree, SimpleDraweeView iv, String fileId,
                int position) {
                // A file id counts as ready only after a status response has listed it. Until then
                // the placeholder is drawn, at the same square pictureHeight size.
                if (picLoadComplete.containsKey(fileId)) {
                    FrescoUtil.loadUrl(path, degree, iv, pictureHeight,
                        pictureHeight, new BaseControllerListener());
                }
                else {
                    FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, iv, pictureHeight,
                        pictureHeight, new BaseControllerListener());
                }
            }
        };
    }

    @Override
    protected void unregisterReceiver() {
        // The base class unregisters first. Then every pending day, month, status and delete
        // request with this tag is cancelled.
        super.unregisterReceiver();
        //移除多图片请求
        OkHttpUtils.getInstance().cancelTag(SHARE_PIC_TAG);
    }

    @Override
    public String getPaths(AlbumDoc doc) {
        // Builds the day image path with OPOTools.getImg, using the fixed arguments 1 and 0.
        return OPOTools.getImg(
            context, 1, 0, doc);
    }

    @Override
    public void getDayData(final int order, int time, boolean needMoreData, boolean down,
        boolean up) {

        // loading is cleared in both callbacks, so a failed request does not leave the list
        // locked.
        loading = true;
        boolean needDialog = true;
        // Only a needMoreData call fires the loading event and lets the request show a dialog. The
        // first request never shows a dialog and first empties both lists, so its page replaces
        // any old data.
        if (needMoreData) {
            ShowLoadingReactEvent.sendEventContext(context);
        }
        else {
            needDialog = false;
        }

        if (firstRequest) {
            needDialog = false;
            clearMonthAlbumData();
            clearDayAlbumData();
        }

        final SharedAlbumDayRH rh = new SharedAlbumDayRH(context, time, order, fileType, fid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                loading = false;
                if (onLoadingListener != null) {
                    onLoadingListener.onLoading("end");
                }
                pullToRefreshLayout.loadmoreFinish(0);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                loading = false;
                if (onLoadingListener != null) {
                    onLoadingListener.onLoading("end");
                }
                // Drops the response meant for the view that existed before the refresh;
                // firstRequest stays true, so the next response is treated as the first page.
                if (isReset && firstRequest) {
                    isReset = false;
                    return;
                }

                firstRequest = false;
                // The status lookup runs asynchronously and only for a non-empty page. Its result
                // redraws both adapters after the docs are merged below.
                if (rh.albumDocs.size() != 0) {
                    getPicIsComplete(rh.albumDocs, null);
                }

                if (down) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    pullToRefreshLayout.refreshFinish(0);
                }

                // 刷新数据
                if (time == 0 && order == 0) {
                    refreshDataCache(rh.albumDocs, rh.isEnd);
                }

                if (up) {
                    pullToRefreshLayout.refreshFinish(0);
                }
                switch (order) {
                    case 0:
                        // Order 0 appends a page at the end of the list. Docs queued in
                        // mapAlbumDayDocWait under key 0 are put in front of this page and then
                        // removed from the queue.
                        dayDESCEnd = rh.isEnd;
                        if (mapAlbumDayDocWait.containsKey(0)) {
                            // The waiting docs come before the fetched ones in their stored order.
                            rh.albumDocs.addAll(0, mapAlbumDayDocWait.get(0));
                            mapAlbumDayDocWait.remove(0);
                        }
                        mergeAlbumDayDocList(rh.albumDocs, order, rh.isEnd);
                        lstAlbumDocs.addAll(rh.albumDocs);
                        // 需要更多数据时继续加载
                        if (needMoreData && lstAlbumDocs.size() != 0) {
                            // Asks once for the opposite direction with needMoreData false, so the
                            // chain stops after that one extra request. It is skipped when the
                            // list is still empty.
                            getDayData(1, time, false, false, false);
                        }
                        break;
                    case 1:
                        dayASCEnd = rh.isEnd;
                        // Sorts newest first. Example: times 5, 9, 7 become 9, 7, 5.
                        Collections.sort(rh.albumDocs, new Comparator<AlbumDoc>() {
                            @Override
                            public int compare(AlbumDoc lhs, AlbumDoc rhs) {
                                return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
                            }
                        });
                        // The merge returns a list position to restore. A non-zero value scrolls
                        // the list there with the saved daySelectionY offset, and the value is
                        // then reset.
                        daySelection = mergeAlbumDayDocList(
                            rh.albumDocs, order, rh.isEnd);
                        // Inserting at index 0 from the last doc to the first keeps the sorted
                        // order. List [4, 3] plus page [9, 7, 5] gives [9, 7, 5, 4, 3].
                        for (int i = rh.albumDocs.size() - 1; i >= 0; i--) {
                            lstAlbumDocs.add(0, rh.albumDocs.get(i));
                        }
                        if (daySelection != 0) {
                            listView.setSelectionFromTop(daySelection, daySelectionY);
                        }
                        daySelection = 0;

                        break;
                }

                // Reports the total number of day docs loaded, not the size of this page.
                if (mPicCountListener != null) {
                    mPicCountListener.onSelect(lstAlbumDocs.size());
                }
            }
        }, SHARE_PIC_TAG, needDialog);
    }

    // 添加数据到缓存
    @Override
    protected void refreshDataCache(List<AlbumDoc> albumDocs, boolean descEnd) {
        // For this albumType, the stored maps are replaced by new ones holding only this fid, so
        // other fids stored under the same albumType are dropped. timeMap records the fetch moment
        // in milliseconds.
        Map<String, Boolean> bMap = new HashMap<>();
        bMap.put(fid, descEnd);
        AlbumCacheDataUtils.get().endRouteMap.put(albumType, bMap);
        Map<String, List<AlbumDoc>> map = new HashMap<>();
        map.put(fid, albumDocs);
        AlbumCacheDataUtils.get().dataRouteMap.put(albumType, map);
        AlbumCacheDataUtils.get().timeMap.put(fid, System.currentTimeMillis());
    }

    /**
     * 根据时间获取月期间数据
     */
    @Override
    public void getMonthData(final int order, int time, boolean needMoreData,
        boolean down, boolean up) {
        //根据当前时间 返回需要请求的开始和截止时间
        int[] times = new int[2];
        loading = true;
        // time 0 sends a 0..0 range. Otherwise the range comes from AppInfoMgr: the current month
        // for needMoreData or an upward pull, and the last month for a downward pull.
        if (time == 0) {
            times[0] = 0;
            times[1] = 0;
        }
        else if (!needMoreData) {
            if (up) {
                times = AppInfoMgr.get().getCurrentMonthTime(time);
            }
            else {
                times = AppInfoMgr.get().getLastMonthTime(time);
            }
        }
        else {
            times = AppInfoMgr.get().getCurrentMonthTime(time);
        }

        boolean needDialog = true;
        if (needMoreData) {
            ShowLoadingReactEvent.sendEventContext(context);
        }
        else {
            needDialog = false;
        }

        final SharedAlbumMonthRH rh = new SharedAlbumMonthRH(context, times[0], times[1], order,
            fileType, fid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                loading = false;
                pullToRefreshLayout.loadmoreFinish(0);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                loading = false;
                // Asks for the status of the month cover pictures only; the day list argument is
                // null.
                if (rh.albumMonthDocs.size() != 0) {
                    getPicIsComplete(null, rh.albumMonthDocs);
                }
                if (down) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    pullToRefreshLayout.refreshFinish(0);
                }

                if (up) {
                    pullToRefreshLayout.refreshFinish(0);
                }

                switch (order) {
                    case 0:
                        // Order 0 appends the page at the end. Queued month docs are each inserted
                        // at index 0, so a queue [a, b] ends up at the front as [b, a].
                        monthDESCEnd = rh.isEnd;
                        // 显示之前加入到数据放入的控件队列
                        if (mapAlbumMonthDocWait.containsKey(0)) {
                            for (AlbumMonthDoc albumDoc : mapAlbumMonthDocWait.get(0)) {
                                lstAlbumMonthDocs.add(0, albumDoc);
                            }
                            mapAlbumMonthDocWait.remove(0);
                        }
                        mergeAlbumMonthDocList(order, rh.albumMonthDocs, rh.isEnd);
                        lstAlbumMonthDocs.addAll(rh.albumMonthDocs);

                        // 需要更多数据时继续加载
                        if (needMoreData && lstAlbumMonthDocs.size() != 0) {
                            // Follows with one upward request starting at the time of the newest
                            // month now at the head of the list.
                            getMonthData(1, lstAlbumMonthDocs.get(0).time,
                                false, false, true);
                        }
                        break;
                    case 1:
                        monthASCEnd = rh.isEnd;
                        monthSelection = mergeAlbumMonthDocList(order,
                            rh.albumMonthDocs, rh.isEnd);
                        // Each doc goes to index 0 in turn, which reverses the page. [m1, m2, m3]
                        // becomes [m3, m2, m1, ...existing]. Unlike the day path, the page is not
                        // sorted first.
                        for (AlbumMonthDoc albumDoc : rh.albumMonthDocs) {
                            lstAlbumMonthDocs.add(0, albumDoc);
                        }
                        if (monthSelection != 0) {
                            // Restores the merged position with no pixel offset.
                            listView.setSelectionFromTop(monthSelection, 0);
                        }
                        monthSelection = 0;
                        break;
                }

                if (mPicCountListener != null) {
                    // Here the count is the number of month entries, not pictures.
                    mPicCountListener.onSelect(lstAlbumMonthDocs.size());
                }
            }
        }, SHARE_PIC_TAG, needDialog);
    }

    @Override
    public void getPicIsComplete(List<AlbumDoc> albumDocs, List<AlbumMonthDoc> albumMonthDocs) {
        // Callers pass either the day docs or the month docs, with the other list null.
        RouteGetPicStatusRH rh = new RouteGetPicStatusRH(context, albumDocs, albumMonthDocs, "", fid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Each returned id is added once to picLoadComplete; ids already present are
                // skipped. The error callback is empty, so those pictures keep their placeholder
                // until a later status call lists them.
                for (String fileId : rh.fileIds) {
                    if (!picLoadComplete.containsKey(fileId)) {
                        picLoadComplete.put(fileId,fileId);
                    }
                }
                // Both adapters are redrawn because either view may show the newly ready pictures.
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        }, SHARE_PIC_TAG, false);
    }

    // 删除
    @Override
    public void removeDoc() {
        // If any selected doc has a uid other than the current user's, nothing is deleted and a
        // warning toast is shown. An empty selection passes the check but sends nothing, because
        // totalCount is 0.
        boolean canRemove = true;
        for (Map.Entry<String, AlbumDoc> stringAlbumDocEntry : RouteGlobalData
            .get().mapLocalPicSelect.entrySet()) {
            if (!stringAlbumDocEntry.getValue().uid.equals(GlobalXUtil.get().getUserId(context))) {
                canRemove = false;
                break;
            }
        }
        if (canRemove) {
            // The selection size when deletion starts; later batches use it as the denominator for
            // progress.
            totalCount = RouteGlobalData.get().mapLocalPicSelect.size();
            if (totalCount != 0) {
                // 显示进度条
                DeleteProgressEvent.sendEventContext(context, 0.0);
                remove();
            }
        }
        else {
            OPOToast.show(R.drawable.ic_warning, context.getString(R.string.not_have_authority));
        }
    }

    @Override
    public void remove() {
        isRemove = true;
        int count = 0;
        docIds = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, AlbumDoc> stringAlbumDocEntry : RouteGlobalData
            .get().mapLocalPicSelect.entrySet()) {
            // Sends at most five entries per request, taken in the map's iteration order. The rest
            // are handled by later calls from onSuccess.
            if (count == 5) {
                break;
            }
            count++;
            // The server receives the detail picture URLs. docIds keeps the matching selection
            // keys, so the same docs can be removed locally when the request succeeds.
            jsonArray.put(stringAlbumDocEntry.getValue().detailPic.url);
            docIds.add(stringAlbumDocEntry.getKey());
        }
        // Logs the analytics event with this batch's size as its value.
        AnalyticsUtil.onEventValue(
            context, "10022", new HashMap<>(),
            docIds.size());
        final ShareRouteDeleteRH rh = new ShareRouteDeleteRH(context, jsonArray.toString(), fid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {

            @Override
            public void onError(Call call, IOException e) {
                // 删除进度为1
                DeleteProgressEvent.sendEventContext(context, 1.0);
                isRemove = false;
                lstAlbumDayDisplayData.clear();
                mergeAlbumDayDocList(lstAlbumDocs, 0, true);
                dayListAdapter.notifyDataSetChanged();

                if (mSelectListener != null) {
                    mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                }
                if (mPicCountListener != null) {
                    mPicCountListener.onSelect(lstAlbumDocs.size());
                }
                AlbumCacheDataUtils.get().getFolderDayData(
                    context, fid, albumType, fileType, false);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Removes each doc in the batch from the selection and from lstAlbumDocs. Each id
                // scans the whole list.
                for (String docId : docIds) {
                    RouteGlobalData.get().mapLocalPicSelect.remove(docId);
                    for (Iterator<AlbumDoc> iterator = lstAlbumDocs.iterator();
                         iterator.hasNext(); ) {
                        AlbumDoc doc = iterator.next();
                        if (docId.equals(doc.docId)) {
                            iterator.remove();
                        }
                    }
                }
                if (totalCount != 0) {
                    // Share of the selection removed so far, rounded to two decimals. Example:
                    // totalCount 12 with 7 left gives 1 - 7/12 = 0.4166…, then round(41.66) = 42,
                    // which becomes 0.42.
                    double progress = 1
                        - RouteGlobalData.get().mapLocalPicSelect.size() / (double) totalCount;
                    progress = Math.round(progress * 100) / 100.0;
                    DeleteProgressEvent.sendEventContext(context, progress);
                }

                // An empty selection ends the deletion: the list is rebuilt, listeners are told,
                // and the folder list is refreshed. Otherwise month data is cleared and the next
                // batch is sent from this callback.
                if (RouteGlobalData.get().mapLocalPicSelect.size() == 0) {
                    totalCount = 0;
                    notifyRemove();
                    if (onDeleteRefreshListener != null) {
                        onDeleteRefreshListener.deleteRefresh();
                    }
                    if (onChooseListener != null) {
                        onChooseListener.change();
                    }
                    isRemove = false;
                    //刷新文件夹列表数据
                    RefreshFolderEvent.sendEvent(context);
                }
                else {
                    clearMonthAlbumData();
                    remove();
                }
            }
        }, SHARE_PIC_TAG, false);
    }

    @Override
    protected void notifyRemove() {
        // 数据失效
        clearMonthAlbumData();
        lstAlbumDayDisplayData.clear();

        // Each selected key scans the whole list, so the cost grows with selection size times list
        // size.
        for (String s : RouteGlobalData
            .get().mapLocalPicSelect.keySet()) {
            Iterator<AlbumDoc> iterator = lstAlbumDocs.iterator();
            while (iterator.hasNext()) {
                AlbumDoc doc = iterator.next();
                if (s.equals(doc.docId)) {
                    iterator.remove();
                }
            }
        }

        RouteGlobalData.get().mapLocalPicSelect.clear();
        RouteGlobalData.get().mapSelectTime.clear();
        mergeAlbumDayDocList(lstAlbumDocs, 0, true);
        if (mSelectListener != null) {
            mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
        }
        if (mPicCountListener != null) {
            mPicCountListener.onSelect(lstAlbumDocs.size());
        }
        dayListAdapter.notifyDataSetChanged();
        // An emptied list clears the wait queue and reloads the first page with down set, which
        // also ends the pull-to-refresh animations. Otherwise only the folder day data is
        // refreshed.
        if (lstAlbumDocs.size() == 0) {
            ShowLoadingReactEvent.sendEventContext(context);
            mapAlbumDayDocWait.clear();
            getDayData(0, 0, false, true, false);
        }
        else {
            AlbumCacheDataUtils.get().getFolderDayData(
                context, fid, albumType, fileType, false);
        }
    }

    // 下载
    @Override
    protected void downLoad() {
        // An anonymous RouteDownLoadService that saves into the picture download folder. Both the
        // success and failure hooks call the base hook, notify the choose listener and redraw both
        // adapters.
        new RouteDownLoadService(
            context, false, FileMgr.getPictureDownPath(), "", fid,
            "download") {
            @Override
            protected void downSuccess() {
                super.downSuccess();
                if (onChooseListener != null) {
                    onChooseListener.change();
                }
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }

            @Override
            protected void downFailure() {
                super.downFailure();
                if (onChooseListener != null) {
                    onChooseListener.change();
                }
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void displayImages(SimpleDraweeView v, AlbumMonthDoc doc, Point pictureSize) {
        // Month cells use the picture URL as the key in picLoadComplete, while day cells use the
        // file id.
        if (picLoadComplete.containsKey(doc.picture.url)) {
            // The request URL combines the connect IP, the uid-based MD5 path of the picture and
            // the dsKey, with picType 1 and fileType 0 fixed.
            String path = GlobalXUtil.get().getConnectIP(context)
                + String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
                FileMgr.getUidMD5Path(context, doc.uid, doc.picture.url), 1, 0,
                GlobalXUtil.get().getDsKey(context));
            FrescoUtil.loadUrl(path, doc.degree, v,
                pictureSize.x, pictureSize.y, new BaseControllerListener());
        }
        else {
            FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, v,
                pictureSize.x, pictureSize.y, new BaseControllerListener());
        }
    }

    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        // Replaces the shared "albumDocList" cache with a fresh list, then fills it with every
        // loaded day doc in display order.
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());
        int clickPos = -1;
        for (int i = 0; i < lstAlbumDocs.size(); i++) {
            AlbumDoc docs = lstAlbumDocs.get(i);
            // Records the index of the first doc whose docId matches; it stays -1 if there is
            // none.
            if (clickPos == -1 && docs.docId.equals(doc.docId)) {
                clickPos = i;
            }
            GlobalXUtil.get().getAlbumDocCache("albumDocList").add(docs);
        }
        if (mOnPictureClickListener != null) {
            // The listener receives the clicked index, false and 10, the same number as albumType.
            mOnPictureClickListener
                .onClick(clickPos, false, 10);
        }
    }
}
