/*
 * A text-input dialog built on OPODialog. The constructor sets the message and hint on views that
 * createContentView found while the base constructor ran. getContent returns the trimmed entry,
 * and setButton wires the two buttons. The left button always closes the dialog after its listener
 * runs. The right one closes it unless its listener calls setIsNeedDismiss(true) during that
 * press.
 */
package com.obsavio.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixraro.kangaroo.R;

/**
 * A message, a text field and two buttons. The right button's listener may call
 * setIsNeedDismiss(true) to keep the dialog open (such as for input it rejects).
 */
public class OPOInputDialog extends OPODialog {
    public interface OnBtnClickListener {
        void onLeftBtnClick();

        void onRightBtnClick();
    }

    public EditText etInput;
    /**
     * The view fields are assigned by createContentView during the OPODialog constructor; an
     * initializer on them would run afterwards and overwrite those views.
     */
    private TextView txtMessage;
    private Button btnLeft;
    private Button btnRight;
    private boolean keepOpen;

    public OPOInputDialog(Context context, int messageResId, int hintResId) {
        super(context);
        // txtMessage and etInput are already set here because super(context) ran
        // createContentView.
        txtMessage.setText(messageResId);
        etInput.setHint(hintResId);
    }

    @Override
    protected View createContentView(Context context) {
        parent = LayoutInflater.from(context).inflate(R.layout.common_input_dialog, null);
        txtMessage = (TextView) parent.findViewById(R.id.txt_message);
        etInput = (EditText) parent.findViewById(R.id.et_input);
        btnLeft = (Button) parent.findViewById(R.id.btn_left);
        btnRight = (Button) parent.findViewById(R.id.btn_right);
        return parent;
    }

    public String getContent() {
        // Leading and trailing whitespace is dropped, so "  abc " gives "abc" and blank input
        // gives "".
        return etInput.getText().toString().trim();
    }

    /** true keeps the dialog open after the current right-button press. */
    public void setIsNeedDismiss(boolean isNeedDismiss) {
        this.keepOpen = isNeedDismiss;
    }

    public void setButton(int leftResId, int rightResId, final OnBtnClickListener listener) {
        btnLeft.setText(leftResId);
        btnRight.setText(rightResId);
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
                // Reset before every press, so a request to stay open applies to this press only.
                keepOpen = false;
                listener.onRightBtnClick();
                if (!keepOpen) {
                    dismiss();
                }
            }
        });
    }
}
