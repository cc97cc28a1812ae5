/*
 * Sends the per-file state of team-folder uploads as the "backupShareFileState" event. The payload
 * is a map holding one array, "data", with one entry per ShareFileEntry in the list. The static
 * send builds a new instance around the caller's list, and it can drop calls that arrive within a
 * second of the previous send.
 */
package com.obsavio.reactevnet;

import android.content.Context;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.backup.entry.ShareFileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>类描述：</b>团队文件夹上传的事件 BackupShareFileEvent<br>
 */
public class BackupShareFileEvent extends BaseReactEvent {

    private List<ShareFileEntry> dataList = new ArrayList<>();

    public void setDataList(List<ShareFileEntry> dataList) {
        this.dataList = dataList;
    }

    @Override
    String getEventName() {
        return "backupShareFileState";
    }

    @Override
    protected WritableMap getParams() {
        WritableMap params = new WritableNativeMap();
        WritableArray writableArray = new WritableNativeArray();
        for (ShareFileEntry entry : dataList) {
            WritableMap item = new WritableNativeMap();
            // total and progress are turned into strings by concatenating them with "", while
            // state stays an int.
            item.putString("total", entry.getTotal() + "");
            item.putString("progress", entry.getProgress() + "");
            item.putInt("state", entry.getState());
            item.putString("name", entry.getName());
            item.putString("errorCode", entry.getErrorCode());
            item.putString("errorMessage",entry.getErrorMessage());
            writableArray.pushMap(item);
        }
        params.putArray("data", writableArray);
        return params;
    }

    private static long lastTime = 0;
    public static void send(Context context, List<ShareFileEntry> dataList, Boolean isNeedDelay) {

        // lastTime is static and is updated by every send that gets through, including unthrottled
        // ones. For example, a call with isNeedDelay false at 5000 ms makes a throttled call at
        // 5400 ms return early.
        long currentTime = System.currentTimeMillis();
        // throttled sends are dropped if less than a second has passed
        if (isNeedDelay && currentTime - lastTime < 1000){
            return;
        }
        lastTime = currentTime;
        BackupShareFileEvent event = new BackupShareFileEvent();
        event.setDataList(dataList);
        event.send(context);
    }
}
