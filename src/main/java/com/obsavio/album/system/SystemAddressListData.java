/*
 * Shows the system album's pictures for one address group, chosen by index, as a day list or a
 * month list. loadData looks up the group's name and runs a background grouping task; that task
 * builds or refreshes the two adapters. Selection state, the address list and the per-name doc
 * groups all live in the shared SystemAlbumGlobalData singleton. A broadcast receiver registered
 * in the constructor reloads the data, and it stays registered until unregisterReceiver is called.
 */
package com.obsavio.album.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.ListData;
import com.obsavio.album.SystemAlbumDayListAdapterV2;
import com.obsavio.album.SystemAlbumDeleteDocTask;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.album.SystemAlbumGroupingTask;
import com.obsavio.album.SystemAlbumMonthListAdapterV2;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系统相册----地址排序
 */

public class SystemAddressListData  extends ListData {
    /**
     * Created on the first successful grouping and reused afterwards; null until then.
     */
    SystemAlbumDayListAdapterV2 dayListAdapterV2;
    /**
     * Rebuilt on every successful grouping.
     */
    SystemAlbumMonthListAdapterV2 monthListAdapterV2;
    /**
     * Index into SystemAlbumGlobalData's lstAddress; every folder lookup in this class uses it.
     */
    int position;

    public SystemAddressListData(AlbumListView listView, Context context, String source, String src, String from_name, String folder_id, PullToRefreshLayout mPullToRefreshLayout) {
        super(listView, context, source, src, from_name, folder_id, mPullToRefreshLayout);
        // folder_id must be a decimal integer string, or parseInt throws NumberFormatException.
        this.position = Integer.parseInt(folder_id);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("act.system.album.addr_sort.refresh");
        context.registerReceiver(receiver, intentFilter);
    }

