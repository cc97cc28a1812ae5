/*
 * Fills in a two-button OPODialog. createContentView inflates the layout and finds the message and
 * button views, then setMessage and setButton fill them. Those setters rely on the base
 * constructor having already called createContentView.
 */
package com.obsavio.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixraro.kangaroo.R;

/**
 * A message with two buttons. A press first runs the listener, while the dialog still shows, and
 * then closes it.
 */
public class OPOConfirmDialog extends OPODialog {
    public interface OnBtnClickListener {
        void onLeftBtnClick();

        void onRightBtnClick();
    }

    /**
     * These are assigned by createContentView while the OPODialog constructor runs, which is
     * before this class's field initializers would run. An initializer on them would overwrite the
     * views found there.
     */
    private TextView txtMessage;
    private Button btnLeft;
    private Button btnRight;

    public OPOConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        parent = LayoutInflater.from(context).inflate(R.layout.common_confirm_dialog, null);
        txtMessage = (TextView) parent.findViewById(R.id.txt_message);
        btnLeft = (Button) parent.findViewById(R.id.btn_left);
        btnRight = (Button) parent.findViewById(R.id.btn_right);
        return parent;
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public void setMessage(int resId) {
        txtMessage.setText(resId);
    }

    public void setButton(int leftResId, int rightResId, OnBtnClickListener listener) {
        // Resolves both resource ids to text through the dialog's context, then delegates to the
        // String overload.
        setButton(getContext().getString(leftResId), getContext().getString(rightResId), listener);
    }

    public void setButton(String left, String right, final OnBtnClickListener listener) {
        btnLeft.setText(left);
        btnRight.setText(right);
        // Calling setButton again replaces both labels and both click listeners.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftBtnClick();
                dismiss();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightBtnClick();
                dismiss();
            }
        });
    }
}
