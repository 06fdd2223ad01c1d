/*
 * Builds a dialog that shows a loading layout with a message. Touching outside the dialog does not
 * dismiss it. The private constructor means instances come only from create.
 */
package com.alratra.mc.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alratra.mc.android.R;

/**
 * 加载中对话框：转圈加提示文字
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    /**
     * @param title   标题，为空时不显示标题栏
     * @param message 提示文字
     */
    public static LoadingDialog create(Context context, CharSequence title, String message) {
        LoadingDialog dialog = new LoadingDialog(context);
        if (TextUtils.isEmpty(title)) {
            // requestWindowFeature must be called before setContentView, which is why the title
            // choice is made first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        View view = View.inflate(context, R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.loading_message_tv)).setText(message);
        dialog.setContentView(view);
        // setCancelable is left alone, so the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
