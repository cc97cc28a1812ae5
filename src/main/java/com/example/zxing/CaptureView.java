/*
 * Turns camera preview frames into QR results through a one-frame-at-a-time loop between the main
 * thread and a decode thread. requestFrame arms a one-shot preview callback only while scanning is
 * on. onPreviewFrame hands that frame and the preview size to the decode thread. decode posts
 * success or failure back to mainHandler, which clears the decoding flag and then either passes
 * the result to handleDecode or arms the next frame. The shared scanning and decoding flags are
 * what keep a second frame from being queued while one is still in flight.
 */
package com.example.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * A QR scanner as a view: the back camera's preview, with each preview frame decoded on a decode
 * thread until a code is found. handleDecode then receives it and scanning pauses until
 * restartPreviewAfterDelay. The camera is held while the view is attached.
 */
public class CaptureView extends LinearLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Set through setContent.
     */
    protected TextView contentTv;
    private SurfaceView previewView;
    private Camera camera;
    /**
     * True while frames should be decoded. It is cleared by handleDecode and on detach, and set
     * again on attach, after a failed decode and on restart_preview.
     */
    private boolean scanning;
    /** A frame is on the decode thread; later frames are dropped until it is done. */
    private boolean decoding;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Limited to QR codes by the hints set in the constructor. It is used only on the decode
     * thread, one frame at a time, and is reset after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Receives the decode thread's answers and the delayed restarts on the main thread, so the
     * flags and the camera are changed from that thread only.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Either answer ends the frame in flight, so onPreviewFrame will accept the next one.
            if (msg.what == R.id.decode_succeeded || msg.what == R.id.decode_failed) {
                decoding = false;
            }
            if (msg.what == R.id.decode_succeeded) {
                handleDecode((Result) msg.obj, null, 1f);
            } else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
                scanning = true;
                requestFrame();
            }
        }
    };

    public CaptureView(Context context) {
        this(context, null);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // POSSIBLE_FORMATS with only QR_CODE keeps the reader from trying other barcode kinds on
        // every frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.capture, this);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        contentTv = (TextView) findViewById(R.id.content);
        // Surface events let surfaceCreated attach the preview display once the surface exists.
        previewView.getHolder().addCallback(this);
    }

    /** The text under the preview; with showHelp a help icon follows it. */
    public void setContent(String text, boolean showHelp) {
        contentTv.setText(text);
        // A resource id of zero means no drawable, so without showHelp the right-hand icon is
        // removed.
        contentTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, showHelp ? R.drawable.ic_capture_help : 0, 0);
    }

    /** A code was found; scanning stays paused until restartPreviewAfterDelay. */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // With scanning cleared, requestFrame arms nothing and onPreviewFrame drops any frame that
        // still arrives.
        scanning = false;
    }

    public void restartPreviewAfterDelay(long delayMS) {
        // Dropping a pending restart first means two calls leave a single restart, timed from the
        // last call: 2000 ms and then 500 ms restarts 500 ms after the second call.
        mainHandler.removeMessages(R.id.restart_preview);
        mainHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new decode thread is made on each attach and quit on detach.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // Camera.open throws when the camera is busy or not allowed. The view then has no camera
        // and never scans.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera != null) {
            camera.startPreview();
            scanning = true;
            requestFrame();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        scanning = false;
        // Pending decode answers and restarts are dropped, so none of them arms a callback once
        // the camera is gone.
        mainHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            // The callback is cleared before release so that no frame reaches onPreviewFrame
            // afterwards.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            // quit ends the looper, so a decode message still queued is not run.
            decodeThread.quit();
            decodeThread = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If setPreviewDisplay fails, the preview is stopped and no frames follow.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // This does nothing unless scanning is on.
                requestFrame();
            } catch (IOException e) {
                camera.stopPreview();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * A one-shot callback delivers a single frame, so every decode answer has to ask again.
     */
    private void requestFrame() {
        if (camera != null && scanning) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while paused, while one is still decoding, before the decode thread
        // exists, and when the callback brings no buffer.
        if (!scanning || decoding || decodeHandler == null || data == null) {
            return;
        }
        decoding = true;
        // The frame's width and height come from the current preview size; the decode thread needs
        // them to read the buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
    }

    /** Runs on the decode thread: a found code goes to the main thread, else the next frame is asked for. */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The crop window is the whole frame (left 0, top 0, full width and height) and is not
            // mirrored. Only the leading luminance plane of the YUV buffer is read: 640x480 reads
            // 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            result = null;
        } finally {
            // The reader is reset after every frame, found or not, so no state carries into the
            // next frame.
            reader.reset();
        }
        if (result != null) {
            mainHandler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            mainHandler.sendEmptyMessage(R.id.decode_failed);
        }
    }
}
