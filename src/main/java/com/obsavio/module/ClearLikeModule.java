/*
 * Gives React Native the global identify status, identify progress, and a count of backed-up files
 * that still appear in the system album. getBackUpCount flattens the album's "all" entry into a
 * set of file ids. It then reads every fileId row in the backup database and counts the distinct
 * ids found in both places.
 */
package com.obsavio.module;

import android.database.Cursor;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.clearlike.ClearLikePicData;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClearLikeModule extends ReactContextBaseJavaModule{

    public ClearLikeModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "LikeListModule";
    }

    @ReactMethod
    public void getIdentifyStatus(Callback callback) {
        callback.invoke(GlobalXUtil.get().getIdentify());
    }

    @ReactMethod
    public void getIdentifySize(Callback callback) {
        // Progress is sent as "identified/total"; for example, 3 of 10 gives "3/10".
        callback.invoke(ClearLikePicData.get().identifySize + "/"+  ClearLikePicData.get().totalPicSize);
    }
    @ReactMethod
    public void getBackUpCount(Callback callback) {

        // The key is the localized R.string.all text, so this lookup only works if the album data
        // was stored under that same resource string; the value is an Object[] with the ordered
        // group list at [0] and a group-to-docs map at [1].
        final Object[] objects = SystemAlbumGlobalData.get().mapTagDocs.get(getReactApplicationContext().getString(R.string.all));
        List<AlbumDoc> lstAllDoc = new ArrayList<>();
        if(objects != null){
            final List<SystemAlbumGroup> lstDayOutGroup = (List<SystemAlbumGroup>) objects[0];
            final Map<SystemAlbumGroup, List<AlbumDoc>> mapDayOutDoc =  (Map<SystemAlbumGroup, List<AlbumDoc>>) objects[1];
                // Groups are visited in list order and each group's docs are appended, giving one
                // flat list of every doc in the album.
                for (SystemAlbumGroup day : lstDayOutGroup) {
                    lstAllDoc.addAll(mapDayOutDoc.get(day));
                }
        }
        // With no "all" entry the set stays empty, so the count sent back is 0.
        Set<String> systemAlbumSet = new HashSet<>(lstAllDoc.size());
        for (AlbumDoc doc : lstAllDoc) {
            systemAlbumSet.add(doc.getFileId());
        }
        BackupDocDataHandler handler = new BackupDocDataHandler(getReactApplicationContext());
        // A set, so a fileId that appears in several backup rows is counted once.
        Set<String> needDeleteSet = new HashSet<>();
        Cursor cursor = handler.selectAll();
        while (cursor.moveToNext()) {
            String fileId = cursor.getString(cursor.getColumnIndex("fileId"));
            if (systemAlbumSet.contains(fileId)) {
                needDeleteSet.add(fileId);
            }
        }
        handler.close();

        // The value is the number of distinct ids that are both backed up and still present in the
        // system album.
        callback.invoke(needDeleteSet.size());
    }
}
