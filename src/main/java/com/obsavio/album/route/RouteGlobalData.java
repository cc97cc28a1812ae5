/*
 * Holds album selection state for the whole process in one lazily created instance; the download
 * service reads and clears mapLocalPicSelect and mapSelectTime.
 */
package com.obsavio.album.route;

import android.content.Context;

import com.obsavio.album.AlbumDoc;

import java.util.HashMap;
import java.util.Map;

public class RouteGlobalData {


    private static volatile RouteGlobalData mInstance;

    // 私有构造函数
    private RouteGlobalData(Context context) {
    }

    /**
     * 初始化mInstance
     *
     * @param context
     */
    public static void init(Context context) {
        // Later calls keep the first instance, and the context argument is not stored.
        if (mInstance == null) {
            mInstance = new RouteGlobalData(context);
        }
    }

    /**
     * 获取类的实例
     */
    public static RouteGlobalData get() {
        // Returns null until init has run.
        return mInstance;
    }

    public Map<String, AlbumDoc> shareLocalPicSelect = new HashMap<String, AlbumDoc>();
    public Map<String, String> mapImgLoading = new HashMap<String, String>();

    public Map<String, String> mapSelectTime = new HashMap<String, String>();
    public Map<String, String> picLoadComete = new HashMap<String, String>();
    /**
     * Keyed by string; its values are the entries the download service iterates over.
     */
    public Map<String, AlbumDoc> mapLocalPicSelect = new HashMap<String, AlbumDoc>();
    public boolean isSelecting;
}
