/*
 * Builds a payload holding a single picture count under the key "pic_count", and the static helper
 * sends it through the inherited send(context). getEventName returns null here, so this class
 * supplies no event name.
 */
package com.obsavio.reactevnet;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * <br>功能简述: 清除 收藏图片数量
 */
public class ClearLikePicCountEvent extends BaseReactEvent {

    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String getEventName() {
        return null;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = Arguments.createMap();
        params.putInt("pic_count", count);
        return params;
    }

    public static void sendEventContext(@NonNull Context context, int picCount) {
        ClearLikePicCountEvent event = new ClearLikePicCountEvent();

        event.setCount(picCount);
        event.send(context);
    }
}
