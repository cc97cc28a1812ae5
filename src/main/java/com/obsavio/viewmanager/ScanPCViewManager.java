/*
 * Exposes a QR scanner to React Native as "ScanPCView", captioned with the forget_do string. A
 * decoded code must be a JSON object; its top-level fields are flattened into a string map and
 * sent to JS as onScanFinish. Taps on the help entry go out as onGuideClick. The resumeScan
 * command restarts the preview.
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
import com.obsavio.listener.OnClickHelpListener;
import com.obsavio.viewmanager.event.QRGuideClickEvent;
import com.obsavio.viewmanager.event.QRPCReceiveMessageEvent;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * React Native manager for "ScanPCView". captureView holds the most recently created instance;
 * commands act on root.
 */
public class ScanPCViewManager extends SimpleViewManager<LinearLayout> {
    private static final int COMMAND_SCAN = 1;
    private static final String NAME = "ScanPCView";
    QRCaptureView captureView;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected LinearLayout createViewInstance(ThemedReactContext reactContext) {
        captureView = new QRCaptureView(reactContext);
        captureView.setContent(reactContext.getString(R.string.forget_do), false);
        return captureView;
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final LinearLayout view) {
        // Both listeners go on the captureView field, the view just created, and each event
        // carries view's id.
        captureView.setOnClickHelpListener(new OnClickHelpListener() {
            @Override
            public void onClick() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new QRGuideClickEvent(view.getId()));
            }
        });
        captureView.setReceiveQRMessageListener(new QRCaptureView.ReceiveQRMessageListener() {
            @Override
            public void receive(String sceneValue) {
                try {
                    // Throws JSONException unless the text is a JSON object, for instance when the
                    // code holds a plain URL.
                    JSONObject jsonObject = new JSONObject(sceneValue);
                    Iterator<String> it = jsonObject.keys();
                    WritableMap msgMap = Arguments.createMap();
                    while (it.hasNext()) {
                        String key = it.next();
                        // On Android, getString turns non-string values into text, so
                        // {"a":"x","n":5} yields a="x" and n="5", and nested objects arrive as
                        // JSON text.
                        String value = jsonObject.getString(key);
                        msgMap.putString(key,value);
                    }
                    // Dispatch happens only after every key is copied, so a failure partway
                    // through sends nothing.
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                            new QRPCReceiveMessageEvent(view.getId(), msgMap));
                } catch (JSONException e) {
                    // Not a PC code: JS gets nothing and scanning goes on.
                    e.printStackTrace();
                    ((QRCaptureView) view).restartPreviewAfterDelay(0);
                }
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // resumeScan arrives from JS as command 1.
        return MapBuilder.of("resumeScan", COMMAND_SCAN);
    }

    @Override
    public void receiveCommand(LinearLayout root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case COMMAND_SCAN:

                // A delay of 0 restarts the preview immediately, on the view the command targets.
                ((QRCaptureView) root).restartPreviewAfterDelay(0);
                break;
            default:
                break;

        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Uses the same QR_RECEIVE_MESSAGE name and onScanFinish prop as ScanDownloadView, plus
        // QR_GUIDE_CLICK for help taps.
        return MapBuilder.<String, Object>builder()
                .put("QR_GUIDE_CLICK", MapBuilder.of("registrationName", "onGuideClick"))
                .put("QR_RECEIVE_MESSAGE", MapBuilder.of("registrationName", "onScanFinish"))
                .build();
    }
}
