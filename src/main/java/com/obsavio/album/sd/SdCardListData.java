/*
 * Loads an SD-card album listing over HTTP, page by page, into the inherited day and month lists.
 * It then asks the server which thumbnails are ready and records them in picLoadComplete so both
 * adapters redraw. getDayData and getMonthData fetch with order 0, appending to the list, or order
 * 1, inserting at the front; an order-0 fetch with needMoreData chains an order-1 fetch. A scroll
 * listener calls loadMore at the list bottom and, when scrolling stops, polls status for ids still
 * in the shared RouteGlobalData.mapImgLoading. Deletion sends the selection from mapLocalPicSelect
 * in batches of at most five, calling remove again from each success callback until the selection
 * is empty, and emits progress events along the way.
 */
package com.obsavio.album.sd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.route.RouteDownLoadService;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.album.route.RouteListData;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.DeleteProgressEvent;
import com.obsavio.reactevnet.RefreshFolderEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.requestbuild.SdCardDayListRH;
import com.obsavio.requestbuild.SdCardDeleteRH;
import com.obsavio.requestbuild.SdCardGetPicStatusRH;
import com.obsavio.requestbuild.SdCardMonthListRH;
import com.obsavio.requestbuild.SdCardScrollSdPicStatusRH;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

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

public class SdCardListData extends RouteListData {

    /**
     * Every request in this class is sent with this tag, so unregisterReceiver can cancel them
     * together.
     */
    private final String SD_TAG = SdCardListData.class.getSimpleName();
    /**
     * True while a thumbnail status request is in flight; both status methods set it and clear it
     * on error and on success, and the idle-scroll handler will not start another poll while it is
     * set.
     */
    private boolean isLoadingImgStatus = false;

