/*
 * Reports the end of a share-to-folder operation as a "shareToFolderFinish" event with a success
 * flag and a message. sendSuccess relies on the defaults, true and an empty string, while sendFail
 * overrides both.
 */
package com.obsavio.reactevnet;

import android.content.Context;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class ShareToFolderFinishEvent extends BaseReactEvent{

    private static final String EVENT_NAME="shareToFolderFinish";

    private static final String PARAM_NAME_SUCCESS="success";
    private static final String PARAM_NAME_MESSAGE="message";

    /**
     * putBoolean unboxes this Boolean, so setting it to null would throw a NullPointerException
     * when getParams runs.
     */
    private Boolean success=true;
    private String message="";

    @Override
    String getEventName() {
        return EVENT_NAME;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected WritableMap getParams() {
        WritableMap map = new WritableNativeMap();
        map.putBoolean(PARAM_NAME_SUCCESS, success);
        map.putString(PARAM_NAME_MESSAGE, message);
        return map;
    }

    public static void sendSuccess(Context context) {
        ShareToFolderFinishEvent event = new ShareToFolderFinishEvent();
        event.send(context);
    }

    public static void sendFail(Context context,String message){
        ShareToFolderFinishEvent event = new ShareToFolderFinishEvent();
        event.setSuccess(false);
        // A null message is passed to putString unchanged.
        event.setMessage(message);
        event.send(context);
    }

}
