/*
 * Shared, centered toast that shows an icon and a message. init builds the single instance once
 * from a context, and later static show calls reuse it. The constructor stores the icon and text
 * views in static fields, so init must run before either show, or both fail on null.
 */
package com.obsavio.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixraro.kangaroo.R;

public class OPOToast extends Toast {

    private static OPOToast _instance;

    private static ImageView imgIcon;
    private static TextView txtContent;

    private RelativeLayout parentRl;

    private OPOToast(Context context) {

        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
        parentRl = (RelativeLayout) contentView.findViewById(R.id.layout_prompt_parent);
        parentRl.setBackgroundResource(R.drawable.bg_prompt_dialog);
        imgIcon = (ImageView) contentView.findViewById(R.id.ic_prompt);
        // The icon starts hidden and neither show changes its visibility, so pIcon only sets its
        // background.
        imgIcon.setVisibility(View.GONE);
        txtContent = (TextView) contentView.findViewById(R.id.txt_prompt);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.layout_prompt);
        // Wrap-content params let the inner layout size itself to the message instead of filling
        // the parent.
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layout_params);

        super.setView(contentView);
    }

    public static void init(Context pContext) {
        if (_instance == null) {
            _instance = new OPOToast(pContext);
        }
    }

    public static void show(int pIcon, String pContent) {
        imgIcon.setBackgroundResource(pIcon);
        txtContent.setText(pContent);
        // Gravity is reapplied on every call, centering with zero offsets.
        _instance.setGravity(Gravity.CENTER, 0, 0);
        _instance.show();
    }

	public static void show(int pIcon, int pStrId) {
		imgIcon.setBackgroundResource(pIcon);
		txtContent.setText(pStrId);
		_instance.setGravity(Gravity.CENTER, 0, 0);
		_instance.show();
	}
}
