/*
 * A title-less loading dialog with one icon and one line of text. It quietly skips show calls it
 * cannot carry out and dismiss calls when nothing is showing, so callers need no checks of their
 * own.
 */
package com.garneno.tng.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneno.tng.R;

/**
 * 加载中对话框：图标和文字。只在 Activity 上显示，其它 Context 没有窗口令牌。
 */
public class LoadingDialog extends Dialog {
    private Context mContext;
    private ImageView imgLoading;
    private TextView tvLoading;

    public LoadingDialog(Context context) {
        super(context);
        mContext = context;
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_loading_dialog);
        // Taps outside the dialog leave it open; this call does not change what the back key does.
        setCanceledOnTouchOutside(false);
        imgLoading = findViewById(R.id.imgLoading);
        tvLoading = findViewById(R.id.tvLoading);
    }

    /**
     * Both the text and the icon are replaced on each call, so the same dialog can be reused for
     * different steps.
     */
    public void setMessage(String text, int iconRes) {
        tvLoading.setText(text);
        imgLoading.setImageResource(iconRes);
    }

    @Override
    public void show() {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing())
            return;
        super.show();
    }

    @Override
    public void dismiss() {
        // A dialog whose show was skipped above, or that is already gone, is not passed on to
        // Dialog.dismiss.
        if (isShowing())
            super.dismiss();
    }
}
