/*
 * Loads the route album's pictures page by page over HTTP and shows them in one list view as
 * either a day view or a month view, each built from a flat display list of group headers followed
 * by fixed-width rows of docs. getDayData and getMonthData send requests with order 0 for pages
 * that extend the list at its end and order 1 for pages that extend it at its start; each reply
 * goes through a merge method that groups docs by date string, edits the display list and reports
 * how far to scroll. Selection lives in the shared RouteGlobalData maps, which the broadcast
 * receiver, the adapters, select-all and deletion all read and change. A separate status request
 * fills picLoadComplete, and only file ids found there get a real image URL while the rest show a
 * placeholder. Deletion sends the selection in batches of at most five and calls itself again
 * until the selection map is empty or a batch fails.
 */
package com.obsavio.album.route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.View;
import android.widget.AbsListView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumCacheDataUtils;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumGroup;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.AlbumMonthGroup;
import com.obsavio.album.ListData;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.DeleteProgressEvent;
import com.obsavio.reactevnet.RefreshDiskEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.requestbuild.RouteDayListRH;
import com.obsavio.requestbuild.RouteDeletePicRH;
import com.obsavio.requestbuild.RouteGetPicStatusRH;
import com.obsavio.requestbuild.RouteMonthListRH;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.LogUtils;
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
import org.json.JSONException;

/**
 * Also serves as the pull-to-refresh listener: pulling down calls onRefresh and pulling up calls
 * onLoadMore, and both branch on dayState to act on the day or the month data.
 */
