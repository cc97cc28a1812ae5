/*
 * Logs the user in through WeChat with the Umeng social SDK and passes the profile to JS through
 * one callback. The first argument is an error message or "cancel"; on success it is null and the
 * second is a map of the user's fields. getPlatformInfo starts from the current Activity, so one
 * must be showing.
 */
package com.obsavio.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.util.OPOTools;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UmengLoginManagerModule extends ReactContextBaseJavaModule {
    public UmengLoginManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UmengLoginManager";
    }

    @ReactMethod
    public void weixinLogin(final Callback callback) {
        // onStart sends nothing; each other outcome invokes the callback exactly once, as a React
        // Native callback can be called only once.
        UMShareAPI.get(getReactApplicationContext()).getPlatformInfo(getReactApplicationContext().getCurrentActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int arg1, Map<String, String> result) {
                WritableMap response = new WritableNativeMap();
                // uid, openid and accessToken go through OPOTools.XORString with 1125 before
                // leaving native code; name, icon URL and gender are sent as they are, gender
                // under both keys.
                response.putString("uid", OPOTools.XORString(result.get("uid"), 1125));
                response.putString("openid", OPOTools.XORString(result.get("openid"), 1125));
                response.putString("accessToken", OPOTools.XORString(result.get("accessToken"), 1125));
                response.putString("name", result.get("name"));
                response.putString("iconurl", result.get("iconurl"));
                response.putString("unionidGender", result.get("gender"));
                response.putString("gender", result.get("gender"));
                callback.invoke(null, response);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int arg1, Throwable throwable) {
                callback.invoke(throwable.getMessage(), null);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int arg1) {
                // JS tells a cancel from an error only by the string "cancel" in the first
                // argument.
                callback.invoke("cancel", null);
            }
        });
    }
}
