/*
 * Passes JS calls about the connected router into native state. The setters hand the IP, device
 * id, binding, Wi-Fi and feature flags to the GlobalXUtil singleton, while battery status lives in
 * the "user_account" preferences, written by setRouterStatus and read by getDeviceBatteryLevel.
 * setFuncSupport and refreshFolderCache also start AlbumCacheDataUtils loads of day data.
 * getTotalFileIds gets its Response straight back from sendRequest, on the thread that calls it.
 */
package com.obsavio.module;

import android.content.SharedPreferences;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.obsavio.album.AlbumCacheDataUtils;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.requestbuild.TotalFileIdListRH;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterModule extends ReactContextBaseJavaModule {
    public RouterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RouterModule";
    }

    @ReactMethod
    public void setIP(String ip) {
        GlobalXUtil.get().setConnectIP(getReactApplicationContext(), ip);
    }

    @ReactMethod
    public void setDsMacId(String id) {
        GlobalXUtil.get().setDsMacId(getReactApplicationContext(), id);
    }

    @ReactMethod
    public void getTotalFileIds(Boolean bReadAll, Boolean bContact) {
        // This method returns nothing to JS; any result comes only from what unpack does with the
        // body.
        TotalFileIdListRH request = new TotalFileIdListRH(getReactApplicationContext(), false, bReadAll);
        try {
            Response response = OkHttpUtils.getInstance().sendRequest(request);
            String _json = response.body().string();
            // unpack gets the whole body as one string; an I/O or JSON error is only printed, and
            // JS gets no sign of either.
            request.unpack(_json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getDeviceBatteryLevel(Callback callback) {
        SharedPreferences sp = OPOTools.getSharePreferences(getReactApplicationContext(), "user_account");
        // With no status stored yet the level is 1 and isBattery false; JS gets the two as
        // separate callback arguments.
        Float ret = sp.getFloat("battery", 1);
        callback.invoke(ret, sp.getBoolean("isBattery", false));
    }

    @ReactMethod
    public void setHasBindRouter(Boolean isRegister) {
        GlobalXUtil.get().setHasBindRouter(isRegister);
    }

    @ReactMethod
    public void setRouterStatus(String json) {
        // Keeps the box's battery level and whether it runs on battery where getDeviceBatteryLevel
        // reads them. A status without both keeps nothing.
        try {
            JSONObject status = new JSONObject(json);
            SharedPreferences.Editor editor = OPOTools.getEditor(getReactApplicationContext(), "user_account");
            // The double is narrowed to float because it is stored and read back with putFloat and
            // getFloat.
            editor.putFloat("battery", (float) status.getDouble("battery"));
            editor.putBoolean("isBattery", status.getBoolean("isBattery"));
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setHasDsWifi(Boolean isDsWifi) {
        GlobalXUtil.get().setHasDsWifi(getReactApplicationContext(), isDsWifi);
    }

    @ReactMethod
    public void setFuncSupport(ReadableMap map) {
        // A missing key counts as false, so each call sets all three flags: a map with only
        // videoPlayer true turns fastTransfer and contacts off.
        GlobalXUtil.get().setVideoPlayer(map.hasKey("videoPlayer") && map.getBoolean("videoPlayer"));
        GlobalXUtil.get().setFastTransfer(map.hasKey("fastTransfer") && map.getBoolean("fastTransfer"));
        GlobalXUtil.get().setContactsSupport(map.hasKey("contacts") && map.getBoolean("contacts"));
        // Each feature report also starts two day-data loads for the current user id.
        AlbumCacheDataUtils.get().getRouteDayData(getReactApplicationContext(), GlobalXUtil.get().getUserId(getReactApplicationContext()), 3, 0);
        AlbumCacheDataUtils.get().getRouteDayData(getReactApplicationContext(), GlobalXUtil.get().getUserId(getReactApplicationContext()), 5, 1);
    }

    @ReactMethod
    public void refreshFolderCache(ReadableArray list) {
        for (int i = 0; i < list.size(); i++) {
            // One folder load per entry in list, each with the same arguments; an empty list loads
            // nothing.
            AlbumCacheDataUtils.get().getFolderDayData(getReactApplicationContext(), list.getString(i), 10, 2, true);
        }
    }
}
