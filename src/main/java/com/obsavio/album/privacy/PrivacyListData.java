/*
 * Shows one privacy album as day-grouped and month-grouped rows, and imports the docs picked in
 * the system album by copying their files into the album's folder. The constructor takes the
 * global pick list and listens for refresh and remove broadcasts. loadData finds or names the
 * album, may prompt for a recovery email, sets up both adapters, starts a DealDataTask and, when
 * docs were picked, the copy. A copy thread posts progress to mHandler and shares the isCopy flag
 * with the stop dialog. On success a dialog offers keep or remove, and both paths end in
 * insertCopyData, which writes the records and reloads.
 */
package com.obsavio.album.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumGroup;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.AlbumMonthGroup;
import com.obsavio.album.ListData;
import com.obsavio.album.SystemAlbumDeleteDocTask;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.reactevnet.CancelLoadingReactEvent;
import com.obsavio.reactevnet.DeleteProgressEvent;
import com.obsavio.ui.dialog.OPOConfirmDialog;
import com.obsavio.ui.dialog.OPOInputDialog;
import com.obsavio.ui.dialog.OPOProgressDialog;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ Description: 隐私相册列表数据
 */
public class PrivacyListData extends ListData {

    private static final String TAG = PrivacyListData.class.getSimpleName();

    /**
     * Both adapters must exist before a DealDataTask runs, since the task reads their column
     * counts to cut rows.
     */
    private PrivacyDayAdapter dayAdapter;
    private PrivacyMonthAdapter monthAdapter;
    //导入吧的所有文档
    List<AlbumDoc> lstSelectPhoto;

    //  隐私相册专辑数据
    private PrivacyAlbum album;
    /**
     * Reads and writes this user's privacy records: the album itself, its docs, and cursors over
     * them.
     */
    private PrivacyAlbumDataHandler dataHandler;

    /**
     * Message codes for mHandler; any other what value below 100 is a copy percentage.
     */
    private static final int SUCCESS = -1;
    private static final int CURRENT = 0;
    /**
     * Only ever declared in this class.
     */
    private boolean isRemoving;
    private boolean isFirst;
    /**
     * Set when loadData found picked docs; with isCopyComplete it lets the email dialog show the
     * keep-or-remove dialog that a finished copy held back.
     */
    private boolean isNeedCopy;
    private boolean isCopyComplete;
    /**
     * While true, the copy's success handler does not show confirmDialog, so two dialogs never
     * open at once.
     */
    private boolean isNeedBindEmail;
    private OPOConfirmDialog confirmDialog;
    /**
     * Asks whether to stop the copy; opened by the back key on copyDialog and retitled with each
     * percentage.
     */
    private OPOConfirmDialog copyConfirmDialog;
    //复制进度彈出框
    private OPOProgressDialog copyDialog;
    /**
     * Original source paths of the imported docs, filled by insertCopyData: a video's cover path,
     * otherwise its detail path.
     */
    private List<String> deletePhotos;
    /**
     * Shared with the copy thread: clearing it makes copyFile return at the next chunk and
     * suppresses the SUCCESS message.
     */
    private boolean isCopy = false;
    /**
     * Bytes written so far for the file being copied; reset at the start of each file.
     */
    private long currentCopySize = 0;
    /**
     * Denominator of the percentage; summed in copyAllFile over every file that will be copied.
     */
    private long totalCopySize = 0;
    /**
     * Bytes of files already fully copied, added after each file so the percentage spans the whole
     * batch.
     */
    private long copySuccessSize = 0;
    private int progress = 0;

