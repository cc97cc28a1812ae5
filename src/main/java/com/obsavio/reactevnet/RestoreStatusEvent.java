/*
 * Reports restore progress as a "restoreStatus" event that carries total and restored counts and a
 * status of "restore" or "finish". restore and finish differ only in that status string. Each
 * builds a new event, sets all three fields and sends it, so the defaults of 0, 0 and "restore"
 * matter only for instances built elsewhere.
 */
package com.obsavio.reactevnet;

import android.content.Context;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class RestoreStatusEvent extends BaseReactEvent{
    private static final String PARAM_NAME_TOTAL = "total";
    private static final String PARAM_NAME_RESTORED = "restored";
    private static final String PARAM_NAME_STATUS = "status";


    private int total = 0;
    private int restored = 0;
    private String status = "restore";

    @Override
    String getEventName() {
        return "restoreStatus";
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRestored(int restored) {
        this.restored = restored;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap map = new WritableNativeMap();
        // Counts go out as ints exactly as given. Nothing ties restored to total, so restore(ctx,
        // 10, 3) sends total 10 and restored 3.
        map.putInt(PARAM_NAME_TOTAL, total);
        map.putInt(PARAM_NAME_RESTORED, restored);
        map.putString(PARAM_NAME_STATUS, status);
        return map;
    }

    public static void restore(Context context, int total, int restored) {
        RestoreStatusEvent event = new RestoreStatusEvent();
        event.setRestored(restored);
        event.setTotal(total);
        event.setStatus("restore");
        event.send(context);
    }

    public static void finish(Context context, int total, int restored) {
        RestoreStatusEvent event = new RestoreStatusEvent();
        event.setTotal(total);
        event.setRestored(restored);
        event.setStatus("finish");
        event.send(context);
    }
}
