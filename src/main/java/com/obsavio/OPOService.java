/*
 * Background service that builds a table of eight backup and restore workers and drives them from
 * broadcasts. onCreate fills the table, then registers a permission-guarded receiver for start,
 * pause, stop and resume actions, then initializes two album data singletons. The receiver chooses
 * a worker by the intent's "type" extra and calls the matching method on it. Each start command
 * rescans local pictures through both singletons. onDestroy unregisters the receiver.
 */
package com.obsavio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.backup.BaseBackupOrRestoreService;
import com.obsavio.backup.ContactsBackupService;
import com.obsavio.backup.ContactsRestoreService;
import com.obsavio.backup.PrivAlbumBackupService;
import com.obsavio.backup.PrivAlbumFastBackupService;
import com.obsavio.backup.SystemAlbumBackupService;
import com.obsavio.backup.SystemAlbumFastBackupService;
import com.obsavio.clearlike.ClearLikePicData;

public class OPOService extends Service {

    private GlobalBroadcastReceiver receiver;
    /**
     * Indexed by the broadcast's "type" extra. Slots 0 to 7 are filled in onCreate before the
     * receiver is registered, so no broadcast can reach an empty slot.
     */
    private BaseBackupOrRestoreService[] backupOrRestore = new BaseBackupOrRestoreService[8];

    @Override
    public void onCreate() {
        super.onCreate();
        backupOrRestore[0] = new SystemAlbumBackupService(this);
        backupOrRestore[1] = new PrivAlbumBackupService(this);
        backupOrRestore[2] = new SystemAlbumBackupService(this);
        backupOrRestore[3] = new SystemAlbumFastBackupService(this);
        backupOrRestore[4] = new PrivAlbumFastBackupService(this);
        backupOrRestore[5] = new SystemAlbumFastBackupService(this);
        backupOrRestore[6] = new ContactsBackupService(this);
        backupOrRestore[7] = new ContactsRestoreService(this);

        receiver = new GlobalBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("act.backup_or_restore");
        filter.addAction("act.backup_or_restore.stop");
        filter.addAction("act.backup_or_restore.resume");
        filter.addAction("act.backup_or_restore.pause");
        // Only senders that hold the app's signature permission reach the receiver.
        registerReceiver(receiver, filter, getPackageName() + ".permission.BACKUP", null);

        // These init calls must stay in onCreate, because onStartCommand calls get() on both
        // singletons and the system always calls onCreate first.
        SystemAlbumGlobalData.init(this);
        ClearLikePicData.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SystemAlbumGlobalData.get().scanLocalPicture();
        Log.e("1","onStartCommand: " );
        ClearLikePicData.get().scanLocalPicture();
        // START_STICKY asks the system to restart the service after it is killed. A restart may
        // pass a null intent, which is harmless here because the intent is never read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering here keeps the receiver from outliving the service that registered it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class GlobalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only these four actions. In every case a missing "type" extra
            // defaults to slot 0, and a value outside 0 to 7 throws
            // ArrayIndexOutOfBoundsException.
            switch (action) {
                case "act.backup_or_restore": {
                    int type = intent.getIntExtra("type", 0);
                    String ip = intent.getStringExtra("ip");
                    String dsKey = intent.getStringExtra("dsKey");
                    String userId = intent.getStringExtra("userId");
                    String folderId = intent.getStringExtra("folderId");
                    // The second argument is always null. The string extras are null when the
                    // intent lacks them, and they are passed to the worker as they are.
                    backupOrRestore[type].start(ip,null, dsKey,userId, folderId);
                    break;
                }
                case "act.backup_or_restore.pause": {
                    int type = intent.getIntExtra("type", 0);
                    backupOrRestore[type].pause();
                    break;
                }
                case "act.backup_or_restore.stop": {
                    int type = intent.getIntExtra("type", 0);
                    backupOrRestore[type].stop();
                    break;
                }
                case "act.backup_or_restore.resume": {
                    int type = intent.getIntExtra("type", 0);
                    backupOrRestore[type].resume();
                    break;
                }
            }
        }
    }
}
