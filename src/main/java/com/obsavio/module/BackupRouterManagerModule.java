/*
 * Drives backup of contacts, private albums, system albums and shared files from the phone to the
 * router on behalf of React Native. beginBackup starts the chain with contacts, or with the
 * private albums when there are none. A broadcast receiver registered in the constructor starts
 * the next stage when one finishes: a contact finish starts the private albums, and a secret
 * finish starts the system album. Stop, pause and resume route by a type string to the album
 * backups, and hadBackupFiles runs up to three scans at once and reports through a shared count
 * array.
 */
package com.obsavio.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumDeleteDocTask;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.backup.ContactsBackup;
import com.obsavio.backup.PrivAlbumBackup;
import com.obsavio.backup.ShareFileBackup;
import com.obsavio.backup.SystemAlbumBackup;
import com.obsavio.db.ContactsVersionDataHandler;
import com.obsavio.util.GlobalXUtil;
import com.umeng.socialize.utils.Log;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 备份文件到路由器的manager(手机)
 */

public class BackupRouterManagerModule extends ReactContextBaseJavaModule {

    private static final String TAG = "BackupRouterManagerModule";
    public BackupRouterManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The four backup helpers are created before the receiver is registered, since its handler
        // uses two of them.
        privAlbumBackup = new PrivAlbumBackup(reactContext);
        systemAlbumBackup = new SystemAlbumBackup(reactContext);
        contactsBackup = new ContactsBackup(reactContext);
        shareFileBackup = new ShareFileBackup(reactContext);