    //删除接收器
    @Override
    protected void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    @Override
    public void loadData() {
        if (onLoadingListener != null) {
            onLoadingListener.onLoading("start");
        }
        // Reads the name at position, so position must be a valid index into lstAddress.
        folderName = SystemAlbumGlobalData.get().lstAddress.get(position).folderName;
        if (folderListListener != null) {
            folderListListener.addFoldList(SystemAlbumGlobalData.get().lstAddress);
        }
        // The "end" loading signal comes from the grouping task, and only when that task reports
        // success.
        filterDocWithKeyword(folderName);
    }
    /**
     * 按关键字过滤
     */
    public void filterDocWithKeyword(String keyword) {
        // The task runs on the shared thread pool with the keyword as its argument; the callbacks
        // below run after it finishes.
        SystemAlbumGroupingTask task = new SystemAlbumGroupingTask(context, 4,4) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // On failure nothing changes, and the listener never receives "end".
                if (aBoolean) {
                    if (onLoadingListener != null)
                        onLoadingListener.onLoading("end");
                    if (SystemAddressListData.this.dayListAdapterV2 == null) {
                        dayListAdapterV2 = getDayAdapter(lstDayData);
                        // If the month view is active, the new day adapter is kept but not
                        // installed; only the month adapter is shown below.
                        if (dayState)
                            listView.setAdapter(dayListAdapterV2);
                    } else {
                        dayListAdapterV2.resetData(lstDayData);
                        dayListAdapterV2.notifyDataSetChanged();

                    }
                    monthListAdapterV2 = getMonthAdapter(lstMonthData);
                    if (!dayState)
                        listView.setAdapter(monthListAdapterV2);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    //实例化天adapter--增加回调
    private SystemAlbumDayListAdapterV2 getDayAdapter(List<Object> lstData) {
        SystemAlbumDayListAdapterV2 adapter = new SystemAlbumDayListAdapterV2(context, lstData) {
            @Override
            protected void refreshOtherView() {
                notifyUpdateUI();
                if (mSelectListener != null)
                    mSelectListener.onSelect(SystemAlbumGlobalData.get().mapLocalPicSelect.size());
                // Recomputes select-all against the docs of the group at position, after the shown
                // selection count changes.
                List<AlbumDoc> lstCurrDoc = getCurrLstDoc(SystemAlbumGlobalData.get().lstAddress.get(position).folderName);
                checkIsSelectAll(lstCurrDoc);
            }

            @Override
            protected boolean isShowBackupFlag(AlbumDoc doc) {
                // True only while selecting, in DT_ALL_FUNC mode, and when the doc's detail
                // picture url is in mapBackUpList.
                return SystemAlbumGlobalData.get().isSelecting && SystemAlbumGlobalData.get().displayType == SystemAlbumGlobalData.DT_ALL_FUNC
                        && SystemAlbumGlobalData.get().mapBackUpList.containsKey(doc.detailPic.url);
            }

            @Override
            protected void onClickDoc(AlbumDoc doc, int pos) {
                toPictureHDAct(doc);
            }

            @Override
            protected boolean isUploading() {
                // Any display type other than DT_ALL_FUNC counts as uploading.
                return SystemAlbumGlobalData.get().displayType != SystemAlbumGlobalData.DT_ALL_FUNC;
            }

        };
        return adapter;
    }

    //获取月adapter
    private SystemAlbumMonthListAdapterV2 getMonthAdapter(List<Object> lstData) {
        SystemAlbumMonthListAdapterV2 adapter = new SystemAlbumMonthListAdapterV2(context, lstData) {
            @Override
            protected void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
                if (changeDisplayListener != null)
                    changeDisplayListener.change();
                // dayListAdapterV2 is non-null here: a month adapter exists only after a
                // successful grouping, and that grouping created the day adapter first.
                listView.setAdapter(dayListAdapterV2);
                dayState = true;
                // Jumps to the row of the clicked month doc and puts it at the top of the list.
                int pos = dayListAdapterV2.getSelectionFromDocId(doc.id);
                listView.setSelectionFromTop(pos, 0);
                notifyUpdateUI();
            }
        };
        return adapter;
    }

    //接收器:刷新系统相册
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // removeDoc sends this action, so after a delete this instance runs loadData a second
            // time through here.
            if (action.equals("act.system.album.addr_sort.refresh")) {
               loadData();
            }
        }
    };

    @Override
    public void setFolderName(String _folderName) {
        super.setFolderName(_folderName);
        // Only the shown docs change; position stays the same, so getCurrLstDoc calls still use
        // the group at position.
        filterDocWithKeyword(_folderName);//按标签过滤
    }

    @Override
    public void setChooseState(boolean _isSelecting) {
        SystemAlbumGlobalData.get().isSelecting = _isSelecting;
        // Turning selection mode on or off clears every selection in the shared map, not only
        // those in this group.
        SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
        notifyUpdateUI();
    }

    @Override
    public void setDisplayType(boolean _dayState) {
        dayState = _dayState;
        if (dayState)
            listView.setAdapter(dayListAdapterV2);
        else
            listView.setAdapter(monthListAdapterV2);
    }

    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        List<AlbumDoc> lstCurrDoc = getCurrLstDoc(SystemAlbumGlobalData.get().lstAddress.get(position).folderName);
        // Defaults to 0 when no docId matches, so the viewer then opens at the first doc.
        int pos = 0;
        for (int i = 0; i < lstCurrDoc.size(); i++) {
            if (lstCurrDoc.get(i).docId.equals(doc.docId)) {
                pos = i;
                break;
            }
        }
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        // The cache holds the list built by getCurrLstDoc, in group order; the viewer gets 0 as
        // the type argument.
        GlobalXUtil.get().putAlbumDocCache("albumDocList", lstCurrDoc);
        if (mOnPictureClickListener != null)
            mOnPictureClickListener.onClick(pos, false, 0);
        checkIsSelectAll(lstCurrDoc);
    }

    @Override
    public void setSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            List<AlbumDoc> lstCurrDoc = getCurrLstDoc(SystemAlbumGlobalData.get().lstAddress.get(position).folderName);
            for (int i = 0; i < lstCurrDoc.size(); i++) {
                AlbumDoc doc = lstCurrDoc.get(i);
                // Keyed by docId, so docs that are already selected are kept and no doc is added
                // twice.
                if (!SystemAlbumGlobalData.get().mapLocalPicSelect.containsKey(doc.docId))
                    SystemAlbumGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
            }
        } else {
            // Deselecting clears the whole shared map, including selections made outside this
            // group.
            SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
        }
        // Only the day list is refreshed here.
        if (dayListAdapterV2 != null)
            dayListAdapterV2.notifyDataSetChanged();

    }

    private List<AlbumDoc> getCurrLstDoc(String folderName) {
        // The entry for folderName is an array: element 0 is the ordered list of day groups, and
        // element 1 maps each group to its docs.
        Object[] docObj = SystemAlbumGlobalData.get().mapTagDocs.get(folderName);
        List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) docObj[0];
        Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) docObj[1];
        List<AlbumDoc> lstCurrDoc = new ArrayList<>();
        // Joins the docs group by group in key order; for groups [g1, g2] with g1 giving [a, b]
        // and g2 giving [c], the result is [a, b, c].
        for (SystemAlbumGroup group : dayOutLstKey) {
            lstCurrDoc.addAll(dayOutMapDoc.get(group));
        }
        return lstCurrDoc;
    }

    @Override
    public void removeDoc() {
        SystemAlbumDeleteDocTask systemAlbumDeleteDocTask = new SystemAlbumDeleteDocTask(context) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // After the delete, selection mode ends with nothing selected, and this view
                // reloads.
                SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                SystemAlbumGlobalData.get().isSelecting = false;
                loadData();
                if(onChooseListener!=null){
                    onChooseListener.change();
                }
                // Both the time-sorted and the address-sorted views receive a refresh action, so
                // each registered receiver reloads.
                context.sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
                context.sendBroadcast(new Intent("act.system.album.addr_sort.refresh"));
            }
        };
        // execute uses AsyncTask's default serial executor, unlike the grouping task, which runs
        // on the thread pool.
        systemAlbumDeleteDocTask.execute();
    }

    @Override
    public void notifyUpdateUI() {
        // Both adapters are null until the first successful grouping, so each is checked first.
        if (dayListAdapterV2 != null)
            dayListAdapterV2.notifyDataSetChanged();
        if (monthListAdapterV2 != null)
            monthListAdapterV2.notifyDataSetChanged();
    }

    @Override
    public void updateFolderName() {
        if (folderListListener != null) {
            // Gives the listener the whole address list again, so its folder list matches the
            // shared data.
            folderListListener.addFoldList(SystemAlbumGlobalData.get().lstAddress);
        }
    }
}
