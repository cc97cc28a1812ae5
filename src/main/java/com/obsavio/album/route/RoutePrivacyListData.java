/*
 * Loads a named privacy album from a connected server as day and month lists, paged by order and
 * time, and shows a thumbnail only once the server reports that file ready. The constructor
 * requests the album info for the photo count; loadData builds both adapters and, on the first
 * request, starts display through changeDisplayType. Each day or month page calls
 * getPicIsComplete, which fills picLoadComplete and refreshes both adapters so placeholders become
 * network images. Deleting sends the selection in batches of up to five, and each success calls
 * remove again until the shared selection map in RouteGlobalData is empty. Every request carries
 * TAGS so unregisterReceiver can cancel the pending ones.
 */
package com.obsavio.album.route;

import android.content.Context;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.privacy.PrivacyAlbum;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.DeleteProgressEvent;
import com.obsavio.reactevnet.RefreshFolderEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.requestbuild.RouteDeletePrivacyRH;
import com.obsavio.requestbuild.RouteGetPicStatusRH;
import com.obsavio.requestbuild.RoutePrivacyDayRH;
import com.obsavio.requestbuild.RoutePrivacyInfoRH;
import com.obsavio.requestbuild.RoutePrivacyMonthRH;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

public class RoutePrivacyListData extends RouteListData {
    /**
     * Tag put on every request this class sends, so one cancelTag call covers all of them.
     */
    private final String TAGS = RoutePrivacyListData.class.getSimpleName();

    /**
     * Set only when getAlbumInfo succeeds and null until then, which is why the count updates
     * below check it first.
     */
    PrivacyAlbum album;

    public RoutePrivacyListData(AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        super(listView, context, source, type, name, position,pullToRefreshLayout);
        // The info request starts as soon as the object is built; its reply arrives later and only
        // then updates the count listener.
        getAlbumInfo();
    }

    protected void unregisterReceiver() {
        super.unregisterReceiver();
        // Cancels the requests still pending under TAGS, so that they no longer update this list
        // after unregistering.
        OkHttpUtils.getInstance().cancelTag(TAGS);
    }

