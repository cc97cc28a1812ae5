/*
 * Exposes a QR scanner to React Native: each view is a QRCaptureView whose caption comes from the
 * login_qr_code string. Every decoded result is sent unchanged to JS as an onScanFinish event
 * under the key "result". The resumeScan command starts scanning again.
 */
package com.obsavio.viewmanager;

import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.ixraro.kangaroo.R;
import com.obsavio.QRCaptureView;
import com.obsavio.util.LogUtils;
import com.obsavio.viewmanager.event.QRPCReceiveMessageEvent;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * React Native manager for "ScanDownloadView". captureView holds the most recently created
 * instance; commands act on root.
 */
public class ScanDownloadView extends SimpleViewManager<LinearLayout> {
    private static final int COMMAND_SCAN = 1;
    public static final String NAME = "ScanDownloadView";
    QRCaptureView captureView;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected LinearLayout createViewInstance(ThemedReactContext reactContext) {
        captureView = new QRCaptureView(reactContext);
        captureView.setContent(reactContext.getString(R.string.login_qr_code), false);
        return captureView;
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final LinearLayout view) {
        // The listener goes on the captureView field, the view just created, since React Native
        // calls this right after createViewInstance; events carry view's id.
        captureView.setReceiveQRMessageListener(new QRCaptureView.ReceiveQRMessageListener() {
            @Override
            public void receive(String result) {
                LogUtils.d(result + " 6666666666");
                // The raw string goes into the map unparsed, so scanning "abc" sends { result:
                // "abc" }.
                WritableMap msgMap = Arguments.createMap();
                msgMap.putString("result", result);
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new QRPCReceiveMessageEvent(view.getId(), msgMap));
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS calls resumeScan, which arrives in receiveCommand as command 1.
        return MapBuilder.of("resumeScan", COMMAND_SCAN);
    }

    @Override
    public void receiveCommand(LinearLayout root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            // A delay of 0 restarts the preview at once on the targeted view; any other command id
            // is ignored.
            case COMMAND_SCAN:

                ((QRCaptureView) root).restartPreviewAfterDelay(0);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // QR_RECEIVE_MESSAGE events reach JS through the onScanFinish prop.
        return MapBuilder.<String, Object>builder()
                .put("QR_RECEIVE_MESSAGE", MapBuilder.of("registrationName", "onScanFinish"))
                .build();
    }
}
