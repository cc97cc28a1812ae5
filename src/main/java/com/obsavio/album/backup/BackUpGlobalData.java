/*
 * Holds process-wide backup selection state: the edit-mode flag and the map of selected docs keyed
 * by docId.
 */
package com.obsavio.album.backup;

import android.content.Context;

import com.obsavio.album.AlbumDoc;

import java.util.HashMap;
import java.util.Map;

public class BackUpGlobalData {
    public boolean isSelecting;

    public Map<String,AlbumDoc> mapLocalPicSelect = new HashMap<>();


    private static volatile BackUpGlobalData mInstance=null;

    private BackUpGlobalData(Context ctx){

    }

    /**
     * Only the first call creates the instance. get() returns null until init has run.
     */
    public static void init(Context ctx){
        if (mInstance==null){
            mInstance =new BackUpGlobalData(ctx);
        }
    }

    public static BackUpGlobalData get(){
        return mInstance;
    }


}
