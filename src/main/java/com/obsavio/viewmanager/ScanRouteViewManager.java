/*
 * Exposes a QR scanning view to React Native under the name ScanRouteView. createViewInstance
 * builds a QRCaptureView, sets its content from a string resource and keeps it in a field.
 * addEventEmitters then hooks that stored view's help-click and scan-result callbacks to direct
 * events tagged with the view's id. JavaScript can send one command, resumeScan, which restarts
 * the capture preview.
 */
package com.obsavio.viewmanager;

import android.widget.LinearLayout;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.ixraro.kangaroo.R;
import com.obsavio.QRCaptureView;
import com.obsavio.listener.OnClickHelpListener;
import com.obsavio.viewmanager.event.QRGuideClickEvent;
import com.obsavio.viewmanager.event.QRReceiveMessageEvent;

import java.util.Map;

import javax.annotation.Nullable;

public class ScanRouteViewManager extends SimpleViewManager<LinearLayout> {
    private static final String NAME = "ScanRouteView";
    /**
     * Integer id that getCommandsMap publishes to JavaScript as resumeScan and that receiveCommand
     * switches on.
     */
    private static final int COMMAND_SCAN = 1;

    /**
     * Set by createViewInstance and read by addEventEmitters, which React Native calls after the
     * view has been created.
     */
    QRCaptureView captureView;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected LinearLayout createViewInstance(final ThemedReactContext reactContext) {
        captureView = new QRCaptureView(reactContext);
        captureView.setContent(reactContext.getString(R.string.repeater_name), true);
        return captureView;
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final LinearLayout view) {
        captureView.setOnClickHelpListener(new OnClickHelpListener() {
            @Override
            public void onClick() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new QRGuideClickEvent(view.getId()));
            }
        });
        captureView.setReceiveQRMessageListener(new QRCaptureView.ReceiveQRMessageListener() {
            @Override
            public void receive(String msg) {
                // Forwards the decoded message with the view id, so the JavaScript side can tell
                // which component scanned it.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new QRReceiveMessageEvent(view.getId(), msg));
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("resumeScan", COMMAND_SCAN);
    }

    @Override
    public void receiveCommand(LinearLayout root, int commandId, @Nullable ReadableArray args) {

        switch (commandId) {
            case COMMAND_SCAN:
                ((QRCaptureView) root).restartPreviewAfterDelay(0);
                break;
        }

    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each key is an event name and each value names the JavaScript prop that receives it, so
        // these two handlers are reachable only through these entries.
        return MapBuilder.<String, Object>builder()
                .put("QR_GUIDE_CLICK", MapBuilder.of("registrationName", "onGuideClick"))
                .put("QR_RECEIVE_MESSAGE", MapBuilder.of("registrationName", "onScanFinish"))
                .build();
    }

}