        BackupFinishReceiver receiver = new BackupFinishReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver checks this action again and also requires a type extra.
        filter.addAction("act.backup_or_restore.finish");
        // The flag overload exists from API 33. Newer targets reject dynamic receivers registered
        // without an export flag. Not exported limits delivery to broadcasts from this app; before
        // API 33 the app's signature permission does.
        if (Build.VERSION.SDK_INT >= 33) {
            this.getReactApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getReactApplicationContext().registerReceiver(receiver, filter,
                    getReactApplicationContext().getPackageName() + ".permission.BACKUP", null);
        }
    }

    private PrivAlbumBackup privAlbumBackup;
    private SystemAlbumBackup systemAlbumBackup;
    private ContactsBackup contactsBackup;
    private ShareFileBackup shareFileBackup;

    @Override
    public String getName() {
        return "BackupRouterManagerModule";
    }

    /**
     * Type strings accepted by stop, pause and continue; any other string is ignored.
     */
    private static final String BACK_TYPE_SYSTEM_KEY = "system";
    private static final String BACK_TYPE_SECRET_KEY = "secret";

    @ReactMethod
    public void beginBackup(String backType, final Callback callback) {
        String IP = GlobalXUtil.get().getConnectIP(this.getReactApplicationContext());
        String dsKey = GlobalXUtil.get().getDsKey(this.getReactApplicationContext());
        String userId = GlobalXUtil.get().getUserId(this.getReactApplicationContext());
        // Without an IP or key, no stage starts.
        if (TextUtils.isEmpty(IP) || TextUtils.isEmpty(dsKey)) {
            Log.e(this.getClass().getSimpleName(), "IP or dsKey is null");
            return;
        }

        // Contacts go first when the shared contacts list has entries, and their finish broadcast
        // then starts the private albums. The system album stage never starts here, only from the
        // receiver.
        if (SystemAlbumGlobalData.get().contactsEntryList.size() > 0 )
            contactsBackup.begin();
        else
            privAlbumBackup.begin(IP, userId, dsKey);

    }

    @ReactMethod
    public void stopBackup(String type, final Callback callback) {
        // Only "system" and "secret" act; other strings log an empty message and do nothing. A
        // null type throws, since a switch on a String dereferences it.
        switch (type) {
            case BACK_TYPE_SYSTEM_KEY:
                systemAlbumBackup.stop();
                break;
            case BACK_TYPE_SECRET_KEY:
                privAlbumBackup.stop();
                break;
            default:
                Log.e("", "");
                break;
        }
    }

    @ReactMethod
    public void pauseBackup(String type, final Callback callback) {
        // Same routing as stopBackup, except that unknown types are ignored without logging.
        switch (type) {
            case BACK_TYPE_SYSTEM_KEY:
                systemAlbumBackup.pause();
                break;
            case BACK_TYPE_SECRET_KEY:
                privAlbumBackup.pause();
                break;
            default:
                break;
        }
    }

    @ReactMethod
    public void continueBackup(String type, final Callback callback) {
        Log.d("continueBackup type:", type);
        // Same routing as pauseBackup, calling resume instead.
        switch (type) {
            case BACK_TYPE_SYSTEM_KEY:
                systemAlbumBackup.resume();
                break;
            case BACK_TYPE_SECRET_KEY:
                privAlbumBackup.resume();
                break;
            default:
                break;
        }
    }

    /**
     * 是否有文件或联系人未备份
     */
    @ReactMethod
    public void hadBackupFiles(Boolean needUpLoadContacts, final Callback callback) {
        // Shared by listeners that may finish in any order. Slots 0, 1 and 2 hold the private,
        // system and contact counts, with -1 meaning not yet known, and slot 3 turns 1 once a
        // failure has been reported. Whichever finish call fills the last slot invokes the
        // callback; a fail reports at once and blocks every later report.
        final int[] counts = new int[4];
        counts[0] = -1;//-1表示未返回结果
        counts[1] = -1;//-1表示未返回结果
        counts[2] = -1;//-1表示未返回结果
        counts[3] = 0;//1表示扫描失败，结果已返回

        if (needUpLoadContacts) {
            contactsBackup.scanContacts(new ContactsBackup.ScanListener() {
                @Override
                public void finish(int size) {
                    counts[2] = size;
                    if (counts[0] != -1 && counts[1] != -1 && counts[3] != 1) {
                        WritableMap map = new WritableNativeMap();
                        // Worked case: private 2, system 0 and contacts 0 give hadFiles true,
                        // hadSecrets true and hadSystems false.
                        map.putBoolean("hadFiles", counts[0] + counts[1] + counts[2] > 0);
                        map.putInt("errorCode", 0);
                        map.putBoolean("hadContacts", counts[2] > 0);
                        map.putBoolean("hadSecrets", counts[0] > 0);
                        map.putBoolean("hadSystems", counts[1] > 0);
                        callback.invoke(map);
                    }
                }
            });
        } else {
            // Without contacts this slot starts at 0, so only the two album scans gate the reply.
            counts[2] = 0;
        }


        privAlbumBackup.scanUnbackup(new PrivAlbumBackup.ScanListener() {
            @Override
            public void finish(List<AlbumDoc> list) {
                counts[0] = list.size();
                if (counts[1] != -1 && counts[2] != -1 && counts[3] != 1) {
                    WritableMap map = new WritableNativeMap();
                    map.putBoolean("hadFiles", counts[0] + counts[1] + counts[2] > 0);
                    map.putInt("errorCode", 0);
                    map.putBoolean("hadContacts", counts[2] > 0);
                    map.putBoolean("hadSecrets", counts[0] > 0);
                    map.putBoolean("hadSystems", counts[1] > 0);
                    callback.invoke(map);
                }
            }

            @Override
            public void fail(int errorCode) {
                // The callback can be invoked once: a second failing scan adds nothing.
                if (counts[3] == 1)
                    return;
                counts[3] = 1;
                WritableMap map = new WritableNativeMap();
                map.putBoolean("hadFiles", counts[0] + counts[1] > 0);
                // 0 means success in the finish replies, so a failure reporting 0 is sent as -1.
                if (errorCode == 0)
                    errorCode = -1;
                map.putInt("errorCode", errorCode);
                map.putBoolean("hadContacts", counts[2] > 0);
                map.putBoolean("hadSecrets", counts[0] > 0);
                map.putBoolean("hadSystems", counts[1] > 0);
                callback.invoke(map);
            }
        });
        systemAlbumBackup.scanUnbackup(new SystemAlbumBackup.ScanListener() {
            @Override
            public void finish(List<AlbumDoc> list) {
                counts[1] = list.size();
                if (counts[0] != -1 && counts[2] != -1 && counts[3] != 1) {
                    WritableMap map = new WritableNativeMap();
                    map.putBoolean("hadFiles", counts[0] + counts[1] + counts[2] > 0);
                    map.putInt("errorCode", 0);
                    map.putBoolean("hadContacts", counts[2] > 0);
                    map.putBoolean("hadSecrets", counts[0] > 0);
                    map.putBoolean("hadSystems", counts[1] > 0);
                    callback.invoke(map);
                }
            }

            @Override
            public void fail(int errorCode) {
                // The callback can be invoked once: a second failing scan adds nothing.
                if (counts[3] == 1)
                    return;
                counts[3] = 1;
                WritableMap map = new WritableNativeMap();
                map.putBoolean("hadFiles", counts[0] + counts[1] + counts[2] > 0);
                if (errorCode == 0)
                    errorCode = -1;
                map.putInt("errorCode", errorCode);
                map.putBoolean("hadContacts", counts[2] > 0);
                map.putBoolean("hadSecrets", counts[0] > 0);
                map.putBoolean("hadSystems", counts[1] > 0);
                callback.invoke(map);
            }
        });
    }

    @ReactMethod
    public void clearCurrentBackupFiles(final Callback callback) {


        // Empties the shared selection and refills it with exactly the docs in the backup list,
        // keyed by docId, before the task runs; any earlier selection is lost.
        SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
        for (AlbumDoc doc : SystemAlbumGlobalData.get().backupList) {
            SystemAlbumGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
        }
        SystemAlbumDeleteDocTask task = new SystemAlbumDeleteDocTask(this.getReactApplicationContext()) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The callback gets the task's Boolean result once the task has finished.
                callback.invoke(aBoolean);
            }
        };
        task.execute();
    }

    @ReactMethod
    public void setSupportFastBackup(Boolean support) {
        Log.d("fast", "setSupportFastBackup:" + support);
        // Stored per app context through GlobalXUtil; nothing in this module reads it back.
        GlobalXUtil.get().setSupportFastBackup(this.getReactApplicationContext(), support);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }

    /**
     * 用于导入联系人后需要重新备份联系人
     * 清除上次从路由器中返回的最后的version_num缓存
     */
    @ReactMethod
    public void contactsNeedBackup() {
        // Cleared per user id and router MAC id. The handler is closed afterwards, so each call
        // opens its own.
        ContactsVersionDataHandler handler = new ContactsVersionDataHandler(this.getReactApplicationContext());
        handler.clear(GlobalXUtil.get().getUserId(this.getReactApplicationContext()), GlobalXUtil.get().getDsMacId(this.getReactApplicationContext()));
        handler.close();
    }


    @ReactMethod
    public void hasShareFile(Callback callback) {
        // A static check that does not depend on the module's own shareFileBackup instance.
        callback.invoke(ShareFileBackup.hasShareFile(this.getReactApplicationContext()));
    }

    @ReactMethod
    public void backupShareFile() {
        // Uses the single ShareFileBackup created in the constructor, so start and cancel act on
        // the same instance.
        shareFileBackup.start();
    }

    @ReactMethod
    public void cancelBackupShareFile() {
        shareFileBackup.stop();
    }

    /**
     * 获取当前分享文件备份的状态
     */
    @ReactMethod
    public void getShareFileState() {
        // Nothing is returned; the static helper sends the state itself.
        ShareFileBackup.sendShareFileState(this.getReactApplicationContext());
    }

    /**
     * An inner class so it can reach the module's backup helpers. A finish with type secret starts
     * the system album, type contact starts the private albums, and any other type is ignored.
     */
    private class BackupFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra must be present; the action test repeats the filter.
            if(intent.getAction() != null &&
                    intent.getAction().equals("act.backup_or_restore.finish")
                    && intent.getStringExtra("type") != null) {
                if(intent.getStringExtra("type").equals("secret")) {
                    String IP = GlobalXUtil.get().getConnectIP(context);
                    String dsKey = GlobalXUtil.get().getDsKey(context);
                    // The argument order differs from the private stage: IP, key, then null.
                    systemAlbumBackup.begin(IP, dsKey, null);
                }else if(intent.getStringExtra("type").equals("contact")) {
                    // Read from the module's context rather than the broadcast's, unlike the
                    // secret branch.
                    String IP = GlobalXUtil.get().getConnectIP(BackupRouterManagerModule.this.getReactApplicationContext());
                    String dsKey = GlobalXUtil.get().getDsKey(BackupRouterManagerModule.this.getReactApplicationContext());
                    String userId = GlobalXUtil.get().getUserId(BackupRouterManagerModule.this.getReactApplicationContext());

                    privAlbumBackup.begin(IP, userId, dsKey);

                }


            }
        }
    }
}
