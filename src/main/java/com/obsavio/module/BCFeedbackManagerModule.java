/*
 * Opens the feedback screen of the Alibaba feedback SDK for React Native, first attaching the
 * login time, user id and incremental user id as extra app info. The screen opens only when
 * storage read, storage write and camera permissions are all held. Otherwise the method only asks
 * for them and returns, so the caller must call it again after the user grants them.
 */
package com.obsavio.module;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsavio.util.GlobalXUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服反馈界面 以及相关出入参
 */

public class BCFeedbackManagerModule extends ReactContextBaseJavaModule {

    public BCFeedbackManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BCFeedbackManager";
    }
    private static final int CAMERA_PERMISSIONS = 1;
    /**
     * Request code for the combined camera and storage request; the answer comes back to the
     * activity's permission result handler under this code.
     */
    private static final int STORAGE_AND_CAMERA_PERMISSIONS = 2;
    @ReactMethod
    public void showFeedbackView() {
        // All three must be granted. The checks use the application context, while the request
        // below needs the current activity.
        if (ContextCompat.checkSelfPermission(this.getReactApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getReactApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getReactApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            // A fresh object is built on each call, so each opening reports the time of that call
            // as its loginTime, formatted in the device locale.
            JSONObject jsonObject = new JSONObject();
            // 获取当前时间，并格式化字符串
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date curDate = new Date();
            String cTime = formatter.format(curDate);
            try {
                jsonObject.put("loginTime", cTime);
                jsonObject.put("userid", GlobalXUtil.get().getUserId(this.getReactApplicationContext()));
                jsonObject.put("userIncrId", GlobalXUtil.get().getIncrId(this.getReactApplicationContext()));
            } catch (JSONException e) {
                // A failed put leaves the later keys unset, but the object is still sent and the
                // screen still opens.
                e.printStackTrace();
            }
            // Set ahead of the open call; both are static SDK calls with no handle linking them.
            FeedbackAPI.setAppExtInfo(jsonObject);
            FeedbackAPI.openFeedbackActivity();
        } else {
            // Asks for all three even when some are already granted, and nothing here waits for
            // the answer.
            ActivityCompat.requestPermissions(this.getCurrentActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_AND_CAMERA_PERMISSIONS);
        }
    }
}
