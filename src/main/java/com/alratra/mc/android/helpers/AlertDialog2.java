/*
 * Single-button variant of ConfirmDialog. It reuses the parent's layout and click handling, hides
 * the cancel button, and adapts a one-method listener.
 */
package com.alratra.mc.android.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alratra.mc.android.R;

/**
 * 单按钮提示框：只有“确定”的确认框
 */
public class AlertDialog2 extends ConfirmDialog {

    public interface AlertDialogListener {
        void onConfirm();
    }

    public AlertDialog2(Context context) {
        super(context);
    }

    /**
     * Wraps the listener as a ConfirmCancelListener with an empty onCancel. It returns this typed
     * as AlertDialog2 so chained calls keep the subclass.
     */
    public AlertDialog2 setConfirmListener(final AlertDialogListener listener) {
        setConfirmCancelListener(new ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                listener.onConfirm();
            }

            @Override
            public void onCancel() {
            }
        });
        return this;
    }

    @Override
    protected View createContentView(ViewGroup root) {
        View view = super.createContentView(root);
        view.findViewById(R.id.dialog_cancel_tv).setVisibility(View.GONE);
        return view;
    }
}
