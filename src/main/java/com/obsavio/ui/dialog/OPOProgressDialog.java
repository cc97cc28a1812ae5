/*
 * Modal progress dialog with a message line under a LoadProgressView, whose setRect is driven by a
 * background Timer every 10 ms while the dialog is shown. show starts the timer task and dismiss
 * cancels it, so each show/dismiss pair owns one Timer. setMessage and setTxtProgress change the
 * text line.
 */
package com.obsavio.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixraro.kangaroo.R;
import com.obsavio.util.AppInfoMgr;

import java.util.Timer;
import java.util.TimerTask;

public class OPOProgressDialog extends OPODialog {
    LoadProgressView pb;
    private TextView txtContent;
    private Timer timer;
    private TimerTask mTimerTask;

    public OPOProgressDialog(Context pContext) {
        super(pContext);
        // 开启FLAG_DIM_BEHIND后才能动态的改变透明度
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setWindowAnimations(R.style.from_fuzzy_to_clearness);
        // Touches outside the window do not cancel it, so it stays up until dismiss is called.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View createContentView(Context pContext) {
        parent = LayoutInflater.from(pContext).inflate(R.layout.common_progress, null);
        pb = (LoadProgressView) parent.findViewById(R.id.pb_prompt);
        pb.setVisibility(View.VISIBLE);
        txtContent = (TextView) parent.findViewById(R.id.txt_prompt);
        return parent;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // 动态的设置阴影透明度
        params.dimAmount = 0.5f;
        // The width comes from the AppInfoMgr singleton, so AppInfoMgr.init must have run before
        // this dialog's window is laid out.
        params.width = AppInfoMgr.get().screenWidth;
    }

    public OPOProgressDialog setMessage(String content) {
        txtContent.setText(content);
        return this;
    }

    public String getMessage() {
        return txtContent.getText().toString();
    }

    public OPOProgressDialog setMessage(int strId) {
        txtContent.setText(strId);
        return this;
    }

    @Override
    public void dismiss() {
        // Both are nulled after cancel because a cancelled java.util.Timer rejects new schedules;
        // show then builds fresh ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // These guards keep a repeated show without a dismiss from adding a second ticking task.
        if (timer == null) {
            timer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    pb.setRect();
                }
            };
            // Runs on the Timer's own thread, not the UI thread, first after 10 ms and then every
            // 10 ms.
            timer.schedule(mTimerTask, 10l, 10l);
        }

    }

    public void setTxtProgress(String str) {
        txtContent.setVisibility(View.VISIBLE);
        txtContent.setText(str);
    }

    public void setTxtContentGone() {
        txtContent.setVisibility(View.GONE);
    }
}
