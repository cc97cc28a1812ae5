/*
 * Shows backed-up photos as a day grid and a month grid inside an album list view. A background
 * task reads every row of the backup table through a cursor and matches each row to a doc from the
 * cached "all" album. It groups the matches by day and by month and splits each group into rows as
 * wide as the adapter's column count. onPostExecute then copies these into the lists the adapters
 * hold. Selection lives in the shared BackUpGlobalData map, which choose mode, select-all, delete
 * and reloads all rewrite. Broadcasts and the delete dialog start reloads.
 */
package com.obsavio.album.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.AlbumMonthGroup;
import com.obsavio.album.ListData;
import com.obsavio.album.SystemAlbumDeleteDocTask;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.reactevnet.CancelLoadingReactEvent;
import com.obsavio.reactevnet.SendBackUpCountEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.ui.dialog.OPOConfirmDialog;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackUpListData extends ListData {
  /**
   * Mixes SystemAlbumGroup headers with AlbumDoc[] rows; the day adapter holds this same list
   * instance, so reloads replace only its contents.
   */
  private List<Object> dayDisplayData;
  /**
   * Same layout as the day list, with AlbumMonthGroup headers and AlbumMonthDoc[] rows, shared
   * with the month adapter.
   */
  private List<Object> monthDisplayData;
  private BackUpDayAdapter dayAdapter;
  private BackUpMonthAdapter monthAdapter;
  /**
   * Flat list of matched docs, newest first; select-all, the viewer list and the counts all read
   * it.
   */
  private List<AlbumDoc> lstDayDoc;
  AlbumMonthDoc albumMonthDoc;   // 点击月列表返回传参。
  Map<String, AlbumDoc> lstMap;
  Map<String, AlbumDoc> lstBackUpMap;
  BackupDocDataHandler backupDocDataHandler;
  private OPOConfirmDialog confirmDialog;
  /**
   * Mirrors choose mode so that a reload knows how to rebuild the selection map.
   */
  boolean isSelect;

  public BackUpListData(AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
    super(listView, context, source, type, name, position, pullToRefreshLayout);
    backupDocDataHandler = new BackupDocDataHandler(context);
    dayDisplayData = new ArrayList<>();
    monthDisplayData = new ArrayList<>();
    lstDayDoc = new ArrayList<>();
    lstMap = new HashMap<>();
    lstBackUpMap = new HashMap<>();
    IntentFilter filter = new IntentFilter();
    filter.addAction("act.album.choice.refresh");
    filter.addAction("act.backup.album.refresh");
    // Stays registered until unregisterReceiver runs, which must balance this call.
    context.registerReceiver(receiver, filter);
  }

  @Override
  protected void unregisterReceiver() {
    context.unregisterReceiver(receiver);
  }

  @Override
  public void loadData() {
    if (onLoadingListener != null)
      onLoadingListener.onLoading("start");
    dayAdapter = new BackUpDayAdapter(context, dayDisplayData) {
      @Override
      protected void onClickDoc(AlbumDoc albumDoc, int itemPosition) {
        BackUpListData.this.toPictureHDAct(albumDoc);
      }

      @Override
      protected void refreshOtherView() {
        BackUpListData.this.notifyChoice();
      }
    };
    monthAdapter = new BackUpMonthAdapter(context, monthDisplayData) {
      @Override
      protected void onClickAlbumMonthDoc(AlbumMonthDoc albumMonthDoc) {
        if (BackUpListData.this.changeDisplayListener != null) {
          BackUpListData.this.changeDisplayListener.change();
        }
        BackUpListData.this.albumMonthDoc = albumMonthDoc;
      }
    };
    // The adapters must exist before this task starts, because both passes read their column
    // counts.
    DealDataTask task = new DealDataTask(backupDocDataHandler.selectAll());
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A choice refresh only repaints selection state, while a backup refresh rereads the whole
      // table.
      if (intent.getAction().equals("act.album.choice.refresh")) {
        notifyChoice();
      } else if (intent.getAction().equals("act.backup.album.refresh")) {
        DealDataTask task = new DealDataTask(backupDocDataHandler.selectAll());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  };

  private void notifyChoice() {
    // Reports the selected count, repaints both grids and then rechecks the select-all state.
    if (mSelectListener != null)
      mSelectListener.onSelect(BackUpGlobalData.get().mapLocalPicSelect.size());
    dayAdapter.notifyDataSetChanged();
    monthAdapter.notifyDataSetChanged();
    checkIsSelectAll();
  }

  /**
   * 再次检查是否已经全选了
   */
  protected void checkIsSelectAll() {
    if (onSelectAllListener != null) {
      // Compares counts only: with 5 docs loaded and 5 entries selected, select-all is reported as
      // true.
      if (BackUpGlobalData.get().mapLocalPicSelect.size() != lstDayDoc.size()) {
        onSelectAllListener.onSelectAll(false);
      } else {
        onSelectAllListener.onSelectAll(true);
      }
    }
  }

  @Override
  public void updateFolderName() {

  }

  @Override
  public void notifyUpdateUI() {

  }

  @Override
  public void setChooseState(boolean isChoose) {
    BackUpGlobalData.get().isSelecting = isChoose;
    this.isSelect = isChoose;
    // The selection is emptied both when entering and when leaving choose mode, and the listener
    // is told 0.
    BackUpGlobalData.get().mapLocalPicSelect.clear();
    if (mSelectListener != null)
      mSelectListener.onSelect(0);

    dayAdapter.notifyDataSetChanged();
  }

  /**
   * 变换 day 状态
   */
  @Override
  public void setDisplayType(boolean dayState) {
    this.dayState = dayState;
    if (dayState) {
      // albumMonthDoc is set by a month click; the day grid scrolls to that doc's row, and the
      // field is then cleared so later switches keep their position.
      if (albumMonthDoc != null) {

        listView.setAdapter(dayAdapter);

        int selector = dayAdapter.getSelectionFromDocId(albumMonthDoc.id);

        listView.setSelectionFromTop(selector, 0);

        albumMonthDoc = null;
        notifyUpdateUI();
      } else {
        listView.setAdapter(dayAdapter);
      }
    } else {
      listView.setAdapter(monthAdapter);
    }
  }

  @Override
  public void toPictureHDAct(AlbumDoc doc) {
    // The cache is rebuilt with every day doc in display order so the viewer can page through all
    // of them; defIndex is the first docId match, or -1 if none.
    GlobalXUtil.get().removeAlbumDocCache("albumDocList");
    GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<AlbumDoc>());
    int defIndex = -1;
    for (int i = 0; i < lstDayDoc.size(); i++) {
      AlbumDoc albumDoc = lstDayDoc.get(i);
      if (defIndex == -1) {
        if (albumDoc.docId.equals(doc.docId)) {
          defIndex = i;
        }
      }
      GlobalXUtil.get().getAlbumDocCache("albumDocList").add(albumDoc);
    }
    if (mOnPictureClickListener != null)
      mOnPictureClickListener.onClick(defIndex, false, 6);
  }

  @Override
  public void setSelectAll(boolean isSelect) {
    // Adds only the docs not already selected; false empties the selection.
    if (isSelect) {
      for (int i = 0; i < lstDayDoc.size(); i++) {
        AlbumDoc albumDoc = lstDayDoc.get(i);
        if (!BackUpGlobalData.get().mapLocalPicSelect.containsKey(albumDoc.docId)) {
          BackUpGlobalData.get().mapLocalPicSelect.put(albumDoc.docId, albumDoc);
        }
      }
    } else {
      BackUpGlobalData.get().mapLocalPicSelect.clear();
    }
    dayAdapter.notifyDataSetChanged();
    if (mSelectListener != null)
      mSelectListener.onSelect(BackUpGlobalData.get().mapLocalPicSelect.size());
  }

  @Override
  public void removeDoc() {
    confirmDialog = new OPOConfirmDialog(context);
    confirmDialog.setMessage(R.string.confirm_delete);
    confirmDialog.setButton(R.string.cancel, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
      @Override
      public void onLeftBtnClick() {

      }

      @Override
      public void onRightBtnClick() {
        ShowLoadingReactEvent.sendEventContext(BackUpListData.this.context);
        // Assigns the same map object, so the delete task sees the current selection, and the
        // later clears empty that one map.
        SystemAlbumGlobalData.get().mapLocalPicSelect = BackUpGlobalData.get().mapLocalPicSelect;
        // The event value is the number of docs selected for deletion.
        AnalyticsUtil.onEventValue(BackUpListData.this.context,"10009",new HashMap<String, String>(),BackUpGlobalData.get().mapLocalPicSelect.size());
        SystemAlbumDeleteDocTask task = new SystemAlbumDeleteDocTask(BackUpListData.this.context) {
          @Override
          protected void onPreExecute() {
            super.onPreExecute();
          }

          @Override
          protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            CancelLoadingReactEvent.sendEventContext(BackUpListData.this.context);
            SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
            BackUpGlobalData.get().mapLocalPicSelect.clear();
            // Rereads the table after deletion so the removed docs drop out of both grids.
            DealDataTask reloadTask = new DealDataTask(BackUpListData.this.backupDocDataHandler.selectAll());
            reloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (BackUpListData.this.mSelectListener != null) {
              BackUpListData.this.mSelectListener.onSelect(BackUpGlobalData.get().mapLocalPicSelect.size());
            }
            if (BackUpListData.this.onChooseListener != null) {
              BackUpListData.this.onChooseListener.change();
            }
            SendBackUpCountEvent.sendEventContext(BackUpListData.this.context);
          }
        };
        task.execute();
      }
    });
    confirmDialog.show();
  }

  /**
   * Builds the day and month display data off the UI thread from one cursor over the backup table,
   * which it owns and closes.
   */
  private class DealDataTask extends AsyncTask<Void, Integer, Boolean> {
    private Cursor cursor;
    // The rows are built in these, off the UI thread, and reach the adapters' lists in
    // onPostExecute, so a reload neither changes what a grid shows behind its back nor mixes with
    // another reload.
    private final List<AlbumDoc> lstDayDoc = new ArrayList<>();
    private final List<Object> dayDisplayData = new ArrayList<>();
    private final List<Object> monthDisplayData = new ArrayList<>();
    private final Map<String, AlbumDoc> lstMap = new HashMap<>();
    private final Map<String, AlbumDoc> lstBackUpMap = new HashMap<>();

    private DealDataTask(Cursor cursor) {
      this.cursor = cursor;
      // An empty cursor reports a count of 0 at once, on the creating thread, before any
      // background work.
      if (cursor.getCount() <= 0) {
        if (mPicCountListener != null) {
          mPicCountListener.onSelect(0);
        }
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // The day pass runs first because it fills lstMap, which the month pass looks rows up in;
      // the cursor is closed only after both.
      dealDayList();
      dealMonthList();
      cursor.close();
      return true;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      BackUpListData.this.lstDayDoc.clear();
      BackUpListData.this.lstDayDoc.addAll(lstDayDoc);
      BackUpListData.this.dayDisplayData.clear();
      BackUpListData.this.dayDisplayData.addAll(dayDisplayData);
      BackUpListData.this.monthDisplayData.clear();
      BackUpListData.this.monthDisplayData.addAll(monthDisplayData);
      // Only the visible adapter is notified; the other one picks up the new contents when
      // setDisplayType sets it.
      if (dayState) {
        dayAdapter.notifyDataSetChanged();
      } else {
        monthAdapter.notifyDataSetChanged();
      }
      // Outside choose mode every loaded doc is put back into the selection; in choose mode the
      // selection is left empty.
      BackUpGlobalData.get().mapLocalPicSelect.clear();
      if (!isSelect) {
        for (AlbumDoc albumDoc : lstDayDoc) {
          BackUpGlobalData.get().mapLocalPicSelect.put(albumDoc.docId, albumDoc);
        }
      }

      if (mPicCountListener != null) {
        mPicCountListener.onSelect(lstDayDoc.size());
      }
      if (onLoadingListener != null) {
        onLoadingListener.onLoading("end");
      }
    }


    /**
     * 获取dayDisplayData最后一个SystemAlbumGroup对象
     *
     * @return 最后一个SystemAlbumGroup对象 没有为null
     */
    private SystemAlbumGroup getAlbumDayEndKey() {
      SystemAlbumGroup albumGroup = null;
      for (int i = dayDisplayData.size() - 1; i > 0; i--) {
        Object obj = dayDisplayData.get(i);
        if (obj instanceof SystemAlbumGroup) {
          albumGroup = (SystemAlbumGroup) obj;
          break;
        }
      }
      return albumGroup;
    }

    /**
     * Matches cursor rows to cached docs, sorts them newest first, groups them by day and appends
     * one header plus its grid rows per day.
     */
    private void dealDayList() {
      dayDisplayData.clear();
      lstDayDoc.clear();
      lstBackUpMap.clear();
      lstMap.clear();

      List<SystemAlbumGroup> lstKey = new ArrayList<>();
      Map<SystemAlbumGroup, List<AlbumDoc>> mapDoc = new HashMap<>();

      // Rewinds so that each pass starts from the first row.
      cursor.moveToPosition(-1);


      // The cached entry holds the ordered groups in ob[0] and the group-to-docs map in ob[1];
      // type 1 docs are keyed by docId, type 3 by the hash string of topPic.topUrl, and other
      // types are not indexed.
      Object[] ob = SystemAlbumGlobalData.get().mapTagDocs.get(context.getString(R.string.all));
      if (ob != null) {
        List<SystemAlbumGroup> lstKeyTemp = (List<SystemAlbumGroup>) ob[0];
        Map<SystemAlbumGroup, List<AlbumDoc>> mapDocTemp = (Map<SystemAlbumGroup, List<AlbumDoc>>) ob[1];

        for (SystemAlbumGroup key : lstKeyTemp) {
          List<AlbumDoc> lstDoc = mapDocTemp.get(key);
          for (AlbumDoc albumDoc : lstDoc) {
            if (albumDoc.type == 1) {
              lstMap.put(albumDoc.docId, albumDoc);
            } else if (albumDoc.type == 3) {
              lstMap.put("" + albumDoc.topPic.topUrl.hashCode(), albumDoc);
            }
          }
        }

      }

      while (cursor.moveToNext()) {
        String backupFileId = cursor.getString(cursor.getColumnIndex("fileId"));
        int fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
        String fileId = "";
        try {
          fileId = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("fileId")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        // The key is the decimal string of the decoded fileId's hashCode; lstBackUpMap keeps a doc
        // matched by two rows only once.
        AlbumDoc doc = lstMap.get("" + fileId.hashCode());
        if (null != doc && !lstBackUpMap.containsKey(doc.docId)) {
          lstBackUpMap.put(doc.docId, doc);
          lstDayDoc.add(doc);
        }
      }

      Collections.sort(lstDayDoc, new Comparator<AlbumDoc>() {
        @Override
        public int compare(AlbumDoc lhs, AlbumDoc rhs) {
          // 按时间倒序，相同时间返回 0 以满足比较器约定
          return lhs.time > rhs.time ? -1 : (lhs.time < rhs.time ? 1 : 0);
        }
      });

      // Each distinct yyyy-MM-dd string gets one group, created at the first doc of that day;
      // since docs are sorted newest first, curTime is that day's newest time.
      for (AlbumDoc doc : lstDayDoc) {
        String time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");
        SystemAlbumGroup group = new SystemAlbumGroup();
        group.time = time;
        group.curTime = doc.time;
        if (!mapDoc.containsKey(group)) {
          lstKey.add(group);
          mapDoc.put(group, new ArrayList<AlbumDoc>());
        }
        mapDoc.get(group).add(doc);
      }

      Collections.sort(lstKey, new Comparator<SystemAlbumGroup>() {
        @Override
        public int compare(SystemAlbumGroup lhs, SystemAlbumGroup rhs) {
          return lhs.curTime > rhs.curTime ? -1 : 1;
        }
      });


      int column = dayAdapter.getColumn();

      //获取最后一个key
      SystemAlbumGroup endKey = getAlbumDayEndKey();

      for (int i = 0; i < lstKey.size(); i++) {
        SystemAlbumGroup key = lstKey.get(i);
        //第一个key 和最后一个key一样的话 第一个key 就不添加进去.
        if (!(i == 0 && key.equals(endKey))) {
          dayDisplayData.add(key);
        }

        int size = mapDoc.get(key).size();
        // Records how many docs the day holds, for the header.
        key.count = size;
        // With 7 docs and 4 columns, ceil(1.75) gives 2 rows: indexes 0 to 3 in the first, and 4
        // to 6 plus one null in the second.
        int row = (int) Math.ceil((float) size / column);
        for (int j = 0; j < row; j++) {
          AlbumDoc[] docs = new AlbumDoc[column];
          for (int k = 0; k < column; k++) {
            int index = j * column + k;
            if (index < size) {
              docs[k] = mapDoc.get(key).get(index);
            } else {
              docs[k] = null;
            }
          }
          dayDisplayData.add(docs);
        }
      }
    }


    /**
     * 获取monthDisplayData最后一个albumMonthGroup对象
     *
     * @return 最后一个albumMonthGroup 对象 没有为null
     */
    private AlbumMonthGroup getAlbumMonthEndKey() {
      AlbumMonthGroup albumMonthGroup = null;
      for (int i = monthDisplayData.size() - 1; i >= 0; i--) {
        Object obj = monthDisplayData.get(i);
        if (obj instanceof AlbumMonthGroup) {
          albumMonthGroup = (AlbumMonthGroup) obj;
          break;
        }
      }
      return albumMonthGroup;
    }

    /**
     * Groups matched rows by yyyy-MM month in cursor order and folds same-day docs into one entry
     * with a count.
     */
    private void dealMonthList() {
      monthDisplayData.clear();

      List<AlbumMonthGroup> lstKey = new ArrayList<>();
      Map<AlbumMonthGroup, List<AlbumMonthDoc>> mapDoc = new HashMap<>();

      cursor.moveToPosition(-1);
      while (cursor.moveToNext()) {
        String backupFileId = "";
        try {
          backupFileId = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("fileId")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        // Matches rows the same way as the day list, with the hash of the URL-decoded fileId.
        AlbumDoc doc = lstMap.get("" + backupFileId.hashCode());
        if (null != doc) {
          // The month entry is derived from the matched album doc by the data handler.
          AlbumMonthDoc albumMonthDoc = backupDocDataHandler.getMonthDocForAlbumDoc(doc);
          String time = OPOTools.convertTimeStamp2TimeStr(albumMonthDoc.time, "yyyy-MM");
          AlbumMonthGroup group = new AlbumMonthGroup();
          group.time = time;
          if (!mapDoc.containsKey(group)) {
            lstKey.add(group);
            mapDoc.put(group, new ArrayList<AlbumMonthDoc>());
          }
          List<AlbumMonthDoc> lstDoc = mapDoc.get(group);
          int len = lstDoc.size();
          // A doc is compared only with the last entry in its month: when both fall on the same
          // day, that entry's count goes from 1 to 2 and no new entry is added.
          if (len > 0) {
            String lastDocDay = OPOTools.convertTimeStamp2TimeStr(lstDoc.get(len - 1).time, "yyyy-MM-dd");
            String docDay = OPOTools.convertTimeStamp2TimeStr(albumMonthDoc.time, "yyyy-MM-dd");
            if (lastDocDay.equals(docDay)) {
              AlbumMonthDoc lastDoc = lstDoc.get(len - 1);
              lastDoc.count = lastDoc.count + 1;
              continue;
            }
          }
          mapDoc.get(group).add(albumMonthDoc);
        }
      }

      int column = monthAdapter.getColumn();
      //获取最后一个key
      AlbumMonthGroup endKey = getAlbumMonthEndKey();
      for (int i = 0; i < lstKey.size(); i++) {
        AlbumMonthGroup key = lstKey.get(i);
        //第一个key 和最后一个key一样的话 第一个key 就不添加进去.
        if (!(i == 0 && key.equals(endKey))) {
          monthDisplayData.add(key);
        }

        int size = mapDoc.get(key).size();
        // Rows are split into column-wide arrays padded with nulls, as in the day pass.
        int row = (int) Math.ceil((float) size / column);
        for (int j = 0; j < row; j++) {
          AlbumMonthDoc[] docs = new AlbumMonthDoc[column];
          for (int k = 0; k < column; k++) {
            int index = j * column + k;
            if (index < size) {
              docs[k] = mapDoc.get(key).get(index);
            } else {
              docs[k] = null;
            }
          }
          monthDisplayData.add(docs);
        }
      }
    }

  }
}