    @Override
    public void loadData() {
        // Day adapter: a click opens the viewer on the list of all loaded docs, and a selection
        // change reports the new selected count and re-checks select-all.
        dayListAdapter = new RouteDayAdapter(context, lstAlbumDayDisplayData) {
            @Override
            protected void onClickDoc(AlbumDoc doc, int pos) {
                toPictureHDAct(doc);
            }

            @Override
            protected void refreshOtherView() {
                if (mSelectListener != null)
                    mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                checkIsSelectAll(lstAlbumDocs);
            }

            @Override
            protected void setImg(String path, int degree, SimpleDraweeView iv, String fileId, int position) {
                // The real picture is loaded only after getPicIsComplete has recorded this fileId;
                // until then the default drawable fills the square pictureHeight cell.
                if (picLoadComplete.containsKey(fileId))
                    FrescoUtil.loadUrl(path, degree, iv, pictureHeight, pictureHeight, new BaseControllerListener());
                else
                    FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, iv, pictureHeight, pictureHeight, new BaseControllerListener());
            }

            @Override
            protected String getPath(AlbumDoc path) {
                // Type 3 is requested with fileType 1 and every other type with fileType 0, while
                // picType is always 1.
                int i = (path.type == 3 ? 1 : 0);
                // The URL joins the connect IP, the album-scoped MD5 path of the detail picture
                // and the dsKey.
                return GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
                        FileMgr.getPrivacyMD5Path(context, path.detailPic.url, name),
                        1, i, GlobalXUtil.get().getDsKey(context));
            }
        };
        monthAdapter = new RouteMonthAdapter(context, lstAlbumMonthDisplayData) {
            @Override
            protected void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
                if (changeDisplayListener != null)
                    changeDisplayListener.change();
                // The clicked month is stored after the display-change listener has run.
                albumMonthDoc = doc;
            }

            @Override
            protected void displayImage(SimpleDraweeView v, AlbumMonthDoc doc) {
                // Month cells are looked up by picture url and always requested with fileType 0,
                // unlike day cells, which use the doc type.
                if (picLoadComplete.containsKey(doc.picture.url)) {
                    String path = GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
                            FileMgr.getPrivacyMD5Path(context, doc.picture.url, name),
                            1, 0, GlobalXUtil.get().getDsKey(context));
                    FrescoUtil.loadUrl(path, doc.degree, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
                } else
                    FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
            }
        };
        listView.setAdapter(dayListAdapter);
        pullToRefreshLayout.setOnRefreshListener(this);
        // Only the first load signals "start" and triggers changeDisplayType; later calls just
        // rebuild the adapters and reattach them.
        if (firstRequest) {
            if (onLoadingListener != null)
                onLoadingListener.onLoading("start");
            changeDisplayType(null);
        }
    }

    /**
     * Empty; month thumbnails are drawn by the month adapter's own displayImage built in loadData.
     */
    protected void displayImage(SimpleDraweeView v, AlbumMonthDoc doc) {
    }

    public void getAlbumInfo() {
        final RoutePrivacyInfoRH rh = new RoutePrivacyInfoRH(context, name);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // The parsed album is taken from the request handler; on error album stays as it
                // was and no count is reported.
                album = rh.album;
                if (mPicCountListener != null)
                    mPicCountListener.onSelect(album.docNum);
            }
        }, TAGS, false);
    }

    @Override
    protected void downLoad() {
        // On a finished download, the choose listener and both adapters are refreshed so the cells
        // redraw.
        new RouteDownLoadService(context, false, FileMgr.getPictureDownPath(), name, uid, "download") {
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

    /**
     * Exactly one of the two lists is normally given: day pages pass (docs, null) and month pages
     * pass (null, months).
     */
    public void getPicIsComplete(List<AlbumDoc> albumDocs, List<AlbumMonthDoc> albumMonthDocs) {
        final RouteGetPicStatusRH rh = new RouteGetPicStatusRH(context, albumDocs, albumMonthDocs, name, "");
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, Response response) {
                for (String fileId : rh.fileIds) {
                    // The map acts as a set with key equal to value, so ids that are already
                    // present are skipped; a failed request leaves the placeholders as they are.
                    if (!picLoadComplete.containsKey(fileId))
                        picLoadComplete.put(fileId, fileId);
                }
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        }, TAGS, false);
    }

    /**
     * Order 0 pages toward older docs and appends them; order 1 fetches newer docs, sorts them
     * newest first and prepends them, then restores the scroll position.
     */
    public void getDayData(final int order, final int time, boolean needMoreData, boolean down, boolean up) {
        final RoutePrivacyDayRH rh = new RoutePrivacyDayRH(context, time, order, name);
        loading = true;
        // The request's own dialog is shown only when this is neither a more-data load, which
        // sends ShowLoadingReactEvent instead, nor the first request.
        boolean needDialog = true;
        if (needMoreData) {
            ShowLoadingReactEvent.sendEventContext(context);
            needDialog = false;
        }
        if (firstRequest)
            needDialog = false;
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                loading = false;
                if (onLoadingListener != null)
                    onLoadingListener.onLoading("end");
                // Both finish calls run whatever down and up were, so the pull layout never stays
                // in its refreshing state after a failure.
                pullToRefreshLayout.loadmoreFinish(0);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // firstRequest is cleared only on success, so after a failed first request the
                // next one still skips the dialog.
                firstRequest = false;
                loading = false;
                if (onLoadingListener != null)
                    onLoadingListener.onLoading("end");

                // Asks for the ready status of just this page's docs.
                if (rh.albumDocs.size() != 0)
                    getPicIsComplete(rh.albumDocs, null);

                if (down) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    pullToRefreshLayout.refreshFinish(0);
                }
                if (up)
                    pullToRefreshLayout.refreshFinish(0);

                switch (order) {
                    case 0:
                        dayDESCEnd = rh.isEnd;
                        // Docs waiting under key 0 go ahead of this page, and the key is removed
                        // so they are merged only once.
                        if (mapAlbumDayDocWait.containsKey(0)) {
                            rh.albumDocs.addAll(0, mapAlbumDayDocWait.get(0));
                            mapAlbumDayDocWait.remove(0);
                        }
                        mergeAlbumDayDocList(rh.albumDocs, order, rh.isEnd);
                        lstAlbumDocs.addAll(rh.albumDocs);
                        // A more-data load with results chains one order-1 request for the same
                        // time, passing needMoreData false so the chain stops there.
                        if (needMoreData && lstAlbumDocs.size() != 0)
                            getDayData(1, time, false, false, false);
                        break;
                    case 1:
                        dayASCEnd = rh.isEnd;
                        // Sorts by time, newest first: times 5, 9, 7 become 9, 7, 5.
                        Collections.sort(rh.albumDocs, new Comparator<AlbumDoc>() {
                            @Override
                            public int compare(AlbumDoc lhs, AlbumDoc rhs) {
                                return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
                            }
                        });
                        // The merge returns the row to keep in view after the prepend.
                        daySelection = mergeAlbumDayDocList(rh.albumDocs, order, rh.isEnd);
                        // Walking backwards and inserting at index 0 keeps the order: 9, 7, 5 is
                        // inserted as 5, then 7, then 9, ending as 9, 7, 5 ahead of the older
                        // docs.
                        for (int i = rh.albumDocs.size() - 1; i >= 0; i--) {
                            lstAlbumDocs.add(0, rh.albumDocs.get(i));
                        }
                        // Jumps to the kept row so prepended rows do not push the view; the value
                        // is reset afterwards.
                        if (daySelection != 0)
                            listView.setSelectionFromTop(daySelection, daySelectionY);
                        daySelection = 0;
                        break;
                }
            }
        }, TAGS, needDialog);
    }

    @Override
    public void getMonthData(final int order, final int time, boolean needMoreData, boolean down, boolean up) {
        int[] times = new int[2];
        loading = true;
        // A time of 0 asks with both bounds 0; otherwise up or a more-data load uses AppInfoMgr's
        // current-month range for that time, and any other call uses its last-month range.
        if (time == 0) {
            times[0] = 0;
            times[1] = 0;
        } else if (!needMoreData) {
            if (up)
                times = AppInfoMgr.get().getCurrentMonthTime(time);
            else times = AppInfoMgr.get().getLastMonthTime(time);
        } else times = AppInfoMgr.get().getCurrentMonthTime(time);
        // Unlike getDayData, firstRequest does not suppress the dialog here.
        boolean needDialog = true;
        if (needMoreData) {
            ShowLoadingReactEvent.sendEventContext(context);
            needDialog = false;
        }
        final RoutePrivacyMonthRH rh = new RoutePrivacyMonthRH(context, times[0], times[1], order, name);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // Unlike the day request, no "end" loading signal is sent on failure.
                loading = false;
                pullToRefreshLayout.loadmoreFinish(0);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                loading = false;
                if (rh.albumMonthDocs.size() != 0)
                    getPicIsComplete(null, rh.albumMonthDocs);

                if (down) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    pullToRefreshLayout.refreshFinish(0);
                }
                if (up) pullToRefreshLayout.refreshFinish(0);
                switch (order) {
                    case 0:
                        monthDESCEnd = rh.isEnd;
                        if (mapAlbumMonthDocWait.containsKey(0)) {
                            // Waiting month docs come before this page, which is then merged
                            // and appended.
                            rh.albumMonthDocs.addAll(0, mapAlbumMonthDocWait.get(0));
                            mapAlbumMonthDocWait.remove(0);
                        }
                        mergeAlbumMonthDocList(order, rh.albumMonthDocs, rh.isEnd);
                        lstAlbumMonthDocs.addAll(rh.albumMonthDocs);
                        // Chains one order-1 request from the first loaded month's time with up
                        // set, so that reply also finishes the refresh.
                        if (needMoreData && lstAlbumMonthDocs.size() != 0)
                            getMonthData(1, lstAlbumMonthDocs.get(0).time, false, false, true);
                        break;
                    case 1:
                        monthASCEnd = rh.isEnd;
                        monthSelection = mergeAlbumMonthDocList(order, rh.albumMonthDocs, rh.isEnd);
                        // Inserting each doc at index 0 reverses the page: A, B, C ends up at the
                        // head as C, B, A; there is no sort here, unlike the day path.
                        for (AlbumMonthDoc albumDoc : rh.albumMonthDocs) {
                            lstAlbumMonthDocs.add(0, albumDoc);
                        }
                        if (monthSelection != 0)
                            listView.setSelectionFromTop(monthSelection, 0);
                        monthSelection = 0;
                        break;
                }
            }
        }, TAGS, needDialog);
    }

    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        // The cache is reset and filled with every loaded doc in list order, and the viewer gets
        // the index of the first doc with a matching docId, or -1 if there is none.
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
            mOnPictureClickListener.onClick(clickPos, false, 4);
    }

    @Override
    public void removeDoc() {
        // totalCount holds the selection size at the start so that progress can be measured across
        // all batches.
        totalCount = RouteGlobalData.get().mapLocalPicSelect.size();
        if (totalCount != 0) {
            DeleteProgressEvent.sendEventContext(context, 0.0);
            remove();
        }
    }

    @Override
    public void remove() {
        int count = 0;
        docIds = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, AlbumDoc> stringAlbumDocEntry : RouteGlobalData.get().mapLocalPicSelect.entrySet()) {
            // Sends at most five entries per request, taken in the map's iteration order.
            if (count == 5) break;
            count++;
            // The server receives the detail picture urls, while docIds keeps the keys to drop
            // once the request succeeds.
            jsonArray.put(stringAlbumDocEntry.getValue().detailPic.url);
            docIds.add(stringAlbumDocEntry.getKey());
        }
        RouteDeletePrivacyRH rh = new RouteDeletePrivacyRH(context, name, jsonArray.toString());
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // A failure reports progress 1.0 and ends the loop, leaving the rest of the
                // selection in place.
                DeleteProgressEvent.sendEventContext(context, 1.0);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                if (album != null) {
                    // The album count drops by the size of this batch.
                    album.docNum = album.docNum - docIds.size();
                    if (mPicCountListener != null)
                        mPicCountListener.onSelect(album.docNum);
                }
                for (String docId : docIds) {
                    RouteGlobalData.get().mapLocalPicSelect.remove(docId);
                    Iterator<AlbumDoc> iterator = lstAlbumDocs.iterator();
                    while (iterator.hasNext()) {
                        AlbumDoc doc = iterator.next();
                        if (docId.equals(doc.docId))
                            iterator.remove();
                    }
                }
                if (totalCount != 0) {
                    // With totalCount 12 and 2 still selected, progress is 1 - 2/12 = 0.8333,
                    // which rounds to 83 / 100.0 = 0.83.
                    double progress = 1 - ((double) RouteGlobalData.get().mapLocalPicSelect.size() / totalCount);
                    progress = Math.round(100 * progress) / 100.0;
                    DeleteProgressEvent.sendEventContext(context, progress);
                }
                // Once the selection is empty, notifyRemove finds nothing left to remove and
                // subtracts zero from the count, then clears the selection maps and rebuilds the
                // day display.
                if (RouteGlobalData.get().mapLocalPicSelect.size() == 0) {
                    totalCount = 0;
                    notifyRemove();
                    if (null != onDeleteRefreshListener)
                        onDeleteRefreshListener.deleteRefresh();
                    if (onChooseListener != null)
                        onChooseListener.change();
                    RefreshFolderEvent.sendEvent(context);
                } else {
                    // Otherwise the month data is cleared, the day display is rebuilt from the
                    // remaining docs, and the next batch is sent.
                    clearMonthAlbumData();
                    lstAlbumDayDisplayData.clear();
                    mergeAlbumDayDocList(lstAlbumDocs, 0, true);
                    dayListAdapter.notifyDataSetChanged();
                    remove();
                }
            }
        }, TAGS, false);
    }

    @Override
    protected void notifyRemove() {
        // A list delete has already counted its batches; the viewer's single delete is still selected.
        int removed = RouteGlobalData.get().mapLocalPicSelect.size();
        // The day display is rebuilt from lstAlbumDocs after the selected ids are removed from it.
        clearMonthAlbumData();
        lstAlbumDayDisplayData.clear();
        for (String s : RouteGlobalData.get().mapLocalPicSelect.keySet()) {
            Iterator<AlbumDoc> iterator = lstAlbumDocs.iterator();
            while (iterator.hasNext()) {
                AlbumDoc doc = iterator.next();
                if (s.equals(doc.docId))
                    iterator.remove();
            }
        }
        // Both selection maps are cleared before the merge, so the rebuilt display and the
        // reported count start with nothing selected.
        RouteGlobalData.get().mapLocalPicSelect.clear();
        RouteGlobalData.get().mapSelectTime.clear();
        mergeAlbumDayDocList(lstAlbumDocs, 0, true);
        if (mSelectListener != null)
            mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
        if (mPicCountListener != null && album != null) {
            // removed was read before the clear, so the count drops by the number that had been
            // selected.
            album.docNum = album.docNum - removed;
            mPicCountListener.onSelect(album.docNum);
        }
        dayListAdapter.notifyDataSetChanged();
    }
}
