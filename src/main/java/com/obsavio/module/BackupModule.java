/*
 * Counts how many local photos, videos and private-album files are or are not backed up to the
 * router, and pushes the totals to React Native as one event. A scan thread supplies the system
 * album docs. On the pool thread, the override then gathers the router's backed-up file ids from
 * the local database, reads every private album and asks the server which private files it holds.
 * It hands all of this to calculateFileCount, which tallies counts and unbacked size, fetches the
 * router's picture and video totals and a contacts flag, and sends the event. Two further methods
 * dim the window or restore it to the system brightness.
 */
package com.obsavio.module;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.album.SystemAlbumScanAllThread;
import com.obsavio.album.privacy.PrivacyAlbum;
import com.obsavio.album.privacy.PrivacyAlbumDataHandler;
import com.obsavio.backup.ContactsBackup;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.BackupLocalInfoEvent;
import com.obsavio.requestbuild.CheckPrivacyBackupRH;
import com.obsavio.requestbuild.SystemPicVideoCountHR;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 刷新本地备份信息的module
 */

public class BackupModule extends ReactContextBaseJavaModule {
    /**
     * The React application context, kept for the database, resource and network helpers that are
     * used off the UI thread.
     */
    private Context context;

    public BackupModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "BackupModule";
    }

    /**
     * 扫描系统相册与加密相册，统计备份情况并通知RN
     */
    @ReactMethod
    public void refreshBackupFileCount(Boolean isHaveAllData, final Boolean needUploadContacts) {
        // Only calculateFile is overridden. It reads mapTagDocs, which the scan thread holds, and
        // everything in it runs on the pool thread, including the network calls.
        SystemAlbumScanAllThread thread = new SystemAlbumScanAllThread(context) {
            @Override
            public void calculateFile() {
                // Docs are grouped under the localized "all" tag: values[0] holds the groups in
                // order and values[1] maps each group to its docs. With no such entry, the system
                // list stays empty.
                Object[] values = mapTagDocs.get(BackupModule.this.context.getString(R.string.all));
                List<AlbumDoc> lstAllDoc = new ArrayList<>();
                if (values != null) {
                    @SuppressWarnings("unchecked")
                    List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) values[0];
                    @SuppressWarnings("unchecked")
                    Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) values[1];
                    for (SystemAlbumGroup group : dayOutLstKey) {
                        lstAllDoc.addAll(dayOutMapDoc.get(group));
                    }
                }
                // Router-backed ids come from the local database and are matched against each
                // system doc's file id later.
                Set<String> routerBackupSet = getTotalFileIdList(isHaveAllData);
                Set<String> pcBackupSet = new HashSet<>();
                //这里是路由器和PC备份的结果合集
                final Set<String> backupSet = new HashSet<>();
                backupSet.addAll(routerBackupSet);
                backupSet.addAll(pcBackupSet);
                //加密相册
                PrivacyAlbumDataHandler dataHandler = new PrivacyAlbumDataHandler(BackupModule.this.context, GlobalXUtil.get().getUserId(BackupModule.this.context));
                List<PrivacyAlbum> lstAlbum = dataHandler.getAllAlbum();
                Map<String, List<String>> backupMap = new HashMap<>();
                final List<AlbumDoc> privAllDoc = new ArrayList<>();
                for (PrivacyAlbum album : lstAlbum) {
                    List<String> albumHadBackupList = new ArrayList<>();
                    Cursor cursor = dataHandler.getCursor(album.password);
                    // Rewinds before the loop so every row is read, whatever position the cursor
                    // starts at.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        AlbumDoc doc = dataHandler.getDayDocByCursor(cursor, album.password);
                        // desc carries the album password so calculateFileCount can find the
                        // album's folder later.
                        doc.desc = album.password;
                        // Type 1 docs are listed by their detail picture url and all others by
                        // their top picture url; this is the value sent to the server for
                        // checking.
                        albumHadBackupList.add(doc.type == 1 ? doc.detailPic.url : doc.topPic.topUrl);
                        privAllDoc.add(doc);
                    }
                    cursor.close();
                    // One list per album password, so each album gets its own check request below.
                    backupMap.put(album.password, albumHadBackupList);
                }
                dataHandler.close();

                final Set<String> hadBackupSet = new HashSet<>();
                for (Map.Entry<String, List<String>> entry : backupMap.entrySet()) {
                    CheckPrivacyBackupRH checkPrivacyBackupRH = new CheckPrivacyBackupRH(BackupModule.this.context, entry.getKey(), entry.getValue());
                    try {
                        Response response = OkHttpUtils.getInstance().sendRequest(checkPrivacyBackupRH);
                        // Only a 201 reply is read, as a JSON array of strings; any other code
                        // adds nothing for that album. I/O or JSON errors are printed and the loop
                        // moves on to the next album without adding to the set.
                        if (response.code() == 201) {
                            JSONArray array = new JSONArray(response.body().string());
                            for (int i = 0; i < array.length(); i++) {
                                hadBackupSet.add(array.getString(i));
                            }
                        }
                        response.close();

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on this same pool thread, which keeps the router count request inside it
                // off the UI thread too.
                calculateFileCount(lstAllDoc, backupSet, privAllDoc, hadBackupSet, needUploadContacts);
            }
        };
        ThreadPoolUtil.execute(thread);
    }

    /*
     * 计算文件个数并将结果发送给RN
     *
     */
    private void calculateFileCount(List<AlbumDoc> lstAllDoc, Set<String> backupSet,
                                    List<AlbumDoc> privAllDoc, Set<String> privBackupSet, final Boolean needUpLoadContacts) {
        // System docs are checked by file id against backupSet, and private docs by file path
        // against privBackupSet. Type 1 counts as a picture and type 3 as a movie. A doc of any
        // other type still adds its size when unbacked and still counts in the total, but appears
        // in neither per-type count.
        int unBackupPic = 0;
        int unBackupMoive = 0;
        int backupPic = 0;
        int backupMovie = 0;
        int backupedPrivFile = 0;
        int unbackupPrivFile = 0;
        long unBackMemory = 0;

        for (AlbumDoc doc : lstAllDoc) {
            // 不在已备份集合中的文件计为未备份
            if (!backupSet.contains(doc.getFileId())) {
                if (doc.type == 1) {
                    unBackupPic++;
                } else if (doc.type == 3) {
                    unBackupMoive++;
                }
                // Size is read from disk at call time; a missing file gives length 0.
                unBackMemory += new File(doc.getFilePath()).length();
            } else {
                if (doc.type == 1) {
                    backupPic++;
                } else if (doc.type == 3) {
                    backupMovie++;
                }
            }
        }
        for (AlbumDoc doc : privAllDoc) {
            if (!privBackupSet.contains(doc.getFilePath())) {
                // A private doc's path is its name in its album's folder; desc holds the album's password.
                unBackMemory += new File(FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), doc.desc), doc.getFilePath()).length();
                unbackupPrivFile++;
            } else {
                backupedPrivFile++;
            }
        }
        // Router totals for pictures and videos; these come from the router, not from the local
        // scan.
        SystemPicVideoCountHR systemPicVideoCountHR = getPicVideoCount();

        int noBackupContacts, backupedContacts;
        // Contacts are reported as a 0/1 flag pair, not a count: pending only when at least one
        // contact is scanned and the caller asked for contacts. The scan runs first, so
        // needUpLoadContacts is unboxed only when contacts exist.
        if (new ContactsBackup(context).scanContacts() > 0 && needUpLoadContacts) {
            noBackupContacts = 1;
            backupedContacts = 0;
        } else {
            noBackupContacts = 0;
            backupedContacts = 1;
        }

        BackupLocalInfoEvent event = new BackupLocalInfoEvent();
        event.setLocalNoBackupFiles(unBackupMoive + unBackupPic + unbackupPrivFile);
        // Bytes to megabytes; for example, 5,242,880 bytes gives 5.0.
        event.setLocalNoBackupFilesMemory(unBackMemory / 1024.0 / 1024.0);
        event.setLocalBackupedFiles(backupMovie + backupPic + backupedPrivFile);
        event.setLocalTotalFiles(lstAllDoc.size() + privAllDoc.size());
        event.setBackupedRouterPics(systemPicVideoCountHR.picCount);
        event.setBackupedRouterMoives(systemPicVideoCountHR.videoCount);
        event.setNoBackupRouterPics(unBackupPic);
        event.setNoBackupRouterMoives(unBackupMoive);
        event.setNoBackupSecretFiles(unbackupPrivFile);
        // Uses the size of the server's reply set, which counts returned names rather than local
        // docs matched to them.
        event.setBackupedSecretFiles(privBackupSet.size());
        event.setNoBackupContacts(noBackupContacts);
        event.setBackupedContacts(backupedContacts);
        event.send(context);
    }

    /**
     * 获取已备份到路由器的本地文件id集合
     */
    private Set<String> getTotalFileIdList(Boolean isHaveAllData) {
        Set<String> backupSet = new HashSet<>();
        // With no bound router the set is empty, so every system doc counts as unbacked.
        if (GlobalXUtil.get().hasBindRouter()) {
            List<String> totalFileList = BackupDocDataHandler.getTotalFileList(context, GlobalXUtil.get().getUserId(context),
                    GlobalXUtil.get().getDsMacId(context));
            backupSet.addAll(totalFileList);
        }
        return backupSet;
    }


    /**
     * 获取image video数量
     */
    private SystemPicVideoCountHR getPicVideoCount() {
        SystemPicVideoCountHR systemPicVideoCountHR = new SystemPicVideoCountHR(context);
        String IP = GlobalXUtil.get().getConnectIP(context);
        // The request is sent only with a non-empty connect IP and a bound router. Otherwise the
        // object is returned unsent, with whatever counts it starts with.
        if (IP != null && !IP.equals("")) {
            if (GlobalXUtil.get().hasBindRouter()) {
                try {
                    Response response = OkHttpUtils.getInstance().sendRequest(systemPicVideoCountHR);
                    systemPicVideoCountHR.unpack(response.body().string());
                } catch (IOException | JSONException e) {
                    // Failures are printed and the object is returned anyway.
                    e.printStackTrace();
                }
            }
        }
        return systemPicVideoCountHR;
    }

    @ReactMethod
    public void setDark() {
        // With no current activity nothing happens; the window attributes are changed on the UI
        // thread.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // 在UI线程上运行此代码
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams lp = activity.getWindow()
                            .getAttributes();
                    // 0 is the lowest window brightness. It affects only this activity's window,
                    // not the system setting.
                    lp.screenBrightness = 0f;
                    activity.getWindow().setAttributes(lp);
                }
            });

        }
    }

    @ReactMethod
    public void setLigth() {
        // Restores the window to the system brightness value rather than to full brightness.
        final Activity activity = getCurrentActivity();


        if (activity != null) {
            // 在UI线程上运行此代码
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Falls back to 255 (full) when the system brightness setting cannot be found.
                    int val = Settings.System.getInt(
                            activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                    WindowManager.LayoutParams lp = activity.getWindow()
                            .getAttributes();
                    // The system setting runs 0..255, the window's brightness 0..1.
                    lp.screenBrightness = val / 255f;
                    activity.getWindow().setAttributes(lp);
                }
            });

        }
    }
}