    public SdCardListData(AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        super(listView, context, source, type, name, position, pullToRefreshLayout);
        // The display name doubles as the uid handed to every request builder below.
        this.uid = name;
        albumType = 7;
        // Scrolling drives two things here: thumbnail status polling when the list comes to rest,
        // and paging when the last row becomes visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Polls only once scrolling has stopped, no status request is pending and some
                    // ids are still waiting, so each pause of the list costs at most one request.
                    if (!isLoadingImgStatus && RouteGlobalData.get().mapImgLoading.size() != 0) {
                        getScrollPic();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        Log.d("ListView", "##### 滚动到顶部 #####");
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == listView.getHeight()) {
                        Log.d("ListView", "##### 滚动到底部 ######");
                    }
                    // firstRequest is cleared only by a successful getDayData, so paging waits for
                    // the first day response; loading blocks overlapping fetches.
                    if (!loading && !firstRequest) {
                        Log.d(SD_TAG, "onScroll: 1111");
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void setReceiver() {
        // Handles two broadcasts: a selection refresh, which reports the selected count and
        // re-evaluates select-all against lstAlbumDocs, and an SD removal, which triggers
        // notifyRemove.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("act.album.choice.refresh")) {
                    if (mSelectListener != null)
                        mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                    checkIsSelectAll(lstAlbumDocs);
                } else if (intent.getAction().equals("act.sd.album.remove")) {
                    notifyRemove();
                }
            }
        };
    }

    @Override
    protected void unregisterReceiver() {
        // After the base class unregisters, requests still queued or running under SD_TAG are
        // cancelled through OkHttpUtils.
        super.unregisterReceiver();
        OkHttpUtils.getInstance().cancelTag(SD_TAG);
    }

    /**
     * 获取可视区的图片
     */
    private void getScrollPic() {
        // Sends every id still waiting in the shared loading map, e.g. keys a and b become the
        // JSON text ["a","b"].
        JSONArray arr = new JSONArray();
        for (String s : RouteGlobalData.get().mapImgLoading.keySet()) {
            arr.put(s);
        }
        isLoadingImgStatus = true;
        final SdCardScrollSdPicStatusRH sdCardScrollSdPicStatusRH = new SdCardScrollSdPicStatusRH(context, arr.toString(), name, uid);
        OkHttpUtils.getInstance().sendRequest(sdCardScrollSdPicStatusRH, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                isLoadingImgStatus = false;
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Ids the request object lists after success count as ready: each new one is
                // recorded once in picLoadComplete and dropped from the shared waiting map, so
                // later polls no longer ask for it; ids already recorded are skipped.
                for (String fileId : sdCardScrollSdPicStatusRH.fileIds) {
                    if (!picLoadComplete.containsKey(fileId)) {
                        picLoadComplete.put(fileId, fileId);
                        RouteGlobalData.get().mapImgLoading.remove(fileId);
                    }
                }
                isLoadingImgStatus = false;
                // Both adapters are refreshed because either the day or the month view may be
                // showing.
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        }, SD_TAG, false);
    }

    @Override
    public void getPicIsComplete(List<AlbumDoc> albumDocs, List<AlbumMonthDoc> albumMonthDocs) {
        // Called with day docs or month docs and null for the other; setting the flag here also
        // holds off idle-scroll polling until this reply arrives.
        isLoadingImgStatus = true;
        final SdCardGetPicStatusRH sdCardGetPicStatusRH = new SdCardGetPicStatusRH(context, albumDocs, albumMonthDocs, name, uid);
        OkHttpUtils.getInstance().sendRequest(sdCardGetPicStatusRH, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                isLoadingImgStatus = false;
            }

            @Override
            public void onSuccess(Call call, Response response) {
                for (String fileId : sdCardGetPicStatusRH.fileIds) {
                    if (!picLoadComplete.containsKey(fileId)) {
                        picLoadComplete.put(fileId, fileId);
                        RouteGlobalData.get().mapImgLoading.remove(fileId);
                    }
                }
                isLoadingImgStatus = false;
                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        }, SD_TAG, false);
    }

    @Override
    public void getDayData(final int order, int time, boolean needMoreData, final boolean down, final boolean up) {
        // Set before sending so onScroll does not start loadMore meanwhile; both callbacks clear
        // it.
        this.loading = true;
        if (needMoreData) {
            ShowLoadingReactEvent.sendEventContext(context);
        }
        // needDialog, passed as the last sendRequest argument, is true only when more data is
        // wanted and this is not the first request.
        boolean needDialog = needMoreData ? true : false;
        if (firstRequest)//第一次进不显示
            needDialog = false;
        final SdCardDayListRH rh = new SdCardDayListRH(context, time, order, fileType, uid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // On failure, both pull-to-refresh states are finished whatever the down/up flags
                // were, so the layout never stays in a loading state.
                loading = false;
                if (onLoadingListener != null)
                    onLoadingListener.onLoading("end");
                pullToRefreshLayout.loadmoreFinish(0);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Clearing firstRequest here, and only here, enables scroll-triggered loadMore.
                firstRequest = false;
                loading = false;
                if (onLoadingListener != null)
                    onLoadingListener.onLoading("end");
                // The status check for this page runs one second after the list is filled, and
                // only when the page is non-empty.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rh.albumDocs.size() != 0)
                            getPicIsComplete(rh.albumDocs, null);
                    }
                }, 1000);
                // down finishes both load-more and refresh; up finishes only refresh.
                if (down) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    pullToRefreshLayout.refreshFinish(0);
                }
                if (up)
                    pullToRefreshLayout.refreshFinish(0);
                switch (order) {
                    case 0:
                        // Order 0 results are appended at the end, and dayDESCEnd remembers
                        // whether the server reported no further pages this way.
                        dayDESCEnd = rh.isEnd;
                        // Waiting docs [a, b] go in front of the page: [a, b, page...].
                        if (mapAlbumDayDocWait.containsKey(0)) {
                            rh.albumDocs.addAll(0, mapAlbumDayDocWait.get(0));
                            mapAlbumDayDocWait.remove(0);
                        }
                        // The merge's return value is not needed for appended pages.
                        mergeAlbumDayDocList(rh.albumDocs, order, rh.isEnd);
                        lstAlbumDocs.addAll(rh.albumDocs);
                        // After a first order-0 fill, the same time is requested with order 1;
                        // needMoreData is false there, so the chain stops after one step.
                        if (needMoreData && lstAlbumDocs.size() != 0) {
                            getDayData(1, time, false, false, false);
                        }
                        break;
                    case 1:
                        dayASCEnd = rh.isEnd;
                        // Sorts larger time first, e.g. times 5, 9, 7 become 9, 7, 5.
                        Collections.sort(rh.albumDocs, new Comparator<AlbumDoc>() {
                            @Override
                            public int compare(AlbumDoc lhs, AlbumDoc rhs) {
                                return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
                            }
                        });
                        // For prepended pages the merge result is kept as the row to scroll back
                        // to.
                        daySelection = mergeAlbumDayDocList(rh.albumDocs, order, rh.isEnd);
                        // Inserting from the last element at index 0 keeps the sorted order: page
                        // [9,7,5] is inserted as 5, then 7, then 9, giving [9,7,5, old rows...].
                        for (int i = rh.albumDocs.size() - 1; i >= 0; i--) {
                            lstAlbumDocs.add(0, rh.albumDocs.get(i));
                        }
                        // Restores the viewed row after the prepend, using daySelectionY as its
                        // offset, then resets the selection to 0 so it is not reused.
                        if (daySelection != 0)
                            listView.setSelectionFromTop(daySelection, daySelectionY);
                        daySelection = 0;
                        break;
                }
                // The reported count is the total number of day docs now held.
                if (mPicCountListener != null) {
                    mPicCountListener.onSelect(lstAlbumDocs.size());
                }
            }
        }, SD_TAG, needDialog);
    }

    @Override
    public void getMonthData(final int order, int time, boolean needMoreData, final boolean down, final boolean up) {
        // times holds the start and end passed to SdCardMonthListRH: time 0 sends 0 for both;
        // otherwise up or needMoreData take the range of the month containing time, and a plain
        // downward fetch takes the previous month's range.
        int[] times = new int[2];
        this.loading = true;
        if (time == 0) {
            times[0] = 0;
            times[1] = 0;
        } else if (!needMoreData) {
            if (up) {
                times = AppInfoMgr.get().getCurrentMonthTime(time);
            } else {
                times = AppInfoMgr.get().getLastMonthTime(time);
            }
        } else {
            times = AppInfoMgr.get().getCurrentMonthTime(time);
        }
        // Unlike getDayData, the dialog flag ignores firstRequest and depends only on
        // needMoreData.
        boolean needDialog = true;
        if (needMoreData) {
            ShowLoadingReactEvent.sendEventContext(context);
        } else
            needDialog = false;
        final SdCardMonthListRH rh = new SdCardMonthListRH(context, times[0], times[1], order, fileType, uid);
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
                // Month pages get their status check at once, without the one-second delay day
                // pages use.
                if (rh.albumMonthDocs.size() != 0)
                    getPicIsComplete(null, rh.albumMonthDocs);
                if (down) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    pullToRefreshLayout.refreshFinish(0);
                }
                if (up)
                    pullToRefreshLayout.refreshFinish(0);
                switch (order) {
                    case 0:
                        monthDESCEnd = rh.isEnd;
                        if (mapAlbumMonthDocWait.containsKey(0)) {
                            // Waiting months come before this page, in their stored order.
                            rh.albumMonthDocs.addAll(0, mapAlbumMonthDocWait.get(0));
                            mapAlbumMonthDocWait.remove(0);
                        }
                        mergeAlbumMonthDocList(order, rh.albumMonthDocs, rh.isEnd);
                        lstAlbumMonthDocs.addAll(rh.albumMonthDocs);
                        if (needMoreData && lstAlbumMonthDocs.size() != 0) {
                            // The chained order-1 fetch uses the first month's time with up set,
                            // so it requests that month's range and finishes only refresh.
                            getMonthData(1, lstAlbumMonthDocs.get(0).time, false, false, true);
                        }
                        break;
                    case 1:
                        monthASCEnd = rh.isEnd;
                        monthSelection = mergeAlbumMonthDocList(order, rh.albumMonthDocs, rh.isEnd);
                        // Each month is inserted at index 0, which reverses the page: [m1, m2]
                        // becomes [m2, m1, old rows...].
                        for (AlbumMonthDoc albumDoc : rh.albumMonthDocs) {
                            lstAlbumMonthDocs.add(0, albumDoc);
                        }
                        // Month restore uses a top offset of 0; the selection is then reset.
                        if (monthSelection != 0)
                            listView.setSelectionFromTop(monthSelection, 0);
                        monthSelection = 0;
                        break;
                }
                // The reported count is the number of month entries, not of pictures.
                if (mPicCountListener != null) {
                    mPicCountListener.onSelect(lstAlbumMonthDocs.size());
                }
            }
        }, SD_TAG, needDialog);

    }

    /**
     * 跳转到图片详情页(大图列表)
     */
    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        // Rebuilds the shared "albumDocList" cache with every day doc in list order and takes the
        // index of the first doc whose docId matches; the viewer then gets that index (-1 when
        // absent) and album type 7.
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
            mOnPictureClickListener.onClick(clickPos, false, 7);
    }

    @Override
    protected void downLoad() {
        // Builds a download service aimed at the picture download path; once it succeeds, the
        // choose listener and both adapters are refreshed.
        new RouteDownLoadService(context, false, FileMgr.getPictureDownPath(), name, "download") {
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

    @Override
    public void removeDoc() {
        // totalCount fixes the selection size before deleting starts and serves as the denominator
        // for every later progress step; nothing happens when it is 0.
        totalCount = RouteGlobalData.get().mapLocalPicSelect.size();
        if (totalCount != 0) {//有选中的
            // 设置进度 初始为0
            DeleteProgressEvent.sendEventContext(context, 0.0);
            remove();
        }
    }

    @Override
    public void remove() {
        // isRemove stays true across all batches and is cleared only when the last batch succeeds
        // or a batch fails.
        isRemove = true;
        String uid = "";
        JSONArray jsonArray = new JSONArray();
        int count = 0;
        docIds = new ArrayList<>();
        // Takes at most five selected entries per request, e.g. 12 selected go out as 5, 5 and 2;
        // the uid sent is the one from the last entry taken.
        for (Map.Entry<String, AlbumDoc> stringAlbumDocEntry : RouteGlobalData.get().mapLocalPicSelect.entrySet()) {
            if (count == 5) {
                break;
            }
            count += 1;
            jsonArray.put(stringAlbumDocEntry.getValue().detailPic.url);
            uid = stringAlbumDocEntry.getValue().uid;
            docIds.add(stringAlbumDocEntry.getKey());
        }
        // 统计删除张数
        AnalyticsUtil.onEventValue(context, "10022", new HashMap(), docIds.size());
        final SdCardDeleteRH rh = new SdCardDeleteRH(context, jsonArray.toString(), uid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // 失败，结束删除进度，还原数据
                DeleteProgressEvent.sendEventContext(context, 1.0);
                isRemove = false;
                lstAlbumDayDisplayData.clear();
                mergeAlbumDayDocList(lstAlbumDocs, 0, true);
                dayListAdapter.notifyDataSetChanged();
                if (mSelectListener != null)
                    mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                if (mPicCountListener != null) {
                    mPicCountListener.onSelect(lstAlbumDocs.size());
                }
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Deleted ids leave the selection, and every doc with a matching docId leaves
                // lstAlbumDocs; the iterator allows removing elements while walking the list.
                for (String docId : docIds) {
                    RouteGlobalData.get().mapLocalPicSelect.remove(docId);
                    for (Iterator<AlbumDoc> iterator = lstAlbumDocs.iterator(); iterator.hasNext(); ) {
                        AlbumDoc doc = iterator.next();
                        if (docId.equals(doc.docId)) {
                            iterator.remove();
                        }
                    }
                }
                if (totalCount != 0) {
                    // Progress is the share already removed, rounded to two places: with 12 total
                    // and 7 left, 1 - 7/12 = 0.4166…, and round(41.66) / 100.0 = 0.42.
                    double progress = (1 - (double) RouteGlobalData.get().mapLocalPicSelect.size() / totalCount);
                    progress = Math.round(progress * 100) / 100.0;
                    DeleteProgressEvent.sendEventContext(context, progress);
                }
                // An empty selection means the last batch is done, so counters, listeners, the
                // folder view and isRemove are all reset.
                if (RouteGlobalData.get().mapLocalPicSelect.size() == 0) {
                    totalCount = 0;
                    notifyRemove();
                    if (onDeleteRefreshListener != null)
                        onDeleteRefreshListener.deleteRefresh();
                    if (onChooseListener != null)
                        onChooseListener.change();
                    isRemove = false;
                    RefreshFolderEvent.sendEvent(context);
                } else {
                    // More remain, so the month data is cleared and the next batch starts from
                    // this callback; only one delete request is ever in flight.
                    clearMonthAlbumData();
                    remove();
                }
            }
        }, SD_TAG, false);

    }
}