    public PrivacyListData(AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        super(listView, context, source, type, name, position, pullToRefreshLayout);
        // Records are kept per user id, so one user's albums are invisible to another.
        dataHandler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
        lstSelectPhoto = new ArrayList<>();
        isFirst = true;

        //获取所有需要导入的文档
        for (AlbumDoc albumDoc : SystemAlbumGlobalData.get().mapLocalPicSelect.values()) {
            lstSelectPhoto.add(albumDoc);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("act.album.refresh");
        intentFilter.addAction("act.album.remove");
        // Paired with unregisterReceiver(); the receiver stays registered for this object's whole
        // life.
        context.registerReceiver(receiver, intentFilter);

        confirmDialog = new OPOConfirmDialog(context);
        confirmDialog.setMessage(context.getString(R.string.save_to_privacy_msg));

    }

    @Override
    protected void unregisterReceiver() {
        // Must be called once the list is torn down, or the receiver registered in the constructor
        // keeps this object alive.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void loadData() {
        if (onLoadingListener != null) {
            onLoadingListener.onLoading("start");
        }

        // An album that has no record gets a display name numbered one past the stored count, so
        // with two albums it becomes "<privacy_album>-3".
        album = dataHandler.searchAlbum(name);

        if (album == null) {
            album = new PrivacyAlbum().init(context, name);
            int albumNum = dataHandler.getAlbumCount() + 1;
            album.name = String.format("%s-%d", context.getString(R.string.privacy_album), albumNum);

        }

        //  判断是否要求绑定邮箱
        String account_file_name = "user_account";
        SharedPreferences account_sp = OPOTools.getSharePreferences(context, account_file_name);
        // The prompt flag is keyed by the album's password, so every album password is asked once;
        // both buttons of the email dialog set it.
        if (!account_sp.getBoolean("bind_emails_" + album.password, false)) {
            isNeedBindEmail = true;
            bindEmail();
        }

        dayAdapter = new PrivacyDayAdapter(context, dayDisplayData) {

            @Override
            public String getDocParentPath() {
                return PrivacyListData.this.getDocDirPath();
            }

            @Override
            protected void onClickDoc(AlbumDoc doc, int pos) {
                // A tap opens the viewer over the whole day list, positioned at this doc.
                PrivacyListData.this.toPictureHDAct(doc);
            }

            @Override
            protected void refreshOtherView() {
                PrivacyListData.this.notifyChoice();
            }

        };

        monthAdapter = new PrivacyMonthAdapter(context, monthDisplayData) {

            @Override
            public String getDocParentPath() {
                return PrivacyListData.this.getDocDirPath();
            }

            @Override
            protected void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
                if (PrivacyListData.this.changeDisplayListener != null) {
                    PrivacyListData.this.changeDisplayListener.change();
                }
                PrivacyListData.this.albumMonthDoc = doc;
            }
        };

        // The cursor is handed to the task, which closes it when both groupings are built.
        dealDataTask = new DealDataTask(dataHandler.getCursor(name));
        dealDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        listView.setAdapter(dayAdapter);


        //复制dialog
        if (lstSelectPhoto.size() != 0) {
            isNeedCopy = true;
            copyAllFile();
        }

        copyConfirmDialog = new OPOConfirmDialog(context);
        copyConfirmDialog.setButton(context.getString(R.string.cancel), context.getString(R.string.stop_copy), new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
                CancelLoadingReactEvent.sendEventContext(context);
                isCopy = false;
                if (copyConfirmDialog.isShowing()) {
                    //删除已复制的文件
                    String dirPath = FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), name);
                    for (AlbumDoc albumDoc : lstSelectPhoto) {
                        albumDoc.time = (int) (System.currentTimeMillis() / 1000L);
                        String sourcePath;
                        if (albumDoc.type == 3) {
                            sourcePath = albumDoc.topPic.topUrl;
                            String detailPath = albumDoc.detailPic.url;
                            // A video's detail file was copied next to its cover under the hash of
                            // its own path, so it is removed the same way.
                            String detailDestPath = dirPath + File.separator + String.valueOf(detailPath.hashCode());
                            if (new File(detailDestPath).exists()) {
                                new File(detailDestPath).delete();
                            }
                        } else {
                            sourcePath = albumDoc.detailPic.url;
                        }
                        String destPath = dirPath + File.separator + String.valueOf(sourcePath.hashCode());
                        if (new File(destPath).exists()) {
                            new File(destPath).delete();
                        }
                    }
                }
            }
        });
    }

    /*
     * 隐藏软键盘
     */
    private void hideKeyboard(OPOInputDialog opoInputDialog) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard tied to the dialog's input field only when the input method manager
        // reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(opoInputDialog.etInput.getWindowToken(), 0);
        }
    }

    private void bindEmail() {
        // Left button skips, right button saves the address; both mark the prompt done and show a
        // waiting keep-or-remove dialog once the copy has finished.
        final OPOInputDialog inputDialog = new OPOInputDialog(context, R.string.bind_email_find_pw_easy, R.string.find_pw_email);
        inputDialog.setButton(R.string.un_bind_privacy_email, R.string.bind_privacy_email, new OPOInputDialog.OnBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                isNeedBindEmail = false;
                if (isNeedCopy && isCopyComplete) {
                    confirmDialog.show();
                }
                String account_file_name = "user_account";
                SharedPreferences.Editor editor = OPOTools.getEditor(context, account_file_name);
                editor.putBoolean("bind_emails_" + album.password, true);
                editor.commit();
                hideKeyboard(inputDialog);
            }

            @Override
            public void onRightBtnClick() {
                String email = inputDialog.getContent();
                // Results 1 and 2 show a warning toast; only 0 stores the address.
                int result = OPOTools.emailFormat(email);
                switch (result) {
                    case 1:
                        inputDialog.setIsNeedDismiss(true);
                        OPOToast.show(R.drawable.ic_warning, context.getString(R.string.empty_email));

                        break;
                    case 2:
                        inputDialog.setIsNeedDismiss(true);
                        OPOToast.show(R.drawable.ic_warning, R.string.empty_email);
                        break;
                    case 0:
                        isNeedBindEmail = false;
                        inputDialog.setIsNeedDismiss(false);
                        album.email = email;
                        // In this class the album's record, with its email, is written only here,
                        // after a valid address is entered.
                        dataHandler.insert(album);

                        // The copy may have finished while this dialog was open; its dialog was
                        // held back, so it is shown now.
                        if (isNeedCopy && isCopyComplete) {
                            confirmDialog.show();
                        }

                        String account_file_name = "user_account";
                        SharedPreferences.Editor editor = OPOTools.getEditor(context, account_file_name);
                        editor.putBoolean("bind_emails_" + album.password, true);
                        editor.commit();
                        hideKeyboard(inputDialog);
                        break;
                }

            }
        });
        inputDialog.show();
    }

    // 写入导入的数据
    private void insertCopyData() {
        // Rebuilt on each import so the remove-originals path deletes only this batch's sources.
        deletePhotos = new ArrayList<>();
        String tempUrl;
        String tempTopUrl = "";
        for (AlbumDoc albumDoc : lstSelectPhoto) {
            if (albumDoc.type == 3) {
                deletePhotos.add(albumDoc.topPic.topUrl);
            } else {
                deletePhotos.add(albumDoc.detailPic.url);
            }
            tempUrl = albumDoc.detailPic.url;
            // Records store the hashed name the copy thread used for the file in the album folder;
            // fileId is the hash of that name in turn.
            albumDoc.detailPic.url = String.valueOf(albumDoc.detailPic.url.hashCode());
            albumDoc.detailPic.fileId = String.valueOf(albumDoc.detailPic.url.hashCode());
            if (albumDoc.type == 3) {
                tempTopUrl = albumDoc.topPic.topUrl;
                albumDoc.topPic.topUrl = String.valueOf(albumDoc.topPic.topUrl.hashCode());
                albumDoc.topPic.fileId = String.valueOf(albumDoc.topPic.topUrl.hashCode());
            }
            dataHandler.insert(name, albumDoc);
            // The source paths are put back after the insert, since the same AlbumDoc objects are
            // still used with their original paths.
            albumDoc.detailPic.url = tempUrl;
            albumDoc.topPic.topUrl = tempTopUrl;
        }

        // Reload so the new records appear in both views.
        dealDataTask = new DealDataTask(dataHandler.getCursor(name));
        dealDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //删除系统相册的文档
    private void removeSystemAlbumPhotos(List<String> selectImageList) {
        SystemAlbumDeleteDocTask deleteDocTask = new SystemAlbumDeleteDocTask(context) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Records are written whether or not deleting the originals worked; only a success
                // clears the global picks and asks the system album to refresh.
                PrivacyListData.this.insertCopyData();
                if (aBoolean) {
                    OPOToast.show(R.drawable.ic_warning, R.string.delete_success);
                    SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                    SystemAlbumGlobalData.get().isSelecting = false;
                    PrivacyListData.this.context.sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
                }
            }
        };
        deleteDocTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //复制导入吧的图片
    private void copyAllFile() {
        // Logs one analytics event with the number of docs being imported as its value.
        AnalyticsUtil.onEventValue(context, "10006", new HashMap<>(), lstSelectPhoto.size());
        // Progress events run from 0 here to 1 on success; the CURRENT message sends the fractions
        // in between.
        DeleteProgressEvent.sendEventContext(context, 0d);
        totalCopySize = 0;
        currentCopySize = 0;

        copyDialog = new OPOProgressDialog(context);
        // Back on the progress dialog is consumed and opens the stop dialog instead of closing the
        // progress dialog.
        copyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && copyDialog.isShowing()) {
                    copyConfirmDialog.show();
                    isConsume = true;
                }
                return isConsume;
            }
        });
        isCopy = true;
        isCopy = true;
        //算出复制所有文件的大小
        for (AlbumDoc albumDoc : lstSelectPhoto) {
            File file;
            // Type 3 is treated as a video: its cover and its detail file are both copied, so both
            // sizes count.
            if (albumDoc.type == 3) {
                file = new File(albumDoc.topPic.topUrl);
                //加载视频原图添加到大小计算
                if (new File(albumDoc.detailPic.url).exists()) {
                    totalCopySize = totalCopySize + (new File(albumDoc.detailPic.url)).length();
                }
            } else {
                file = new File(albumDoc.detailPic.url);
            }
            if (file.exists()) {
                totalCopySize = totalCopySize + file.length();
            } else {
                totalCopySize = 1;
            }
        }
        // Runs off the UI thread; the file reads and writes never touch views and report only
        // through mHandler.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String dirPath = FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), name);
                int currentFile = 0;
                long tempTime = System.currentTimeMillis();
                for (AlbumDoc albumDoc : lstSelectPhoto) {
                    // Each doc's time becomes the import moment in seconds, so the record written
                    // later groups it under the day of import.
                    albumDoc.time = (int) (System.currentTimeMillis() / 1000L);
                    String sourcePath;
                    if (albumDoc.type == 3) {
                        sourcePath = albumDoc.topPic.topUrl;
                        String detailPath = albumDoc.detailPic.url;
                        String detailDestPath = dirPath + File.separator + String.valueOf(detailPath.hashCode());
                        copyFile(detailPath, detailDestPath);
                    } else {
                        sourcePath = albumDoc.detailPic.url;
                    }
                    // The destination file is named by the hash of the source path, e.g.
                    // "/sdcard/a.jpg" becomes the decimal string of that path's hashCode();
                    // insertCopyData and the stop dialog derive the same name.
                    String destPath = dirPath + File.separator + String.valueOf(sourcePath.hashCode());
                    copyFile(sourcePath, destPath);
                    ++currentFile;
                    //刷新一下进度
                    if (System.currentTimeMillis() - tempTime >= 10) {
                        Message msg = new Message();
                        msg.what = CURRENT;
                        msg.arg1 = currentFile;
                        mHandler.sendMessage(msg);
                        tempTime = System.currentTimeMillis();
                    }

                }
                // A stop or a copy error has cleared isCopy, so SUCCESS and the keep-or-remove
                // step follow only a full copy.
                if (isCopy) {
                    mHandler.sendEmptyMessage(SUCCESS);
                }
            }
        };
        thread.start();
    }

    /**
     * Turns one cursor over the album's records into day rows and month rows: each group is a
     * header object followed by arrays of column-many docs, the last padded with nulls.
     */
    private class DealDataTask extends AsyncTask<Void, Integer, Boolean> {
        private Cursor cursor;
        // The rows are built in these, off the UI thread, and reach the adapters' lists in
        // onPostExecute: a ListView must not see its adapter's data change behind its back.
        private final List<AlbumDoc> lstDayDoc = new ArrayList<>();
        private final List<Object> dayDisplayData = new ArrayList<>();
        private final List<Object> monthDisplayData = new ArrayList<>();

        private DealDataTask(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            dealDayList();
            dealMonthList();
            // Both passes read the same cursor and rewind it first; it is closed only after the
            // second.
            cursor.close();
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            PrivacyListData.this.lstDayDoc.clear();
            PrivacyListData.this.lstDayDoc.addAll(lstDayDoc);
            PrivacyListData.this.dayDisplayData.clear();
            PrivacyListData.this.dayDisplayData.addAll(dayDisplayData);
            PrivacyListData.this.monthDisplayData.clear();
            PrivacyListData.this.monthDisplayData.addAll(monthDisplayData);

            // Only the adapter on screen is notified; the other reads the replaced list when
            // setDisplayType sets it again.
            if (dayState) {
                dayAdapter.notifyDataSetChanged();
            } else {
                monthAdapter.notifyDataSetChanged();
            }

            if (!isFirst) {
                isFirst = true;
            }

            if (mPicCountListener != null) {
                // Reports the count of docs in this load.
                mPicCountListener.onSelect(lstDayDoc.size());
            }

            if (onLoadingListener != null) {
                onLoadingListener.onLoading("end");
            }
        }

        //  获取天系列表中的最后一个key
        private SystemAlbumGroup getAlbumDayEndKey() {
            SystemAlbumGroup group = null;
            for (int i = dayDisplayData.size() - 1; i > 0; i--) {
                Object object = dayDisplayData.get(i);
                if (object instanceof SystemAlbumGroup) {
                    group = (SystemAlbumGroup) object;
                    break;
                }
            }
            return group;
        }

        //  解析数据
        private void dealDayList() {

            // Clearing here empties the list that getAlbumDayEndKey scans below, so endGroup is
            // null on this path and every day gets its header.
            dayDisplayData.clear();

            lstDayDoc.clear();

            List<SystemAlbumGroup> outLstKey = new ArrayList<>();

            Map<SystemAlbumGroup, List<AlbumDoc>> outMapDoc = new HashMap<>();

            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                AlbumDoc doc = dataHandler.getDayDocByCursor(cursor, name);

                lstDayDoc.add(doc);

                SystemAlbumGroup group = new SystemAlbumGroup();

                // Docs fall into one group per calendar day; equal day strings must give equal
                // groups for the map lookup to merge them.
                group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");

                // outLstKey keeps groups in cursor order, since the HashMap alone has no order.
                if (!outMapDoc.containsKey(group)) {
                    outLstKey.add(group);
                    outMapDoc.put(group, new ArrayList<AlbumDoc>());
                }

                outMapDoc.get(group).add(doc);
            }

            int column = dayAdapter.getColumn();

            SystemAlbumGroup endGroup = getAlbumDayEndKey();

            for (int i = 0; i < outLstKey.size(); i++) {
                AlbumGroup group = outLstKey.get(i);
                //  日期显示在最前面
                //不能添加两个相同时间的组
                if (!(i == 0 && group.equals(endGroup))) {
                    dayDisplayData.add(group);
                }
                int size = outMapDoc.get(group).size();
                // Rows per day round up: 7 docs in 3 columns give ceil(7/3) = 3 rows, the last
                // holding one doc and two nulls.
                int rowCount = (int) Math.ceil((float) size / column);

                for (int j = 0; j < rowCount; j++) {
                    int c;
                    AlbumDoc[] docRow = new AlbumDoc[column];

                    for (c = 0; c < column; c++) {
                        AlbumDoc obj = null;
                        int pos = column * j + c;
                        if (pos < size) {
                            obj = outMapDoc.get(group).get(pos);
                        }
                        docRow[c] = obj;
                    }
                    //  文档对象
                    dayDisplayData.add(docRow);
                }
            }

        }

        //  获取月列表中的最后一个key
        private AlbumMonthGroup getAlbumMonthEndKey() {
            AlbumMonthGroup group = null;
            for (int i = monthDisplayData.size() - 1; i >= 0; i--) {
                Object object = monthDisplayData.get(i);
                if (object instanceof AlbumMonthGroup) {
                    group = (AlbumMonthGroup) object;
                    break;
                }
            }
            return group;
        }

        private void dealMonthList() {

            monthDisplayData.clear();

            List<AlbumMonthGroup> outLstKey = new ArrayList<>();

            Map<AlbumMonthGroup, List<AlbumMonthDoc>> outMapDoc = new HashMap<>();

            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                AlbumMonthDoc doc = dataHandler.getMonthDocByCursor(cursor, name);

                AlbumMonthGroup group = new AlbumMonthGroup();

                // Month groups key on "yyyy-MM"; within a month, docs are then merged per day
                // below.
                group.time = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM");

                if (!outMapDoc.containsKey(group)) {
                    outLstKey.add(group);
                    outMapDoc.put(group, new ArrayList<AlbumMonthDoc>());
                }

                List<AlbumMonthDoc> lstDoc = outMapDoc.get(group);

                int size = lstDoc.size();

                if (size > 0) {

                    String preTime, currTime;

                    // The new doc is compared with the last entry kept for its month, not with the
                    // cursor's previous row.
                    preTime = OPOTools.convertTimeStamp2TimeStr(lstDoc.get(size - 1).time, "yyyy-MM-dd");

                    currTime = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");

                    // A same-day doc only raises the count of that entry: three docs on one day
                    // and one on the next give two cells, the first counted up twice.
                    if (preTime.equals(currTime)) {
                        lstDoc.get(size - 1).count++;
                        continue;
                    }
                }

                outMapDoc.get(group).add(doc);
            }

            int column = monthAdapter.getColumn();

            AlbumMonthGroup endGroup = getAlbumMonthEndKey();

            for (int i = 0; i < outLstKey.size(); i++) {
                AlbumMonthGroup group = outLstKey.get(i);
                //  日期显示在最前面
                //不能添加两个相同时间的组
                if (!(i == 0 && group.equals(endGroup))) {
                    monthDisplayData.add(group);
                }
                int size = outMapDoc.get(group).size();
                int rowCount = (int) Math.ceil((float) size / column);

                for (int j = 0; j < rowCount; j++) {
                    int c;
                    AlbumMonthDoc[] docRow = new AlbumMonthDoc[column];

                    for (c = 0; c < column; c++) {
                        AlbumMonthDoc obj = null;
                        int pos = column * j + c;
                        if (pos < size) {
                            obj = outMapDoc.get(group).get(pos);
                        }
                        docRow[c] = obj;
                    }
                    //  文档对象
                    monthDisplayData.add(docRow);
                }
            }

        }

    }

    private DealDataTask dealDataTask;
    private AlbumMonthDoc albumMonthDoc;
    /**
     * The flat list of all docs in cursor order; selection, select-all and the viewer's positions
     * are all measured against it.
     */
    private List<AlbumDoc> lstDayDoc = new ArrayList<>();
    /**
     * Display lists read by the adapters; DealDataTask replaces their contents on the UI thread.
     */
    private List<Object> dayDisplayData = new ArrayList<>();
    private List<Object> monthDisplayData = new ArrayList<>();

    @Override
    public void setSelectAll(boolean isSelectAll) {
        // The selection map is keyed by docId, so selecting all again adds no duplicates.
        if (isSelectAll) {
            for (AlbumDoc albumDoc : lstDayDoc) {
                dayAdapter.mapLocalPicSelect.put(albumDoc.docId, albumDoc);
            }
        } else {
            dayAdapter.mapLocalPicSelect.clear();
        }
        dayAdapter.notifyDataSetChanged();
        if (mSelectListener != null) {
            mSelectListener.onSelect(dayAdapter.mapLocalPicSelect.size());
        }
    }

    /**
     * Redraws the ticks, reports the selection size, then whether every listed doc is selected.
     */
    private void notifyChoice() {
        dayAdapter.notifyDataSetChanged();
        if (mSelectListener != null) {
            mSelectListener.onSelect(dayAdapter.mapLocalPicSelect.size());
        }
        if (onSelectAllListener != null) {
            onSelectAllListener.onSelectAll(dayAdapter.mapLocalPicSelect.size() == lstDayDoc.size());
        }
    }

    @Override
    public void setChooseState(boolean isSelect) {
        if (mSelectListener != null) {
            mSelectListener.onSelect(0);
        }

        dayAdapter.setSelecting(isSelect);
    }

    @Override
    public void setDisplayType(boolean dayState) {
        this.dayState = dayState;
        // Coming back from a month tap scrolls the day list so the tapped doc's row is at the top,
        // then forgets the tap.
        if (dayState) {//按日显示
            if (albumMonthDoc != null) {
                listView.setAdapter(dayAdapter);
                int selection = dayAdapter.getSelectionFromDocId(albumMonthDoc.id);
                listView.setSelectionFromTop(selection, 0);
                albumMonthDoc = null;
                notifyUpdateUI();
            } else {
                listView.setAdapter(dayAdapter);
            }
        } else {
            listView.setAdapter(monthAdapter);
        }
    }

    /**
     * 获取文档存储的目录
     */
    private String getDocDirPath() {
        // The same directory the copy thread writes into, so shown files and copied files match.
        return FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), name);
    }

    /**
     * Deletes each selected doc as the viewer deletes one: its record, its file in the album's
     * folder and, for a video, its cover. The list is then reloaded.
     */
    @Override
    public void removeDoc() {
        for (AlbumDoc doc : dayAdapter.mapLocalPicSelect.values()) {
            // The record's url is the hashed file name written by insertCopyData, so it also names
            // the file to delete.
            dataHandler.delete(name, doc.detailPic.url);
            new File(getDocDirPath() + File.separator + doc.detailPic.url).delete();
            if (doc.type == 3) {
                new File(getDocDirPath() + File.separator + doc.topPic.topUrl).delete();
            }
        }
        dayAdapter.mapLocalPicSelect.clear();
        if (mSelectListener != null) {
            mSelectListener.onSelect(0);
        }
        if (onChooseListener != null) {
            onChooseListener.change();
        }
        // Rebuilds both views from the records left after the deletes.
        dealDataTask = new DealDataTask(dataHandler.getCursor(name));
        dealDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void notifyUpdateUI() {

    }

    /**
     * 跳转到图片高清Act
     */
    @Override
    public void toPictureHDAct(AlbumDoc doc) {
        // The shared cache is rebuilt as a fresh list holding every day doc in order.
        GlobalXUtil.get().removeAlbumDocCache("albumDocList");
        GlobalXUtil.get().putAlbumDocCache("albumDocList", new ArrayList<>());

        AlbumDoc docs;
        int clickPos = -1;
        for (int i = 0; i < lstDayDoc.size(); i++) {
            docs = lstDayDoc.get(i);
            // clickPos is the first doc with the tapped docId, or -1 if none matches.
            if (clickPos == -1 && docs.docId.equals(doc.docId)) {
                clickPos = i;
            }
            GlobalXUtil.get().getAlbumDocCache("albumDocList").add(docs);
        }
        if (mOnPictureClickListener != null) {
            mOnPictureClickListener.onClick(clickPos, false, 2);
        }
    }

    @Override
    public void updateFolderName() {

    }


    /**
     * 复制文件
     *
     * @param srcFile
     * @param destFile
     */
    public void copyFile(String srcFile, String destFile) {
        //创建源文件
        File old = new File(srcFile);
        if (old.exists()) {  //文件存在时
            // Progress for this file restarts at zero; finished files are already in
            // copySuccessSize.
            currentCopySize = 0;
            //创建目标文件
            File copy = new File(destFile);
            long tempTime = System.currentTimeMillis();
            //随机读取流：随机读写能快速有效，需要创建读取与接收流。
            try (RandomAccessFile rafRead = new RandomAccessFile(old, "r");
                 RandomAccessFile rafWrite = new RandomAccessFile(copy, "rw")) {
                byte[] bytes = new byte[1024];  //缓冲区提高效率
                int readLength;

                //边读取边写入：循环手段，当读取字节数组的长度为-1时结束读取字节。每次读取bytes长度的字节放入bytes数组中。
                while ((readLength = rafRead.read(bytes)) != -1) {
                    // Checked once per 1 KB chunk, so a stop takes effect mid-file; returning
                    // still closes both files.
                    if (!isCopy) {
                        return;
                    }
                    rafWrite.write(bytes, 0, readLength);   //边读边写
                    currentCopySize = rafWrite.length();
                    // A percentage goes out at most every 1.5 s, e.g. 2 MB done plus 1 MB of the
                    // current file over 10 MB total sends 30.
                    if (System.currentTimeMillis() - tempTime > 1500) {
                        tempTime = System.currentTimeMillis();
                        mHandler.sendEmptyMessage((int) ((copySuccessSize + currentCopySize) * 100 / totalCopySize));     //刷新当前进度
                    }
                }
                System.out.println("复制完成");

                // Only a file that ran to the end adds its length to the batch total.
                copySuccessSize += rafWrite.length();
            } catch (FileNotFoundException e) {
                // A file that cannot be read or written stops the copy, as "stop copy" does, so
                // no success and no records follow.
                isCopy = false;
                e.printStackTrace();
            } catch (IOException e) {
                isCopy = false;
                e.printStackTrace();
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Values of 100 or more are dropped.
            if (msg.what < 100) {
                if (msg.what == SUCCESS) {
                    DeleteProgressEvent.sendEventContext(context, 1d);
                    CancelLoadingReactEvent.sendEventContext(context);
                    copyDialog.setTxtContentGone();
                    copyDialog.dismiss();
                    copyConfirmDialog.dismiss();
                    progress = 0;
                    isCopy = false;
                    // Keep writes the records and clears the global picks; remove deletes the
                    // originals through removeSystemAlbumPhotos, whose task also writes the
                    // records when it finishes.
                    confirmDialog.setButton(R.string.keep, R.string.remove_btn, new OPOConfirmDialog.OnBtnClickListener() {
                        @Override
                        public void onLeftBtnClick() {
                            insertCopyData();
                            SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                            SystemAlbumGlobalData.get().isSelecting = false;
                        }

                        @Override
                        public void onRightBtnClick() {
                            removeSystemAlbumPhotos(deletePhotos);
                        }
                    });
                    // While the email dialog is open the keep-or-remove dialog waits;
                    // isCopyComplete lets the email dialog show it instead.
                    if (!isNeedBindEmail)
                        confirmDialog.show();
                    isCopyComplete = true;
                } else if (msg.what == CURRENT) {
                    // The file count becomes a fraction rounded to two places, e.g. 2 of 3 gives
                    // 0.6667, rounded to 0.67.
                    double progress = (double) msg.arg1 / lstSelectPhoto.size();
                    progress = Math.round(progress * 100) / 100.0;
                    DeleteProgressEvent.sendEventContext(context, progress);
                } else {
                    progress = msg.what;
                    // The percentage is shown both in the stop dialog's message and in the
                    // progress dialog's text.
                    copyConfirmDialog.setMessage(context.getString(R.string.stop_copy_desc, progress));
                    copyDialog.setTxtProgress(context.getString(R.string.copy_progress, msg.what));
                }
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh re-reads the global picks and starts a new copy into this album; a remove
            // only reloads the records.
            if (intent.getAction().equals("act.album.refresh")) {

                lstSelectPhoto = new ArrayList<>();
                //获取所有需要导入的文档
                for (AlbumDoc albumDoc : SystemAlbumGlobalData.get().mapLocalPicSelect.values()) {
                    lstSelectPhoto.add(albumDoc);
                }
                copyAllFile();

            } else if (intent.getAction().equals("act.album.remove")) {
                dealDataTask = new DealDataTask(dataHandler.getCursor(name));
                dealDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    };

}
