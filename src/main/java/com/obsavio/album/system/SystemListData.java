/*
 * Backs a local-album list view with two adapters, one grouped by day and one by month, filled
 * from a device scan and from shared state in SystemAlbumGlobalData. loadData runs a scan task,
 * picks a folder if none is set, and hands it to filterDocWithKeyword, whose grouping task
 * rebuilds the adapters and attaches the one that matches dayState. Selection lives in the global
 * mapLocalPicSelect keyed by docId, so select-all, choose mode, clicks and deletion all use that
 * one map and report its size to mSelectListener. A broadcast receiver registered in the
 * constructor re-runs the load or the selection refresh, and unregisterReceiver must be called to
 * release it.
 */
package com.obsavio.album.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.GroupImage;
import com.obsavio.album.ListData;
import com.obsavio.album.SystemAlbumDayListAdapterV2;
import com.obsavio.album.SystemAlbumDeleteDocTask;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.album.SystemAlbumGroupingTask;
import com.obsavio.album.SystemAlbumMonthListAdapterV2;
import com.obsavio.album.SystemAlbumScanAllTask;
import com.obsavio.backup.SystemFolderBackup;
import com.obsavio.reactevnet.CancelLoadingReactEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemListData extends ListData {
    static final String TAG = SystemListData.class.getSimpleName();
    /**
     * Month tapped in the month view, kept until setDisplayType switches to the day view and
     * scrolls to it, then reset to null.
     */
    AlbumMonthDoc albumMonthDoc;
    /**
     * Captures the list object that the global lstGroup field holds at construction; if that
     * global field is later given a new list, this field still points to the old one.
     */
    List<GroupImage> lstGroups = SystemAlbumGlobalData.get().lstGroup;

    /**
     * Identifier handed to SystemFolderBackup.begin by upload; it stays null until setFid is
     * called.
     */
    String fid;

    // 列表适配器
    SystemAlbumDayListAdapterV2 dayListAdapterV2;
    // 月份适配器
    SystemAlbumMonthListAdapterV2 monthListAdapterV2;

    /**
     * Makes the "start" and "end" loading callbacks fire only around the first load, not around
     * reloads from broadcasts or deletion.
     */
    boolean firstComing = true;

    public SystemListData(AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        super(listView, context, source, type, name, position, pullToRefreshLayout);

        IntentFilter filter = new IntentFilter();
        filter.addAction("act.album.choice.refresh");
        filter.addAction("act.system.album.time_sort.refresh");
        filter.addAction("act.backup.album.refresh");
        // The receiver field initializer runs after super returns and before this constructor
        // body, so receiver is already built when it is registered here.
        context.registerReceiver(receiver, filter);
    }

    @Override
    protected void unregisterReceiver() {
        // Pairs with the registration in the constructor; without this call the context keeps a
        // reference to this object.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void loadData() {
        if (firstComing) {
            if (onLoadingListener != null) {
                onLoadingListener.onLoading("start");
            }
        }
        SystemAlbumScanAllTask task = new SystemAlbumScanAllTask(context) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (firstComing) {
                    if (onLoadingListener != null) {
                        onLoadingListener.onLoading("end");
                    }
                }

                // Cleared only after the end callback above has been checked, so the first load
                // still reports "end".
                firstComing = false;

                if (aBoolean) {
                    if (lstGroup.size() >= 0) {
                        // Keeps a folder chosen earlier and only falls back to the first scanned
                        // group when none is set; with an empty group list folderName stays empty
                        // and is still passed to the filter.
                        if (TextUtils.isEmpty(SystemListData.this.folderName)) {
                            if (lstGroup.size() != 0) {
                                SystemListData.this.folderName = lstGroup.get(0).folderName;
                            }
                        }
                        filterDocWithKeyword(SystemListData.this.folderName);
                    }

                    if (folderListListener != null) {
                        folderListListener.addFoldList(lstGroup);
                    }
                    // Refreshes whatever adapters already exist; the grouping task started above
                    // finishes later and updates them again.
                    notifyUpdateUI();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void filterDocWithKeyword(String keyword) {
        SystemAlbumGroupingTask task = new SystemAlbumGroupingTask(context, 4, 4) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    // The day adapter is built once and later fed new data through resetData, so
                    // the list keeps the same adapter object; it is attached only while the day
                    // view is showing.
                    if (dayListAdapterV2 == null) {
                        dayListAdapterV2 = getDayAdapter(lstDayData);
                        if (dayState) {
                            listView.setAdapter(dayListAdapterV2);
                        }
                    } else {
                        dayListAdapterV2.resetData(lstDayData);
                        dayListAdapterV2.notifyDataSetChanged();
                    }

                    // The month adapter is replaced on every grouping pass and attached only while
                    // the month view is showing.
                    monthListAdapterV2 = getMonthAdapter(lstMonthData);
                    if (!dayState) {
                        listView.setAdapter(monthListAdapterV2);
                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    private void notifyChoice() {
        notifyUpdateUI();

        if (mSelectListener != null) {
            mSelectListener.onSelect(SystemAlbumGlobalData.get().mapLocalPicSelect.size());
        }

        // Recomputes select-all against the flattened document list of the current folder.
        List<AlbumDoc> currLstDoc = getCurrLstDoc(folderName);
        checkIsSelectAll(currLstDoc);
    }

    private SystemAlbumDayListAdapterV2 getDayAdapter(List<Object> lstData) {
        return new SystemAlbumDayListAdapterV2(context, lstData) {
            @Override
            protected void refreshOtherView() {
                // Selection changes made inside a day row are pushed out through the same path as
                // the choice refresh broadcast.
                notifyChoice();
            }

            // The backup flag shows only while selecting, in the all-functions display type, and for a picture
            // whose url is in the backup map.
            @Override
            protected boolean isShowBackupFlag(AlbumDoc albumDoc) {
                // 是否选择状态
                boolean isSelectState = SystemAlbumGlobalData.get().isSelecting;
                // 是否为全部显示类型
                boolean isSelectAllType = SystemAlbumGlobalData.get().displayType == SystemAlbumGlobalData.DT_ALL_FUNC;
                // 已经备份了
                boolean isAlreadyBackUp = SystemAlbumGlobalData.get().mapBackUpList.containsKey(albumDoc.detailPic.url);

                return isSelectState && isSelectAllType && isAlreadyBackUp;
            }

            @Override
            protected void onClickDoc(AlbumDoc doc, int position) {
                toPictureHDAct(doc);
            }

            @Override
            protected boolean isUploading() {
                // Any display type other than DT_ALL_FUNC is treated as uploading.
                boolean isUploading = SystemAlbumGlobalData.get().displayType != SystemAlbumGlobalData.DT_ALL_FUNC;
                return isUploading;
            }
        };
    }

    private SystemAlbumMonthListAdapterV2 getMonthAdapter(List<Object> lstData) {
        return new SystemAlbumMonthListAdapterV2(context, lstData) {
            @Override
            protected void onClickAlbumMonthDoc(AlbumMonthDoc monthDoc) {
                // The listener is told before the month is stored, so albumMonthDoc only holds the
                // new month once change() has returned.
                if (changeDisplayListener != null) {
                    changeDisplayListener.change();
                }
                albumMonthDoc = monthDoc;
            }
        };
    }

    @Override
    public void setFolderName(String folderName) {
        super.setFolderName(folderName);

        // Every folder change starts a new grouping pass, which rebuilds both adapters for that
        // folder.
        filterDocWithKeyword(folderName);
    }

    @Override
    public void setChooseState(boolean state) {
        SystemAlbumGlobalData.get().isSelecting = state;
        // Entering or leaving choose mode always starts from an empty selection, so the listener
        // is told 0.
        SystemAlbumGlobalData.get().mapLocalPicSelect.clear();

        if (mSelectListener != null) {
            mSelectListener.onSelect(SystemAlbumGlobalData.get().mapLocalPicSelect.size());
        }

        notifyUpdateUI();
    }

    @Override
    public void setDisplayType(boolean isDayState) {
        dayState = isDayState;
        if (dayState) {
            if (albumMonthDoc != null) {
                // A stored month means the user tapped it in the month view: the day list jumps to
                // that month's position. This needs a day adapter built by a finished grouping
                // pass.
                listView.setAdapter(dayListAdapterV2);
                // 跳转到指定日期
                int position = dayListAdapterV2.getSelectionFromDocId(albumMonthDoc.id);
                listView.setSelectionFromTop(position, 0);

                notifyUpdateUI();
                // Cleared so that later switches to the day view do not jump to the same month
                // again.
                albumMonthDoc = null;
            } else {
                listView.setAdapter(dayListAdapterV2);
            }
        } else {
            listView.setAdapter(monthListAdapterV2);
        }
    }

    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        // Falls back to 0 when no document matches; for docIds [a, b, c] and a tap on b the loop
        // stops with currPos 1.
        int currPos = 0;
        List<AlbumDoc> currLstDoc = getCurrLstDoc(folderName);
        for (int i = 0; i < currLstDoc.size(); i++) {
            if (currLstDoc.get(i).docId.equals(doc.docId)) {
                currPos = i;
                break;
            }
        }

        // The flattened list is stored under "albumDocList" for the viewer, replacing any list
        // from an earlier tap.
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", currLstDoc);

        if (mOnPictureClickListener != null) {
            // The viewer receives the position, whether this document is already selected, and a
            // constant 0.
            mOnPictureClickListener.onClick(currPos, SystemAlbumGlobalData.get().mapLocalPicSelect.containsKey(doc.docId), 0);
        }

        checkIsSelectAll(currLstDoc);
    }

    @Override
    public void setSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            List<AlbumDoc> currLstDoc = getCurrLstDoc(folderName);
            for (int i = 0; i < currLstDoc.size(); i++) {
                AlbumDoc albumDoc = currLstDoc.get(i);
                // Documents already in the map are skipped, so calling select-all twice leaves
                // each docId in the map once.
                if (!SystemAlbumGlobalData.get().mapLocalPicSelect.containsKey(albumDoc.docId)) {
                    SystemAlbumGlobalData.get().mapLocalPicSelect.put(albumDoc.docId, albumDoc);
                }
            }
        } else {
            // Deselecting clears the whole global map, not only the documents of the current
            // folder.
            SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
        }
        // Only the day adapter is refreshed, so select-all expects the day adapter to have been
        // built already.
        dayListAdapterV2.notifyDataSetChanged();
        if (mSelectListener != null) {
            mSelectListener.onSelect(SystemAlbumGlobalData.get().mapLocalPicSelect.size());
        }
    }

    private List<AlbumDoc> getCurrLstDoc(String tag) {
        // Each tag maps to a two-element array: slot 0 is the ordered list of day groups and slot
        // 1 maps each group to its documents. The tag must have an entry here, because the array
        // is used without a null check.
        Object[] array = SystemAlbumGlobalData.get().mapTagDocs.get(tag);
        List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) array[0];
        Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) array[1];

        List<AlbumDoc> currLstDoc = new ArrayList<>();
        // Flattens the groups in list order; with groups g1 holding 2 documents and g2 holding 3,
        // the result has 5 documents, g1's first.
        for (SystemAlbumGroup systemAlbumGroup : dayOutLstKey) {
            currLstDoc.addAll(dayOutMapDoc.get(systemAlbumGroup));
        }
        return currLstDoc;
    }

    @Override
    public void removeDoc() {
        // The analytics event carries the number of selected pictures as its value.
        AnalyticsUtil.onEventValue(context, "10013", new HashMap(), SystemAlbumGlobalData.get().mapLocalPicSelect.size());

        ShowLoadingReactEvent.sendEventContext(context);
        // The loading indicator shown above is cancelled in onPostExecute whatever the task
        // returns, and choose mode is always left afterwards.
        SystemAlbumDeleteDocTask task = new SystemAlbumDeleteDocTask(context) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                CancelLoadingReactEvent.sendEventContext(SystemListData.this.context);
                SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                SystemAlbumGlobalData.get().isSelecting = false;

                // Reloads from a fresh scan so the deleted pictures leave both the day and month
                // lists.
                loadData();

                if (mSelectListener != null) {
                    mSelectListener.onSelect(SystemAlbumGlobalData.get().mapLocalPicSelect.size());
                }

                if (onChooseListener != null) {
                    onChooseListener.change();
                }
            }
        };
        // Runs on AsyncTask's default executor, while the scan and grouping tasks use
        // THREAD_POOL_EXECUTOR.
        task.execute();
    }

    @Override
    public void notifyUpdateUI() {
        // Either adapter may still be null before the first grouping pass finishes, so each is
        // checked separately.
        if (dayListAdapterV2 != null) {
            dayListAdapterV2.notifyDataSetChanged();
        }
        if (monthListAdapterV2 != null) {
            monthListAdapterV2.notifyDataSetChanged();
        }
    }

    @Override
    public void updateFolderName() {
        if (folderListListener != null) {
            // Publishes the group list captured at construction, not the result of a new scan.
            folderListListener.addFoldList(lstGroups);
        }
    }

    @Override
    public void upload() {
        SystemFolderBackup systemFolderBackup = new SystemFolderBackup(context);

        String IP = GlobalXUtil.get().getConnectIP(context);
        String dsKey = GlobalXUtil.get().getDsKey(context);

        // Backup only starts when both the connection IP and dsKey are non-empty; otherwise
        // nothing is sent and the problem is only logged.
        if (!TextUtils.isEmpty(IP) && !TextUtils.isEmpty(dsKey)) {
            systemFolderBackup.begin(IP, dsKey, fid);
        } else {
            Log.e(getClass().getSimpleName(), "IP or dsKey is null");
        }
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A choice refresh only redraws and recounts the selection, while both other actions
            // trigger a full rescan through loadData.
            if (intent.getAction().equals("act.album.choice.refresh")) {
                notifyChoice();
            } else if (intent.getAction().equals("act.system.album.time_sort.refresh")) {
                loadData();
            } else if (intent.getAction().equals("act.backup.album.refresh")) {
                loadData();
            }
        }
    };
}
