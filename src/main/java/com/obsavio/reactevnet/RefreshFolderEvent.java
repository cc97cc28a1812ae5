/*
 * Sends a "refreshFolderEvent" with no data, because getParams returns null rather than an empty
 * map. sendEvent builds a new instance for each call.
 */
package com.obsavio.reactevnet;

import android.content.Context;

import com.facebook.react.bridge.WritableMap;

/**
 * 更新文件夹操作*/
public class RefreshFolderEvent extends BaseReactEvent{
    @Override
    String getEventName() {
        return "refreshFolderEvent";
    }

    @Override
    protected WritableMap getParams() {
        return null;
    }

    public static void sendEvent(Context context) {
        RefreshFolderEvent event=new RefreshFolderEvent();
        event.send(context);
    }
}
