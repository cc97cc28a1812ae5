package com.obsavio.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.privacy.PrivacyAlbum;
import com.obsavio.album.privacy.PrivacyAlbumDataHandler;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.requestbuild.CheckPrivacyBackupRH;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.ThreadPoolUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

/**
 * Finds the private-album docs the box does not hold yet and hands them to the backup service
 * through broadcasts, as SystemAlbumBackup does for the system album.
 */
public class PrivAlbumBackup {

    public interface ScanListener {
        void finish(List<AlbumDoc> list);

        void fail(int errorCode);
    }

    private Context context;
    private List<AlbumDoc> backupList;
    /**
     * Captured in begin and reused by stop, pause and resume, so their type (4 fast, 1 normal)
     * matches the backup that was started.
     */
    private Boolean isFast = false;

    public PrivAlbumBackup(Context context) {
        this.context = context;
        this.backupList = new ArrayList<>();
    }

    /**
     * Starts the private-album backup of the last scan's list. With nothing to back up it reports
     * the "secret" stage finished at once, so the chain goes on to the system album.
     */
    public void begin(String ip, String userId, String dsKey) {
        isFast = GlobalXUtil.get().getFastTransfer();
        if (backupList.size() > 0) {
            SystemAlbumGlobalData.get().backupList.clear();
            SystemAlbumGlobalData.get().backupList.addAll(backupList);

            Intent it = new Intent("act.backup_or_restore");
            it.putExtra("ip", ip);
            it.putExtra("dsKey", dsKey);
            it.putExtra("userId", userId);
            it.putExtra("type", isFast ? 4 : 1);
            context.sendBroadcast(it);
        } else {
            Intent finishIntent = new Intent("act.backup_or_restore.finish");
            finishIntent.putExtra("type", "secret");
            context.sendBroadcast(finishIntent);
        }
    }

    public void stop() {
        send("act.backup_or_restore.stop");
    }

    public void pause() {
        send("act.backup_or_restore.pause");
    }

    public void resume() {
        send("act.backup_or_restore.resume");
    }

    private void send(String action) {
        Intent it = new Intent(action);
        it.putExtra("type", isFast ? 4 : 1);
        context.sendBroadcast(it);
    }

    /**
     * On the thread pool: every doc of every private album of the user (doc.desc holding the
     * album's password), less those the box reports as backed up. A failed check ends in
     * fail(code) with the box's status, or 0 when the box could not be asked.
     */
    public void scanUnbackup(final ScanListener listener) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<AlbumDoc> pending = new ArrayList<>();
                PrivacyAlbumDataHandler dataHandler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
                try {
                    for (PrivacyAlbum album : dataHandler.getAllAlbum()) {
                        List<AlbumDoc> docs = new ArrayList<>();
                        List<String> ids = new ArrayList<>();
                        Cursor cursor = dataHandler.getCursor(album.password);
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            AlbumDoc doc = dataHandler.getDayDocByCursor(cursor, album.password);
                            doc.desc = album.password;
                            docs.add(doc);
                            ids.add(doc.type == 1 ? doc.detailPic.url : doc.topPic.topUrl);
                        }
                        cursor.close();
                        if (docs.isEmpty()) {
                            continue;
                        }
                        Set<String> backedUp = new HashSet<>();
                        Response response = OkHttpUtils.getInstance().sendRequest(new CheckPrivacyBackupRH(context, album.password, ids));
                        try {
                            if (response.code() != 201) {
                                listener.fail(response.code());
                                return;
                            }
                            JSONArray array = new JSONArray(response.body().string());
                            for (int i = 0; i < array.length(); i++) {
                                backedUp.add(array.getString(i));
                            }
                        } finally {
                            response.close();
                        }
                        for (int i = 0; i < docs.size(); i++) {
                            if (!backedUp.contains(ids.get(i))) {
                                pending.add(docs.get(i));
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    listener.fail(0);
                    return;
                } finally {
                    dataHandler.close();
                }
                backupList.clear();
                backupList.addAll(pending);
                listener.finish(backupList);
            }
        });
    }
}