public class RouteListData extends ListData implements PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = RouteListData.class.getSimpleName();

    /**
     * Request tag given to the download service, so unregisterReceiver can cancel downloads
     * separately from the list requests tagged with TAG.
     */
    public static final String DOWNLOAD_TAG = "download";

    /**
     * Stays true until data comes from the cache or a day request succeeds; while it is true the
     * scroll listener never loads more, setDisplayType returns at once and getDayData shows no
     * dialog.
     */
    protected boolean firstRequest = true;

    /**
     * Created by setReceiver and registered in the constructor; unregisterReceiver takes it off
     * again.
     */
    public BroadcastReceiver receiver;

    /**
     * Selection size when a delete run starts; it is the denominator of the delete progress and
     * goes back to zero once the selection is empty.
     */
    public int totalCount = 0;

    /**
     * Set while a day or month request is in flight and cleared in both callbacks; loadMore and
     * onLoadMore do nothing while it is set, so the same page is not requested twice.
     */
    public boolean loading;
    /**
     * True during a batched delete; loadMore returns at once while it is set.
     */
    public boolean isRemove;

    /**
     * Time of the last doc of the latest order-0 day page, taken before its unfilled last row is
     * held back; load-more starts from it when docs are waiting, so the next page follows on from
     * those docs.
     */
    private int dayDescTime;
    /**
     * isEnd of the latest order-1 and order-0 day replies; onRefresh, onLoadMore and loadMore read
     * them to decide whether another page is wanted.
     */
    protected boolean dayASCEnd;
    protected boolean dayDESCEnd;
    /**
     * Saved first visible position and pixel offset of the day list, written when switching to
     * months and restored when switching back; getDayData also uses it briefly for the rows
     * inserted at the top.
     */
    protected int daySelection;
    protected int dayBaseSelection;
    protected int daySelectionY;
    protected int dayBaseSelectionY;
    /**
     * Every loaded day doc in display order; select-all, the picture viewer, deletion and the
     * count listener read it, and the rows in the day display list hold these same objects.
     */
    public List<AlbumDoc> lstAlbumDocs = new ArrayList<>();
    public List<String> docIds;
    private AlbumGroup albumGroupWait;

    protected boolean monthASCEnd;
    protected boolean monthDESCEnd;
    protected int monthSelection;
    protected int monthBaseSelection;
    protected int monthSelectionY;
    protected int monthBaseSelectionY;
    /**
     * Month docs in display order; its first and last times are the start times for order-1 and
     * order-0 month requests.
     */
    protected List<AlbumMonthDoc> lstAlbumMonthDocs = new ArrayList<>();

    /**
     * Each AlbumGroup header is followed by AlbumDoc[] rows of the adapter's column width, with
     * null in unused cells; the month list uses AlbumMonthGroup and AlbumMonthDoc[] the same way.
     */
    protected List<Object> lstAlbumDayDisplayData = new ArrayList<>(); //显示用
    protected List<Object> lstAlbumMonthDisplayData = new ArrayList<>(); //显示用

    /**
     * Only key 0 is used: it holds the docs of an unfilled last row from an order-0 page that was
     * not the end, and the next order-0 reply puts them in front of its own docs.
     */
    protected Map<Integer, List<AlbumDoc>> mapAlbumDayDocWait = new HashMap<>();
    protected Map<Integer, List<AlbumMonthDoc>> mapAlbumMonthDocWait = new HashMap<>();

    /**
     * Set when a month cell is clicked, so the next switch to days starts at that month;
     * changeDisplayType clears it at the end.
     */
    protected AlbumMonthDoc albumMonthDoc; //从月转到日需要 记录月中的一个所在doc
    public int fileType;

    public RouteDayAdapter dayListAdapter;
    public RouteMonthAdapter monthAdapter;
    /**
     * Set through setFolderName; it keys the cache maps and goes into every day and month request.
     */
    public String uid;

    /**
     * The same map object as RouteGlobalData's picLoadComete, which is cleared on construction;
     * each key and its value are the same file id.
     */
    public Map<String, String> picLoadComplete; //记录已加载完整的图片 fileId


    /**
     * The receiver stays registered until unregisterReceiver runs, and the shared load-complete
     * and selection maps are reset here, so an earlier instance's selection does not carry over.
     */
    public RouteListData(final AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        super(listView, context, source, type, name, position, pullToRefreshLayout);

        // Must come before registerReceiver, which would otherwise get a null receiver.
        setReceiver();

        // Five actions are registered, but onReceive acts only on the choice refresh and the route
        // remove; the other three match no branch and do nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("act.album.choice.refresh");
        intentFilter.addAction("act.route.album.remove");
        intentFilter.addAction("act.sd.album.remove");
        intentFilter.addAction("act.share.album.remove");
        intentFilter.addAction("act.share.album.refresh");
        context.registerReceiver(receiver, intentFilter);

        fileType = 0;
        // albumType is the key into the cache maps read in getDataCache and written in
        // refreshDataCache.
        albumType = 3;

        // Clearing before taking the reference means every thumbnail shows the placeholder until
        // getPicIsComplete adds its file id.
        RouteGlobalData.get().picLoadComete.clear();
        picLoadComplete = RouteGlobalData.get().picLoadComete;

        RouteGlobalData.get().mapLocalPicSelect.clear();
        RouteGlobalData.get().mapSelectTime.clear();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == listView.getHeight()) {
                    }
                    // Because this sits in the else of the first-item test, a list whose first
                    // item is visible never loads more from scrolling; otherwise it loads as soon
                    // as the last item shows, even partly, and loadMore itself also checks loading
                    // and isRemove.
                    if (!loading && !firstRequest) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Both handled actions go through the shared selection map; the receiver reads no extras from
     * the intent.
     */
    public void setReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A choice refresh reports the selection count again and recomputes select-all,
                // which also redraws both adapters; a route remove rebuilds the lists without the
                // selected docs.
                if (intent.getAction().equals("act.album.choice.refresh")) {
                    if (mSelectListener != null) {
                        mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                    }

                    checkIsSelectAll(lstAlbumDocs);
                } else if (intent.getAction().equals("act.route.album.remove")) {
                    notifyRemove();
                }
            }
        };
    }

    /**
     * Cancels both request tags so their callbacks don't run after this; unregistering a receiver
     * that is no longer registered makes the platform throw IllegalArgumentException, so this runs
     * once per registration.
     */
    @Override
    protected void unregisterReceiver() {
        context.unregisterReceiver(receiver);
        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag(DOWNLOAD_TAG);
    }

    /**
     * Builds both adapters and starts on the day adapter; both must exist before any merge or
     * status reply, because those redraw both adapters.
     */
    @Override
    public void loadData() {
        dayListAdapter = getDayAdapter();

        monthAdapter = new RouteMonthAdapter(context, lstAlbumMonthDisplayData) {
            @Override
            protected void onClickAlbumMonthDoc(AlbumMonthDoc albumMonthDoc) {
                // Kept so that the display switch started by the change listener reaches
                // changeDisplayType with this doc and opens the day list at that month.
                RouteListData.this.albumMonthDoc = albumMonthDoc;

                if (changeDisplayListener != null) {
                    changeDisplayListener.change();
                }
            }

            @Override
            protected void displayImage(SimpleDraweeView v, AlbumMonthDoc data) {
                displayImages(v, data, pictureSize);
            }
        };

        listView.setAdapter(dayListAdapter);

        pullToRefreshLayout.setOnRefreshListener(this);

        if (firstRequest) {
            if (onLoadingListener != null) {
                onLoadingListener.onLoading("start");
            }
            // Only the first call loads; later calls just rebuild the adapters over the display
            // lists already held.
            getDataCache();
        }
    }

    @Override
    protected void getDataCache() {
        if (dataCacheRouteMap.containsKey(albumType) && dataCacheRouteMap.get(albumType).containsKey(uid) && dataCacheRouteMap.get(albumType).get(uid).size() != 0) {
            firstRequest = false;
            if (onLoadingListener != null) {
                onLoadingListener.onLoading("end");
            }

            // The status reply comes later and redraws both adapters, turning placeholders into
            // thumbnails for complete pictures.
            getPicIsComplete(dataCacheRouteMap.get(albumType).get(uid), null);

            // endCacheRouteMap is read without a key check, so an end flag is expected for
            // albumType and uid whenever the data entry exists.
            dayDESCEnd = endCacheRouteMap.get(albumType).get(uid);
            // Merging comes before addAll because a merge with isEnd false takes the unfilled last
            // row's docs off the list it is given, so only docs still on screen reach
            // lstAlbumDocs.
            mergeAlbumDayDocList(dataCacheRouteMap.get(albumType).get(uid), 0, endCacheRouteMap.get(albumType).get(uid));
            lstAlbumDocs.addAll(dataCacheRouteMap.get(albumType).get(uid));

            if (mPicCountListener != null) {
                mPicCountListener.onSelect(lstAlbumDocs.size());
            }
        } else {
            changeDisplayType(null);
        }
    }

    @Override
    protected void refreshDataCache(List<AlbumDoc> albumDocs, boolean descEnd) {
        Map<String, Boolean> bMap = new HashMap<>();
        bMap.put(uid, descEnd);
        AlbumCacheDataUtils.get().endRouteMap.put(albumType, bMap);

        Map<String, List<AlbumDoc>> map = new HashMap<>();
        map.put(uid, albumDocs);
        AlbumCacheDataUtils.get().dataRouteMap.put(albumType, map);
    }

    public RouteDayAdapter getDayAdapter() {
        return new RouteDayAdapter(context, lstAlbumDayDisplayData) {
            @Override
            protected void onClickDoc(AlbumDoc albumDoc, int pos) {
                // Opening a picture goes through toPictureHDAct, which passes the whole loaded day
                // list to the viewer.
                toPictureHDAct(albumDoc);
            }

            @Override
            protected void refreshOtherView() {
                if (mSelectListener != null) {
                    mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
                }

                checkIsSelectAll(lstAlbumDocs);
            }

            @Override
            protected String getPath(AlbumDoc doc) {
                return getPaths(doc);
            }

            @Override
            protected void setImg(String path, int degree, SimpleDraweeView sd_pic, String fileId, int iconSize) {
                if (picLoadComplete.containsKey(fileId)) {
                    FrescoUtil.loadUrl(path, degree, sd_pic, pictureHeight, pictureHeight, new BaseControllerListener());
                } else {
                    FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, sd_pic, pictureHeight, pictureHeight, new BaseControllerListener());
                }
            }
        };
    }

    /**
     * The month cell URL joins the connect address with the uid-based MD5 path of the picture URL,
     * picType 1, fileType 0 and the device key; the picture URL is also the key looked up in
     * picLoadComplete.
     */
    public void displayImages(SimpleDraweeView v, AlbumMonthDoc data, Point pictureSize) {
        if (picLoadComplete.containsKey(data.picture.url)) {
            // This local shadows the fileType field, so month thumbnails always ask for fileType
            // 0.
            int fileType = 0;
            String path = GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
                    FileMgr.getUidMD5Path(context, data.uid, data.picture.url), 1, fileType, GlobalXUtil.get().getDsKey(context));

            FrescoUtil.loadUrl(path, data.degree, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
        } else {
            FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
        }
    }

    public String getPaths(AlbumDoc doc) {
        return OPOTools.getImg(context, 1, 0, doc);
    }

    @Override
    protected void checkIsSelectAll(List<AlbumDoc> lstAlbumLocalDoc) {
        if (onSelectAllListener != null) {
            if (RouteGlobalData.get().mapLocalPicSelect.size() != lstAlbumLocalDoc.size()) {
                onSelectAllListener.onSelectAll(false);
            } else {
                onSelectAllListener.onSelectAll(true);
            }
        }

        dayListAdapter.notifyDataSetChanged();
        monthAdapter.notifyDataSetChanged();
    }

    /**
     * One of the two lists may be null: day callers pass null months and month callers pass null
     * days. On success each file id the request object holds goes into picLoadComplete and both
     * adapters redraw; errors are ignored and leave the placeholders.
     */
    public void getPicIsComplete(List<AlbumDoc> lstAlbumDay, List<AlbumMonthDoc> lstAlbumMonth) {
        final RouteGetPicStatusRH rh = new RouteGetPicStatusRH(context, lstAlbumDay, lstAlbumMonth, "", name);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, Response response) {
                for (String fileId : rh.fileIds) {
                    if (!picLoadComplete.containsKey(fileId)) {
                        picLoadComplete.put(fileId, fileId);
                    }
                }

                dayListAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        }, "", false);
    }

    /**
     * order 0 extends the list at its end and order 1 at its start; needMoreData sends the loading
     * event and, after an order-0 page, asks for an order-1 page from the same start time; down
     * and up choose which refresh indicators close on success.
     */
    public void getDayData(final int order, int startTime, boolean needMoreData, final boolean down, final boolean up) {
        loading = true;

        // needDialog is the last sendRequest argument: true only when needMoreData is set and the
        // first request has already been answered.
        boolean needDialog = true;
        if (needMoreData) {
            ShowLoadingReactEvent.sendEventContext(context);
        } else {
            needDialog = false;
        }

        if (firstRequest) {
            needDialog = false;
        }

        final RouteDayListRH rh = new RouteDayListRH(context, startTime, order, fileType, uid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // Clears loading and closes both indicators so the pull layout doesn't stay open;
                // the display lists stay as they were.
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
                // Only a successful day reply ends the first-request state; month replies leave it
                // unchanged.
                firstRequest = false;
                if (onLoadingListener != null) {
                    onLoadingListener.onLoading("end");
                }

                if (rh.albumDocs.size() != 0) {
                    getPicIsComplete(rh.albumDocs, null);
                }

                if (down) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    pullToRefreshLayout.refreshFinish(0);
                }

                // Only the first page from the top, with start time 0 and order 0, goes to the
                // cache, so a later getDataCache shows that page.
                if (startTime == 0 && order == 0) {
                    refreshDataCache(rh.albumDocs, rh.isEnd);
                }

                if (up) {
                    pullToRefreshLayout.refreshFinish(0);
                }

                switch (order) {
                    case 0:
                        dayDESCEnd = rh.isEnd;
                        // Docs held back from the unfilled last row of the previous page go in
                        // front of this page, in their order, so their day group is rebuilt
                        // together with the new docs.
                        if (mapAlbumDayDocWait.containsKey(0)) {
                            rh.albumDocs.addAll(0, mapAlbumDayDocWait.get(0));
                            mapAlbumDayDocWait.remove(0);
                        }

                        mergeAlbumDayDocList(rh.albumDocs, order, rh.isEnd);
                        lstAlbumDocs.addAll(rh.albumDocs);

                        // The follow-up uses needMoreData false, so the chain stops after one
                        // order-1 request; it is skipped when no day docs are loaded.
                        if (needMoreData && lstAlbumDocs.size() != 0) {
                            getDayData(1, startTime, false, false, false);
                        }
                        break;
                    case 1:
                        dayASCEnd = rh.isEnd;

                        // The order-1 page is sorted newest first, the order the list uses, before
                        // merging; Collections.sort is stable, so docs with equal times keep their
                        // order.
                        Collections.sort(rh.albumDocs, new Comparator<AlbumDoc>() {
                            @Override
                            public int compare(AlbumDoc lhs, AlbumDoc rhs) {
                                return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
                            }
                        });

                        // The merge returns how many display items it put at the top, headers
                        // included.
                        daySelection = mergeAlbumDayDocList(rh.albumDocs, order, rh.isEnd);

                        // Inserting from the last doc to the first at index 0 keeps the page's
                        // order in front of the old docs: page [c, b, a] gives [a, old], then [b,
                        // a, old], then [c, b, a, old].
                        for (int i = rh.albumDocs.size() - 1; i >= 0; i--) {
                            lstAlbumDocs.add(0, rh.albumDocs.get(i));
                        }
                        // Scrolling by the number of inserted items keeps the former top item
                        // where it was, using the offset last saved in daySelectionY; the reset to
                        // 0 afterwards matters because changeDisplayType restores only a non-zero
                        // daySelection.
                        if (daySelection != 0) {
                            listView.setSelectionFromTop(daySelection, daySelectionY);
                        }
                        daySelection = 0;
                        break;
                }

                if (mPicCountListener != null) {
                    mPicCountListener.onSelect(lstAlbumDocs.size());
                }
            }
        }, TAG, needDialog);
    }

    /**
     * Month requests use a start and end time pair instead of one start time; the other flags work
     * as in getDayData, except that a month reply never clears firstRequest.
     */
    public void getMonthData(final int order, int startTime, boolean needMoreData, final boolean down, final boolean up) {
        loading = true;

        // 0 and 0 ask from the beginning; with a start time, needMoreData or up take the window
        // from getCurrentMonthTime, otherwise the window from getLastMonthTime.
        int[] times = new int[2];
        if (startTime == 0) {
            times[0] = 0;
            times[1] = 0;
        } else {
            if (!needMoreData) {
                if (up) {
                    times = AppInfoMgr.get().getCurrentMonthTime(startTime);
                } else {
                    times = AppInfoMgr.get().getLastMonthTime(startTime);
                }
            } else {
                times = AppInfoMgr.get().getCurrentMonthTime(startTime);
            }
        }

        // Unlike getDayData, firstRequest plays no part here: needDialog is simply needMoreData.
        boolean needDialog = true;
        if (needMoreData) {
            ShowLoadingReactEvent.sendEventContext(context);
        } else {
            needDialog = false;
        }

        LogUtils.d("what fuck????? === " + needDialog + "    - " + needMoreData);

        final RouteMonthListRH rh = new RouteMonthListRH(context, times[0], times[1], order, fileType, uid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // Unlike the day error path, the loading listener is not told to end here.
                loading = false;
                pullToRefreshLayout.loadmoreFinish(0);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                loading = false;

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
                        monthDESCEnd = rh.isEnd;
                        if (mapAlbumMonthDocWait.containsKey(0)) {
                            // The held-back month docs come before this page, in their stored
                            // order.
                            rh.albumMonthDocs.addAll(0, mapAlbumMonthDocWait.get(0));
                            mapAlbumMonthDocWait.remove(0);
                        }

                        // As with days, merging runs before addAll, although the month merge does
                        // not take docs out of the list it is given.
                        mergeAlbumMonthDocList(order, rh.albumMonthDocs, rh.isEnd);
                        lstAlbumMonthDocs.addAll(rh.albumMonthDocs);

                        if (needMoreData && lstAlbumMonthDocs.size() != 0) {
                            // Follows with an order-1 request from the first loaded month doc's
                            // time; up is true so the refresh indicator closes when it succeeds.
                            getMonthData(1, lstAlbumMonthDocs.get(0).time, false, false, true);
                        }
                        break;
                    case 1:
                        monthASCEnd = rh.isEnd;
                        monthSelection = mergeAlbumMonthDocList(order, rh.albumMonthDocs, rh.isEnd);
                        // Each doc goes to index 0 in page order, so the page ends up reversed in
                        // front of the old docs: [x, y] gives [x, old] and then [y, x, old].
                        for (AlbumMonthDoc albumDoc : rh.albumMonthDocs) {
                            lstAlbumMonthDocs.add(0, albumDoc);
                        }
                        if (monthSelection != 0) {
                            // The row count returned by the merge keeps the former top item on
                            // screen; the offset is always 0 here.
                            listView.setSelectionFromTop(monthSelection, 0);
                        }
                        monthSelection = 0;
                        break;
                }
                if (mPicCountListener != null) {
                    mPicCountListener.onSelect(lstAlbumMonthDocs.size());
                }
            }
        }, TAG, needDialog);
    }

    /**
     * Returns the number of items put at the top for order 1 and 0 for order 0. With an empty
     * lstDoc nothing is grouped and no redraw happens; albumGroupWait is only put back at the top
     * when the list then starts with a row.
     */
    public int mergeAlbumDayDocList(List<AlbumDoc> lstDoc, int order, boolean isEnd) {
        int selection = 0;
        // 日的分组
        List<AlbumGroup> outLstKey = new ArrayList<>();
        Map<AlbumGroup, List<AlbumDoc>> outMapDoc = new HashMap<>();
        albumDayListDivide(outLstKey, outMapDoc, lstDoc, order);
        if (outLstKey.size() > 0 && outMapDoc.size() > 0) {
            if (order == 1) {
                selection = albumDayAscMerge(outLstKey, outMapDoc, lstDoc, isEnd);
            } else {
                albumDayDescMerge(outLstKey, outMapDoc, lstDoc, isEnd);
            }

            dayListAdapter.notifyDataSetChanged();
            // refreshOtherView reports the selection count and recomputes select-all, which also
            // redraws the month adapter.
            dayListAdapter.refreshOtherView();
        } else {
            if (lstAlbumDayDisplayData.size() > 0) {
                if (!(lstAlbumDayDisplayData.get(0) instanceof AlbumGroup)) {
                    if (albumGroupWait != null) {
                        lstAlbumDayDisplayData.add(0, albumGroupWait);
                        albumGroupWait = null;
                    }
                }
            }
        }
        return selection;
    }

    /**
     * Appends groups to the end of the display list. When the first new group is the same day as
     * the last header shown, no header is added: its docs first fill the empty cells of the last
     * row and the rest become new rows. Afterwards, when the page is not the end and the last row
     * has an empty cell, that row's docs are parked in mapAlbumDayDocWait for the next page to
     * rebuild. lstDoc must be non-empty.
     */
    private void albumDayDescMerge(List<AlbumGroup> outLstKey, Map<AlbumGroup, List<AlbumDoc>> mapDoc, List<AlbumDoc> lstDoc, boolean isEnd) {
        //拿到当前所有记录中最后一条的时间，用于请求下一页数据用
        dayDescTime = lstDoc.get(lstDoc.size() - 1).time;

        int column = dayListAdapter.getColumn();

        // Same day is decided by RouteGroup.equals against the last header in the display list.
        AlbumGroup endGroup = getAlbumDayEndKey();
        for (int i = 0; i < outLstKey.size(); i++) {
            RouteGroup albumGroup = (RouteGroup) outLstKey.get(i);
            if (i == 0 && albumGroup.equals(endGroup)) { //如果是第一条 那么要查看当前的列表中的最后一条Key是否也是第一条数据
                // 针对同一个日期 多页请求的情况进行合并
                AlbumDoc[] docRows = new AlbumDoc[column];
                // Walks back from the end: only the last item, if it is a row, is copied into
                // docRows and its null cells filled from the front of the new docs, which takes
                // them out of mapDoc; at the nearest header the count grows by the docs left. With
                // 4 columns, a last row holding 2 docs and 5 new docs of the same day: 2 fill the
                // row, the count grows by 3, and 3 docs make one new row.
                for (int j = lstAlbumDayDisplayData.size() - 1; j >= 0; j--) {
                    if (lstAlbumDayDisplayData.get(j) instanceof RouteGroup) {
                        RouteGroup group = (RouteGroup) lstAlbumDayDisplayData.get(j);
                        int count = group.count;
                        group.count = count + mapDoc.get(albumGroup).size();
                        break;
                    } else {
                        if (j == lstAlbumDayDisplayData.size() - 1) {
                            // 不是Key，要检查是否是doc数组，而doc数组里是否有空位
                            if (lstAlbumDayDisplayData.get(j) instanceof AlbumDoc[]) {
                                AlbumDoc[] docRow = (AlbumDoc[]) lstAlbumDayDisplayData.get(j);
                                for (int k = 0; k < docRow.length; k++) {
                                    docRows[k] = docRow[k];
                                }

                                for (int k = 0; k < docRows.length; k++) {
                                    if (docRows[k] == null && mapDoc.get(albumGroup).size() > 0) {
                                        docRows[k] = mapDoc.get(albumGroup).get(0);
                                        mapDoc.get(albumGroup).remove(0);
                                    }
                                }
                            }
                        }
                    }
                }

                // Rows that are not copied never change, so only the last item needs replacing
                // with the filled copy.
                if (lstAlbumDayDisplayData.size() > 0) {
                    // 如果显示的最后一项是doc数组，那么用补齐后的行替换
                    if (lstAlbumDayDisplayData.get(lstAlbumDayDisplayData.size() - 1) instanceof AlbumDoc[]) {
                        lstAlbumDayDisplayData.remove(lstAlbumDayDisplayData.size() - 1);
                        lstAlbumDayDisplayData.add(docRows);
                    }
                }
            } else {
                lstAlbumDayDisplayData.add(albumGroup);
            }

            // Builds ceil(size / column) rows filled front to back: 9 docs with 4 columns give 3
            // rows, the last holding one doc and three nulls.
            int size = mapDoc.get(albumGroup).size();
            albumGroup.count = size;
            int totalRow = (int) Math.ceil(size / (float) column);
            for (int h = 0; h < totalRow; h++) {
                AlbumDoc[] docRow = new AlbumDoc[column];
                for (int l = 0; l < column; l++) {
                    int index = column * h + l;
                    AlbumDoc doc = null;
                    if (index < size) {
                        doc = mapDoc.get(albumGroup).get(index);
                    }
                    if (doc != null) {
                        // The key is the group's final time for the current year; matching docs
                        // also go into shareLocalPicSelect, so both selection maps grow as pages
                        // arrive.
                        if (RouteGlobalData.get().mapSelectTime.containsKey(albumGroup.getFinalTime(context, OPOTools.getCurrYear()))) {
                            RouteGlobalData.get().mapLocalPicSelect.put(doc.docId, doc); //如果已经拿到新的数据，还是在选择状态时，直接进入选择列表中
                            RouteGlobalData.get().shareLocalPicSelect.put(doc.docId, doc);
                        }
                    }
                    docRow[l] = doc;
                }
                lstAlbumDayDisplayData.add(docRow);
            }
        }

        // 判断是否是已到数据列表尾部
        int size = lstAlbumDayDisplayData.size();
        // Assumes the list ends with a row and reads its cell at index 3; a null there marks an
        // unfilled last row.
        AlbumDoc[] lastRowDoc = (AlbumDoc[]) lstAlbumDayDisplayData.get(size - 1);
        if (lastRowDoc[3] == null) {
            if (!isEnd) { // 如果不是最后页，去掉未填满的最后一行，留到下一页合并
                // 去掉最后一行
                lstAlbumDayDisplayData.remove(size - 1);
                // After the removal, index size - 2 holds the item that came before that row. If
                // it is not a header, the nearest header's count drops by the row's docs; if it
                // is, the row was the group's only row and the header is removed too.
                if (!(lstAlbumDayDisplayData.get(size - 2) instanceof RouteGroup)) {
                    // 减少Group Count
                    for (int i = lstAlbumDayDisplayData.size() - 1; i >= 0; i--) {
                        if (lstAlbumDayDisplayData.get(i) instanceof RouteGroup) {
                            RouteGroup lastGroup = (RouteGroup) lstAlbumDayDisplayData.get(i);
                            for (AlbumDoc albumDoc : lastRowDoc) {
                                if (albumDoc != null) {
                                    lastGroup.count--;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    lstAlbumDayDisplayData.remove(size - 2);
                }

                List<AlbumDoc> docs = new ArrayList<>();
                for (AlbumDoc albumDoc : lastRowDoc) { //将最后一行拿下来，主要用于在同一天的情况下重新请求合并Group
                    if (albumDoc != null) {
                        docs.add(albumDoc);
                        // Each parked doc also comes off the end of lstDoc, so callers add only
                        // docs still on screen to lstAlbumDocs; this relies on the row's docs
                        // being the last entries of lstDoc.
                        lstDoc.remove(lstDoc.size() - 1);
                    }
                }
                mapAlbumDayDocWait.put(0, docs);
            }
        }
    }

    /**
     * Walks the groups and their rows backwards and inserts each at index 0, which leaves them in
     * forward order at the top. Every new group gets its own header, even one on the same day as
     * the current first header. Returns the items added, headers included.
     */
    private int albumDayAscMerge(List<AlbumGroup> outLstKey, Map<AlbumGroup, List<AlbumDoc>> mapDoc, List<AlbumDoc> lstDoc, boolean isEnd) {
        int column = dayListAdapter.getColumn();

        int befSize = lstAlbumDayDisplayData.size();
        for (int i = outLstKey.size() - 1; i >= 0; i--) { //正序加载 倒序添加 合并处理
            RouteGroup group = (RouteGroup) outLstKey.get(i);

            int size = mapDoc.get(group).size();
            group.count = size;
            // Rows are filled from the front, so a short row is the group's last: 5 docs with 4
            // columns insert row [d4, null, null, null] and then row [d0..d3] before it, then the
            // header.
            int totalRow = (int) Math.ceil(size / (float) column);
            for (int h = totalRow - 1; h >= 0; h--) {
                AlbumDoc[] docRow = new AlbumDoc[column];
                for (int l = 0; l < column; l++) {
                    int index = column * h + l;
                    AlbumDoc doc = null;
                    if (index < size) {
                        doc = mapDoc.get(group).get(index);
                    }
                    docRow[l] = doc;
                }
                lstAlbumDayDisplayData.add(0, docRow);
            }
            lstAlbumDayDisplayData.add(0, group);
        }
        return lstAlbumDayDisplayData.size() - befSize;
    }

    /**
     * Groups runs of docs that share a yyyy-MM-dd string; only the last group is compared, so a
     * date that returns after another day starts a new group. Group indexes count on from the
     * nearest header: upward from the end header for order 0 and downward from the start header
     * for order 1.
     */
    protected void albumDayListDivide(List<AlbumGroup> outListKey, Map<AlbumGroup, List<AlbumDoc>> outMapDoc, List<AlbumDoc> lstDoc, int order) {
        outListKey.clear();
        outMapDoc.clear();
        AlbumDoc doc;

        int startIdx = getStartKeyIndex(order);

        for (int i = 0; i < lstDoc.size(); i++) {
            doc = lstDoc.get(i);
            RouteGroup group = new RouteGroup();
            group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");
            int index;
            int size = outListKey.size();
            if (order == 1) {
                index = startIdx - size; //index: 2 1 0
                group.index = index + 1; //index:3 2 1
            } else {
                index = startIdx + size; //index: 2 3 4 5
                group.index = index - 1; //index: 1 2 3 4
            }
            if (size > 0 && group.equals(outListKey.get(size - 1)) && outMapDoc.containsKey(group)) {
                outMapDoc.get(group).add(doc);
            } else {
                // For order 0 the first new group gets the end header's own index (start + 0), so
                // a group for that same day lines up with it; later groups get start + 1, start +
                // 2 and so on.
                group.index = index;
                outListKey.add(group);
                outMapDoc.put(group, new ArrayList<AlbumDoc>());
                outMapDoc.get(group).add(doc);
            }
        }
    }

    /**
     * Returns 0 when the display list has no header yet, so the first groups are numbered from 0.
     */
    private int getStartKeyIndex(int order) {
        int startIdx = 0;
        if (order == 1) {
            AlbumGroup group = getAlbumDayStartKey();
            if (group != null) {
                startIdx = group.index;
            }
        } else {
            AlbumGroup group = getAlbumDayEndKey();
            if (group != null) {
                startIdx = group.index;
            }
        }
        return startIdx;
    }

    /**
     * The start search matches any AlbumGroup, while the end search below matches only RouteGroup.
     */
    protected AlbumGroup getAlbumDayStartKey() {
        AlbumGroup group = null;
        for (int i = 0; i < lstAlbumDayDisplayData.size(); i++) {
            Object item = lstAlbumDayDisplayData.get(i);
            if (item instanceof AlbumGroup) {
                group = (AlbumGroup) item;
                break;
            }
        }
        return group;
    }

    protected AlbumGroup getAlbumDayEndKey() {
        AlbumGroup group = null;
        for (int i = lstAlbumDayDisplayData.size() - 1; i >= 0; i--) {
            Object item = lstAlbumDayDisplayData.get(i);
            if (item instanceof RouteGroup) {
                group = (RouteGroup) item;
                break;
            }
        }
        return group;
    }

    /**
     * Months are grouped by map lookup, so docs of one month land in one group even when they are
     * not next to each other; groups keep first-seen order. Returns the items put at the top for
     * order 1, otherwise 0, and skips the redraw when lstDoc is empty.
     */
    protected int mergeAlbumMonthDocList(int order, List<AlbumMonthDoc> lstDoc, boolean isEnd) {
        int scrollIndex = 0;
        List<AlbumMonthGroup> outLstKey = new ArrayList<>();
        Map<AlbumMonthGroup, List<AlbumMonthDoc>> outMapDoc = new HashMap<>();

        // 扫描分组
        for (int i = 0; i < lstDoc.size(); i++) {
            AlbumMonthDoc doc = lstDoc.get(i);
            AlbumMonthGroup group = new AlbumMonthGroup();
            group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM");
            if (!outMapDoc.containsKey(group)) {
                outLstKey.add(group);
                outMapDoc.put(group, new ArrayList<AlbumMonthDoc>());
            }
            outMapDoc.get(group).add(doc);
        }

        if (outLstKey.size() > 0 && outMapDoc.size() > 0) {
            if (order == 1) {
                scrollIndex = albumMonthAscMerge(outLstKey, outMapDoc, lstDoc, isEnd);
            } else {
                albumMonthDescMerge(outLstKey, outMapDoc, lstDoc, isEnd);
            }

            monthAdapter.notifyDataSetChanged();
        }
        return scrollIndex;
    }

    /**
     * Each group's header and rows form one block that is inserted at index 0, so groups end up at
     * the top in reverse page order. Docs are taken from the end of the group's list: 5 docs with
     * 4 columns give rows [d4, d3, d2, d1] and [d0, null, null, null].
     */
    private int albumMonthAscMerge(List<AlbumMonthGroup> outLstKey, Map<AlbumMonthGroup, List<AlbumMonthDoc>> mapDoc, List<AlbumMonthDoc> lstDoc, boolean isEnd) {
        int scrollIndex = 0;

        int column = monthAdapter.getColumn();

        for (int i = 0; i < outLstKey.size(); i++) {
            List<Object> currentData = new ArrayList<>();

            AlbumMonthGroup group = outLstKey.get(i);
            scrollIndex++;
            currentData.add(group);

            int size = mapDoc.get(group).size();
            // 行数
            int totalRow = (int) Math.ceil(size / (float) column);
            // Counts down the docs still to place; the inner loop stops at zero, which leaves the
            // rest of the final row null.
            int currentLength = size;
            for (int h = totalRow - 1; h >= 0; h--) {
                AlbumMonthDoc[] docRow = new AlbumMonthDoc[column];
                for (int l = 0; l < column; l++) {
                    if (currentLength <= 0) {
                        break;
                    }
                    currentLength--;
                    docRow[l] = mapDoc.get(group).get(currentLength);
                }
                currentData.add(docRow);
                scrollIndex++;
            }

            //正序加载的数据插入顶部
            lstAlbumMonthDisplayData.addAll(0, currentData);
        }
        return scrollIndex;
    }

    /**
     * Rows are built front to back, each group's docs starting in a new row, so when the first
     * group continues the last month shown, its docs follow the existing rows without filling that
     * month's last row.
     */
    private void albumMonthDescMerge(List<AlbumMonthGroup> outLstKey, Map<AlbumMonthGroup, List<AlbumMonthDoc>> mapDoc, List<AlbumMonthDoc> lstDoc, boolean isEnd) {
        int column = monthAdapter.getColumn();

        AlbumMonthGroup endGroup = getAlbumMonthEndKey();
        for (int i = 0; i < outLstKey.size(); i++) {
            AlbumMonthGroup group = outLstKey.get(i);
            if (i == 0 && group.equals(endGroup)) { //当前组的最后一项年月和新来的数组中的第一项年月相同，新来的数据直接拼接到老数据后面
            } else {
                lstAlbumMonthDisplayData.add(group);
            }
            //添加数据信息
            int size = mapDoc.get(group).size();
            // 行数
            int totalRow = (int) Math.ceil(size / (float) column);
            for (int h = 0; h < totalRow; h++) {
                AlbumMonthDoc[] docRow = new AlbumMonthDoc[column];
                for (int l = 0; l < column; l++) {
                    int index = column * h + l;
                    AlbumMonthDoc doc = null;
                    if (index < size) {
                        doc = mapDoc.get(group).get(index);
                    }
                    docRow[l] = doc;
                }
                lstAlbumMonthDisplayData.add(docRow);
            }
        }
    }

    /**
     * Searches from the end for the nearest month header, or null when the list has none.
     */
    private AlbumMonthGroup getAlbumMonthEndKey() {
        AlbumMonthGroup group = null;
        for (int i = lstAlbumMonthDisplayData.size() - 1; i >= 0; i--) {
            Object item = lstAlbumMonthDisplayData.get(i);
            if (item instanceof AlbumMonthGroup) {
                group = (AlbumMonthGroup) item;
                break;
            }
        }
        return group;
    }

    @Override
    public void setChooseState(boolean isSelect) {
        RouteGlobalData.get().isSelecting = isSelect;
        RouteGlobalData.get().mapLocalPicSelect.clear();
        RouteGlobalData.get().mapSelectTime.clear();

        if (mSelectListener != null) {
            mSelectListener.onSelect(0);
        }
        dayListAdapter.setSelecting(isSelect);
    }

    @Override
    public void setDisplayType(boolean dayState) {
        if (firstRequest) {
            return;
        }
        this.dayState = dayState;
        if (albumMonthDoc != null) {
            changeDisplayType(albumMonthDoc);
        } else {
            changeDisplayType(null);
        }
    }

    /**
     * 切换视图的显示
     *
     * @param albumMonthDoc
     */
    protected void changeDisplayType(AlbumMonthDoc albumMonthDoc) {

        // The first visible child's tag under R.id.adapter_data is the display item at the top; it
        // becomes an anchor doc for loading the other view.
        View v = listView.getChildAt(0);
        Object object = null;
        if (v != null) {
            object = v.getTag(R.id.adapter_data);
        }

        AlbumMonthDoc albumMonthDoc_ = albumMonthDoc;
        AlbumDoc albumDoc = null;

        // Only used when no month doc was passed in. From a month row the backward loop ends on
        // the first non-null cell, from a day row the forward loop ends on the last non-null cell,
        // and from a header the first doc with that date string is looked up.
        if (object != null && albumMonthDoc == null) {
            if (object instanceof AlbumMonthDoc[]) {
                AlbumMonthDoc[] albumMonthDocs = (AlbumMonthDoc[]) object;
                for (int i = albumMonthDocs.length - 1; i >= 0; i--) {
                    if (albumMonthDocs[i] != null) {
                        albumMonthDoc_ = albumMonthDocs[i];
                    }
                }
            } else if (object instanceof AlbumMonthGroup) {
                AlbumMonthGroup albumMonthGroup = (AlbumMonthGroup) object;
                albumMonthDoc_ = dealMonthGroupToDay(albumMonthGroup);
            } else if (object instanceof AlbumDoc[]) {
                AlbumDoc[] albumDocs = (AlbumDoc[]) object;
                for (int i = 0; i < albumDocs.length; i++) {
                    if (albumDocs[i] != null) {
                        albumDoc = albumDocs[i];
                    }
                }
            } else if (object instanceof AlbumGroup) {
                AlbumGroup albumGroup = (AlbumGroup) object;
                albumDoc = dealDayGroupToMonth(albumGroup);
            }
        }

        // Switching to days saves the month position, then either reloads days around the anchor
        // month doc or restores the saved day position and loads only if no day docs exist.
        if (dayState) {
            monthSelection = listView.getFirstVisiblePosition();
            monthSelectionY = v == null ? 0 : v.getTop();
            monthBaseSelection = monthSelection;
            monthBaseSelectionY = monthSelectionY;

            listView.setAdapter(dayListAdapter);
            if (albumMonthDoc_ != null) {
                clearDayAlbumData();
                if (listView.getFirstVisiblePosition() == 0 && albumMonthDoc_ == null) {
                    getDayData(0, 0, false, false, false);
                } else {
                    // Starts one above the anchor's time with needMoreData, so the order-1 page
                    // above is fetched after this one.
                    getDayData(0, albumMonthDoc_.time + 1, true, false, false);
                }
            } else {
                // Position 0 counts as nothing saved and is not restored.
                if (daySelection != 0) {
                    listView.setSelectionFromTop(daySelection, daySelectionY);
                }
                if (lstAlbumDocs.size() == 0) {
                    clearDayAlbumData();
                    getDayData(0, 0, false, false, false);
                }
            }
        } else {
            // Switching to months mirrors the day branch, with the day position saved first.
            daySelection = listView.getFirstVisiblePosition();
            daySelectionY = v == null ? 0 : v.getTop();
            dayBaseSelection = daySelection;
            dayBaseSelectionY = daySelectionY;

            listView.setAdapter(monthAdapter);
            if (albumDoc != null) {
                clearMonthAlbumData();
                // When the list sits at the top, months load from the beginning instead of around
                // the anchor.
                if (listView.getFirstVisiblePosition() == 0) {
                    getMonthData(0, 0, false, false, false);
                } else {
                    getMonthData(0, albumDoc.time, true, false, false);
                }
            } else {
                if (monthSelection != 0) {
                    listView.setSelectionFromTop(monthSelection, monthSelectionY);
                }
                if (lstAlbumMonthDocs.size() == 0) {
                    clearMonthAlbumData();
                    getMonthData(0, 0, false, false, false);
                }
            }
        }
        // Cleared so that the next switch anchors on the item visible at that time.
        this.albumMonthDoc = null;
    }

    /**
     * Returns the first month doc in display order whose yyyy-MM string equals the header's time,
     * or null when none is loaded.
     */
    private AlbumMonthDoc dealMonthGroupToDay(AlbumMonthGroup albumMonthGroup) {
        AlbumMonthDoc albumMonthDoc_ = null;
        for (int i = 0; i < lstAlbumMonthDisplayData.size(); i++) {
            Object item = lstAlbumMonthDisplayData.get(i);
            if (item instanceof AlbumMonthDoc[]) {
                item = (AlbumMonthDoc[]) item;
                AlbumMonthDoc[] docRow = (AlbumMonthDoc[]) item;
                for (int j = 0; j < docRow.length; j++) {
                    if (docRow[j] != null && albumMonthGroup.time.equals(OPOTools.convertTimeStamp2TimeStr(docRow[j].time, "yyyy-MM"))) {
                        albumMonthDoc_ = docRow[j];
                        break;
                    }
                }
                if (albumMonthDoc_ != null) {
                    break;
                }
            }
        }
        return albumMonthDoc_;
    }

    /**
     * Returns the first day doc in display order whose yyyy-MM-dd string equals the header's time,
     * or null.
     */
    private AlbumDoc dealDayGroupToMonth(AlbumGroup albumGroup) {
        AlbumDoc albumDoc = null;
        for (int i = 0; i < lstAlbumDayDisplayData.size(); i++) {
            Object item = lstAlbumDayDisplayData.get(i);
            if (item instanceof AlbumDoc[]) {
                item = (AlbumDoc[]) item;
                AlbumDoc[] docRow = (AlbumDoc[]) item;
                for (int j = 0; j < docRow.length; j++) {
                    if (docRow[j] != null && albumGroup.time.equals(OPOTools.convertTimeStamp2TimeStr(docRow[j].time, "yyyy-MM-dd"))) {
                        albumDoc = docRow[j];
                        break;
                    }
                }
                if (albumDoc != null) {
                    break;
                }
            }
        }
        return albumDoc;
    }

    /**
     * Resets the end flags and parked docs as well as both lists, so the next order-0 page starts
     * a fresh layout; redrawing the adapter is left to the caller.
     */
    public void clearDayAlbumData() {
        dayASCEnd = false;
        dayDESCEnd = false;
        mapAlbumDayDocWait.clear();
        lstAlbumDocs.clear();
        lstAlbumDayDisplayData.clear();
    }

    public void clearMonthAlbumData() {
        monthASCEnd = false;
        monthDESCEnd = false;
        mapAlbumMonthDocWait.clear();
        lstAlbumMonthDocs.clear();
        lstAlbumMonthDisplayData.clear();
    }

    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());

        int clickPos = -1;
        for (int i = 0; i < lstAlbumDocs.size(); i++) {
            AlbumDoc albumDoc = lstAlbumDocs.get(i);
            if (clickPos == -1) {
                if (albumDoc.docId.equals(doc.docId)) {
                    clickPos = i;
                }
            }
            GlobalXUtil.get().getAlbumDocCache("albumDocList").add(albumDoc);
        }

        if (mOnPictureClickListener != null) {
            mOnPictureClickListener.onClick(clickPos, false, 3);
        }
    }

    @Override
    public void setSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            for (int i = 0; i < lstAlbumDocs.size(); i++) {
                AlbumDoc albumDoc = lstAlbumDocs.get(i);
                if (!RouteGlobalData.get().mapLocalPicSelect.containsKey(albumDoc.docId)) {
                    RouteGlobalData.get().mapLocalPicSelect.put(albumDoc.docId, albumDoc);
                }
            }
            for (Object o : lstAlbumDayDisplayData) {
                if (o instanceof RouteGroup) {
                    RouteGroup group = (RouteGroup) o;
                    String time = group.getFinalTime(context, OPOTools.getCurrYear());
                    RouteGlobalData.get().mapSelectTime.put(time, time);
                }
            }
        } else {
            RouteGlobalData.get().mapLocalPicSelect.clear();
            RouteGlobalData.get().mapSelectTime.clear();
        }

        dayListAdapter.notifyDataSetChanged();
        if (mSelectListener != null) {
            mSelectListener.onSelect(RouteGlobalData.get().mapLocalPicSelect.size());
        }
    }

    @Override
    public void removeDoc() {
        totalCount = RouteGlobalData.get().mapLocalPicSelect.size();
        if (totalCount != 0) {
            DeleteProgressEvent.sendEventContext(context, 0.0);
            remove();
        }
    }

    /**
     * Takes at most five entries in the selection map's iteration order; the server gets their
     * detail picture URLs as a JSON array, and docIds keeps their keys for the local removal.
     */
    public void remove() {
        isRemove = true;
        int count = 0;
        final List<String> docIds = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, AlbumDoc> stringAlbumDocEntry : RouteGlobalData.get().mapLocalPicSelect.entrySet()) {
            if (count == 5) {
                break;
            }
            count++;
            jsonArray.put(stringAlbumDocEntry.getValue().detailPic.url);
            docIds.add(stringAlbumDocEntry.getKey());
        }

        // The batch size is sent as the event's value.
        AnalyticsUtil.onEventValue(context, "10022", new HashMap<>(), docIds.size());

        RouteDeletePicRH rh = new RouteDeletePicRH(context, jsonArray.toString());
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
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
            }

            @Override
            public void onSuccess(Call call, Response response) {

                // The deleted URLs are also dropped from the local backup records for the current
                // user and device; a bad array entry is logged and skipped.
                BackupDocDataHandler handler = new BackupDocDataHandler(context);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String fileId = jsonArray.getString(i);
                        handler.deleteByUserIdAndDeviceIdAndFileId(GlobalXUtil.get().getUserId(context), GlobalXUtil.get().getDsMacId(context), fileId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.close();

                // Every loaded doc carrying a deleted docId is taken out, along with its selection
                // entry.
                for (String docId : docIds) {
                    RouteGlobalData.get().mapLocalPicSelect.remove(docId);
                    for (Iterator<AlbumDoc> iterator = lstAlbumDocs.iterator(); iterator.hasNext(); /**/) {
                        AlbumDoc doc = iterator.next();
                        if (docId.equals(doc.docId)) {
                            iterator.remove();
                        }
                    }
                }

                if (totalCount != 0) {
                    // Progress is the share deleted so far, rounded to two places: 12 selected at
                    // the start and 7 left give 1 - 7/12 = 0.4167, which rounds to 0.42.
                    double progress = 1.0 - (double) RouteGlobalData.get().mapLocalPicSelect.size() / totalCount;
                    progress = Math.round(progress * 100) / 100.0;
                    DeleteProgressEvent.sendEventContext(context, progress);
                }

                // Each successful batch removes its ids from the selection map, so the recursion
                // ends when the map is empty or a request fails; on the empty map notifyRemove
                // rebuilds the lists and the listeners and disk refresh event fire.
                if (RouteGlobalData.get().mapLocalPicSelect.size() == 0) {
                    isRemove = false;
                    totalCount = 0;
                    notifyRemove();

                    if (onDeleteRefreshListener != null) {
                        onDeleteRefreshListener.deleteRefresh();
                    }

                    if (onChooseListener != null) {
                        onChooseListener.change();
                    }

                    RefreshDiskEvent.sendEvent(context);
                } else {
                    // The month data is cleared before each further batch, so the month view
                    // reloads from scratch when shown next.
                    clearMonthAlbumData();
                    remove();
                }
            }
        }, TAG, false);
    }

    @Override
    public void notifyUpdateUI() {
    }

    @Override
    public void updateFolderName() {
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (dayState) {
            if (!dayASCEnd) {
                getDayData(1, lstAlbumDocs.size() == 0 ? 0 : lstAlbumDocs.get(0).time, false, false, true);
            } else {
                if (RouteGlobalData.get().isSelecting) {
                    pullToRefreshLayout.refreshFinish(0);
                } else {
                    clearDayAlbumData();
                    dayListAdapter.notifyDataSetChanged();

                    // down is true here so both indicators close when the reload arrives.
                    getDayData(0, 0, false, true, false);
                }
            }
        } else {
            if (!monthASCEnd) {
                getMonthData(1, lstAlbumMonthDocs.size() == 0 ? 0 : lstAlbumMonthDocs.get(0).time, false, false, true);
            } else {
                if (RouteGlobalData.get().isSelecting) {
                    pullToRefreshLayout.refreshFinish(0);
                } else {
                    clearMonthAlbumData();
                    monthAdapter.notifyDataSetChanged();

                    getMonthData(0, 0, false, true, false);
                }
            }
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        LogUtils.d("loading == " + loading);
        if (!loading) {
            if (dayState) {
                if (!dayDESCEnd) {
                    if (mapAlbumDayDocWait.containsKey(0)) {
                        getDayData(0, dayDescTime, false, true, false);
                    } else {
                        getDayData(0, lstAlbumDocs.size() == 0 ? 0 : lstAlbumDocs.get(lstAlbumDocs.size() - 1).time, false, true, false);
                    }
                } else {
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            } else {
                if (!monthDESCEnd) {
                    getMonthData(0, lstAlbumMonthDocs.size() == 0 ? 0 : lstAlbumMonthDocs.get(lstAlbumMonthDocs.size() - 1).time, false, true, false);
                } else {
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }
        }
    }

    /**
     * Same requests as onLoadMore, but also skipped during deletion, and at the end nothing is
     * done to the indicator.
     */
    public void loadMore() {
        if (isRemove) {
            return;
        }

        if (!loading) {
            if (dayState) {
                if (!dayDESCEnd) {
                    if (mapAlbumDayDocWait.containsKey(0)) {
                        getDayData(0, dayDescTime, false, true, false);
                    } else {
                        getDayData(0, lstAlbumDocs.size() == 0 ? 0 : lstAlbumDocs.get(lstAlbumDocs.size() - 1).time, false, true, false);
                    }
                }
            } else {
                if (!monthDESCEnd) {
                    getMonthData(0, lstAlbumMonthDocs.size() == 0 ? 0 : lstAlbumMonthDocs.get(lstAlbumMonthDocs.size() - 1).time, false, true, false);
                }
            }
        }
    }

    @Override
    protected void downLoad() {
        new RouteDownLoadService(context, false, FileMgr.getPictureDownPath(), "", uid, DOWNLOAD_TAG) {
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
    public void setFolderName(String folderName) {
        uid = folderName;
    }

    @Override
    protected void changeUser() {
        setDisplayType(true);
    }

    /**
     * Drops every selected doc from lstAlbumDocs, clears the selection, rebuilds the day display
     * from the remaining docs with isEnd true so no row is parked, and clears the month data so it
     * reloads when next shown.
     */
    protected void notifyRemove() {
        clearMonthAlbumData();
        lstAlbumDayDisplayData.clear();
        for (String s : RouteGlobalData.get().mapLocalPicSelect.keySet()) {
            for (Iterator<AlbumDoc> iterator = lstAlbumDocs.iterator(); iterator.hasNext(); /**/) {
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

        // With nothing left, the parked docs are dropped and the first page is requested again;
        // otherwise AlbumCacheDataUtils refreshes the route day data.
        if (lstAlbumDocs.size() == 0) {
            ShowLoadingReactEvent.sendEventContext(context);
            mapAlbumDayDocWait.clear();
            getDayData(0, 0, false, true, false);
        } else {
            AlbumCacheDataUtils.get().getRouteDayData(context, uid, albumType, fileType);
        }
    }

    @Override
    public void upload() {
        super.upload();
    }
}
