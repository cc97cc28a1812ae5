package com.obsavio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: a window without a title whose content the subclass builds (while
 * this constructor runs) and whose window settings it may adjust before each show.
 */
public abstract class OPODialog extends Dialog {
    protected View parent;

    public OPODialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView(context));
    }

    protected abstract View createContentView(Context context);

    protected void setWindowParams(WindowManager.LayoutParams params) {
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        setWindowParams(params);
        getWindow().setAttributes(params);
        super.show();
    }
}
