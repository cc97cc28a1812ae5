/*
 * Process-wide holder for app state, split between two SharedPreferences files and plain fields.
 * Account values (user, dsKey, token, incrId and several flags) live in "user_account", and the
 * device IP and dsMacId live in "device_data". Capture, pause, connect status, push token, album
 * lists and feature flags stay in memory and are lost when the process ends. init must run once
 * before get, which returns null until then. Storing a new non-empty dsKey schedules a feature
 * query whose reply sets the videoPlayer flag.
 */
package com.obsavio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.obsavio.album.AlbumDoc;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.requestbuild.FuncSupportRH;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class GlobalXUtil {
    private Context context;
    private String pushToken;
    /**
     * Album lists kept in memory per album id; an entry stays until it is removed or replaced.
     */
    private Map<String, List<AlbumDoc>> mapLargeAlbumDoc;
    private boolean isFromCapture;
    private boolean wasPaused;
    private int connectStatus;
    /**
     * Language tag, "zh-CN" unless a caller reassigns this public field.
     */
    public String httpLanguage;
    private boolean isIdentify;
    /**
     * The single instance, set by the first init and never replaced afterwards.
     */
    private static GlobalXUtil xUtil;
    /**
     * Written by getFuncSupport: on success it copies the request's videoPlayer field, and on a
     * failed request it is set to false.
     */
    private boolean videoPlayer = false;
    private boolean fastTransfer = false;
    private boolean contacts = false;


    private GlobalXUtil(Context context) {
        // This context serves the methods that take none: getHasDsWifi, setIdentify, getIdentify,
        // setHasBindRouter and hasBindRouter.
        this.context = context;
        httpLanguage = "zh-CN";
        mapLargeAlbumDoc = new HashMap<String, List<AlbumDoc>>();
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, are
     * ignored.
     */
    public static void init(Context context) {
        if (null == xUtil) {
            xUtil = new GlobalXUtil(context);
        }
    }

    public String getConnectIP(Context context) {
        String ip = OPOTools.getSharePreferences(context, "device_data").getString("ip", "");
        return ip;
    }

    public void setConnectIP(Context context, String ip) {
        String storedIp = OPOTools.getSharePreferences(context, "device_data").getString("ip", "");
        // commit writes to disk synchronously, so an unchanged IP is skipped to avoid that cost.
        if (!storedIp.equals(ip)) {
            OPOTools.getEditor(context, "device_data").putString("ip", ip).commit();
        }
    }


    /**
     * The result is written through get(), the shared instance. It copies
     * funcSupportRH.videoPlayer as it stands when onSuccess runs.
     */
    private void getFuncSupport(Context context) {
        final FuncSupportRH funcSupportRH = new FuncSupportRH(context);
        OkHttpUtils.getInstance().sendRequest(funcSupportRH, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                GlobalXUtil.get().setVideoPlayer(false);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                GlobalXUtil.get().setVideoPlayer(funcSupportRH.videoPlayer);
            }
        },"",false);
    }

    public String getUserId(Context context) {
        String userId = OPOTools.getSharePreferences(context, "user_account").getString("user", "");
        return userId;
    }

    public void setUserId(Context context, String user) {
        OPOTools.getEditor(context, "user_account").putString("user", user).commit();
    }

    public String getDsKey(Context context) {
        return OPOTools.getSharePreferences(context, "user_account").getString("dsKey", "");
    }

    public void setDsKey(final Context context, String dsKey) {

        String oldDsKey = getDsKey(context);

        // Only a non-empty key that differs from the stored one triggers the query, while the key
        // itself is stored on every call. equals is called on dsKey, so it must not be null.
        if (!dsKey.equals(oldDsKey) && !TextUtils.isEmpty(dsKey)) {

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one; the task runs 3000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    getFuncSupport(context);
                }
            }, 3000);
        }

        // The commit follows the scheduling at once, so the new key is already stored when the
        // delayed query runs 3 s later.
        OPOTools.getEditor(context, "user_account").putString("dsKey", dsKey).commit();
    }

    public void setDsMacId(Context context, String dsMacId) {
        String storedDsMacId = OPOTools.getSharePreferences(context, "device_data").getString("dsMacId", "");
        // As in setConnectIP, the value is written only when it changed.
        if (!storedDsMacId.equals(dsMacId)) {
            OPOTools.getEditor(context, "device_data").putString("dsMacId", dsMacId).commit();
        }
    }

    public String getDsMacId(Context context) {
        String dsMacId = OPOTools.getSharePreferences(context, "device_data").getString("dsMacId", "");
        return dsMacId;
    }

    public void setToken(Context context, String token) {
        OPOTools.getEditor(context, "user_account").putString("token", token).commit();
    }

    public String getToken(Context context) {
        return OPOTools.getSharePreferences(context, "user_account").getString("token", "");
    }

    public void setIncrId(Context context, String token) {
        OPOTools.getEditor(context, "user_account").putString("incrId", token).commit();
    }

    public String getIncrId(Context context) {
        return OPOTools.getSharePreferences(context, "user_account").getString("incrId", "");
    }

    /**
     * Reads with the context from init rather than a parameter, under the key "hsDsWifi",
     * defaulting to false.
     */
    public Boolean getHasDsWifi() {
        return OPOTools.getSharePreferences(context, "user_account").getBoolean("hsDsWifi", false);
    }

    public void setHasDsWifi(Context context, Boolean hasWifi) {
        SharedPreferences.Editor editor = OPOTools.getEditor(context, "user_account");
        editor.putBoolean("hsDsWifi", hasWifi).commit();
    }

    /**
     * Despite the parameter name hasWifi, this stores the fast-backup flag, which reads back as
     * false until set.
     */
    public void setSupportFastBackup(Context context, Boolean hasWifi) {
        SharedPreferences.Editor editor = OPOTools.getEditor(context, "user_account");
        editor.putBoolean("KEY_SUPPORT_FAST_BACKUP", hasWifi).commit();
    }

    public Boolean getSupportFastBackup(Context context) {

        return OPOTools.getSharePreferences(context, "user_account").getBoolean("KEY_SUPPORT_FAST_BACKUP", false);
    }

    /**
     * Returns null until init has run.
     */
    public static GlobalXUtil get() {
        return xUtil;
    }

    public void removeAlbumDocCache(String aid) {
        mapLargeAlbumDoc.remove(aid);
    }

    /**
     * When aid is cached, the stored list itself is returned, so changes to it alter the cache.
     * Otherwise a fresh empty list is returned and nothing is stored.
     */
    public List<AlbumDoc> getAlbumDocCache(String aid) {
        List<AlbumDoc> lstAlbumDoc = new ArrayList<AlbumDoc>();
        if (mapLargeAlbumDoc.containsKey(aid)) {
            lstAlbumDoc = mapLargeAlbumDoc.get(aid);
        }
        return lstAlbumDoc;
    }

    /**
     * Replaces any list already held under the same aid.
     */
    public void putAlbumDocCache(String aid, List<AlbumDoc> lstAlbumDoc) {
        mapLargeAlbumDoc.put(aid, lstAlbumDoc);
    }


    public void setFromCapture(boolean isFromCapture) {
        this.isFromCapture = isFromCapture;
    }

    public boolean isFromCapture() {
        return isFromCapture;
    }

    public void setWasPaused(boolean wasPaused) {
        this.wasPaused = wasPaused;
    }

    public boolean isWasPaused() {
        return wasPaused;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getConnectStatus() {
        return connectStatus;
    }


    /**
     * Persisted in user_account with the context from init; the isIdentify field is neither read
     * nor written here.
     */
    public void setIdentify(boolean identify) {
        OPOTools.getEditor(context, "user_account")
                .putBoolean("identify", identify).commit();
    }

    public boolean getIdentify() {
        return OPOTools.getSharePreferences(context, "user_account")
                .getBoolean("identify", false);
    }

    public void setPushToken(String token) {
        this.pushToken = token;
    }

    public String getPushToken() {
        // Both null and "" come back as "", so callers never receive null.
        return TextUtils.isEmpty(pushToken) ? "" : pushToken;
    }

    public void setHasBindRouter(Boolean has) {
        SharedPreferences.Editor editor = OPOTools.getEditor(context, "user_account");
        editor.putBoolean("hasBindRouter", has).commit();
    }

    public Boolean hasBindRouter() {
        return OPOTools.getSharePreferences(context, "user_account").getBoolean("hasBindRouter", false);
    }
    /**
     * In-memory flag that starts false and changes only through setVideoPlayer, which the feature
     * query also calls.
     */
    public Boolean getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(boolean videoPlayer) {
        this.videoPlayer = videoPlayer;
    }
    /**
     * fastTransfer and contacts both start false and change only through their setters.
     */
    public Boolean getFastTransfer() {
        return fastTransfer;
    }

    public void setFastTransfer(boolean fastTransfer) {
        this.fastTransfer = fastTransfer;
    }
    public Boolean getContactsSupport(){return contacts;}
    public void setContactsSupport(boolean contacts){this.contacts = contacts;}
}
