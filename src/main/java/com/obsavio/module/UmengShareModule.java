/*
 * Shares a web link through the Umeng social SDK, with the given title and description and the
 * launcher icon as its thumbnail, on the platform picked by a channel number. MyUMShareListener
 * turns the SDK's outcome into a map whose status is success, error or cancel and passes it to the
 * JS callback.
 */
package com.obsavio.module;

import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.ixraro.kangaroo.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class UmengShareModule extends ReactContextBaseJavaModule {
    public UmengShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UmengShareModule";
    }

    @ReactMethod
    public void shareUrl(String title, String description, String url, int channel, Callback callback) {
        // The share action is bound to the current Activity, which must exist when this is called.
        ShareAction shareAction = new ShareAction(getReactApplicationContext().getCurrentActivity());
        // A channel outside 1 to 4 only shows a toast, and no platform is set for it.
        switch (channel) {
            case 1://qq
                shareAction.setPlatform(SHARE_MEDIA.QQ);
                break;
            case 2://wechat
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case 3://wechat friend
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case 4://weibo
                shareAction.setPlatform(SHARE_MEDIA.SINA);
                break;
            default:
                Toast.makeText(getReactApplicationContext(), "暂不支持该渠道分享", Toast.LENGTH_SHORT).show();
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(description);//描述
        // The thumbnail is always the launcher icon, whatever the url points to.
        UMImage image = new UMImage(getReactApplicationContext(), R.mipmap.ic_launcher);
        web.setThumb(image);
        shareAction.withMedia(web).setCallback(new MyUMShareListener(callback)).share();
    }

    /**
     * Static, so it holds no reference to the module, only to the JS callback, which each outcome
     * invokes once with a status map.
     */
    private static class MyUMShareListener implements UMShareListener {

        Callback mCallback;

        MyUMShareListener(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            WritableMap response = new WritableNativeMap();
            response.putString("status", "success");
            mCallback.invoke(response);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            WritableMap response = new WritableNativeMap();
            response.putString("status", "error");
            // The error map adds the Throwable's message beside the status.
            response.putString("message", throwable.getMessage());
            mCallback.invoke(response);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            WritableMap response = new WritableNativeMap();
            response.putString("status", "cancel");
            mCallback.invoke(response);
        }
    }
}
