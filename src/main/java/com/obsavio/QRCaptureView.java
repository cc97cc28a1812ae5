/*
 * Scanner view built on CaptureView that adds two optional callbacks. After the base class handles
 * a decode, the decoded text goes to a ReceiveQRMessageListener, and taps on the inherited
 * contentTv go to an OnClickHelpListener. Both listeners are plain fields that are checked for
 * null only at the moment they are needed, so either can be set before or after initView and can
 * be left unset.
 */
package com.obsavio;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.example.zxing.CaptureView;
import com.google.zxing.Result;
import com.obsavio.listener.OnClickHelpListener;

public class QRCaptureView extends CaptureView {

    OnClickHelpListener listener;
    ReceiveQRMessageListener receiveQRMessageListener;

    public QRCaptureView(Context context) {
        super(context);
    }

    public QRCaptureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // The base handling runs first, so the listener gets the text only after CaptureView has
        // processed the result.
        super.handleDecode(rawResult, barcode, scaleFactor);
        if (receiveQRMessageListener != null) {
            receiveQRMessageListener.receive(rawResult.getText());
        }
    }

    @Override
    public void initView() {
        super.initView();

        // contentTv comes from the base class and must be non-null once super.initView() returns,
        // or attaching this listener throws.
        contentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public void setOnClickHelpListener(OnClickHelpListener listener) {
        this.listener = listener;
    }

    public interface ReceiveQRMessageListener {
        void receive(String content);
    }

    public void setReceiveQRMessageListener(ReceiveQRMessageListener receiveQRMessageListener) {
        this.receiveQRMessageListener = receiveQRMessageListener;
    }
}
