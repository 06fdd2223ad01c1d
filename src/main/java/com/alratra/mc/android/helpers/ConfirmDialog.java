/*
 * Two-button dialog built from dialog_confirm. The title can be set before or after the view
 * exists. Either button closes the dialog and then reports to one optional listener.
 */
package com.alratra.mc.android.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alratra.mc.android.R;

/**
 * 确认框：确定、取消两个按钮
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private String titleText;
    private TextView titleView;
    private ConfirmCancelListener confirmCancelListener;

    public interface ConfirmCancelListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context) {
        super(context, false);
    }

    public ConfirmDialog setConfirmCancelListener(ConfirmCancelListener listener) {
        confirmCancelListener = listener;
        return this;
    }

    public ConfirmDialog setTitleText(String text) {
        // Stored so createContentView can apply it when the view is built later. Once the view
        // exists, it is updated directly.
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
        }
        return this;
    }

    @Override
    protected View createContentView(ViewGroup root) {
        View view = View.inflate(getContext(), R.layout.dialog_confirm, null);
        titleView = (TextView) view.findViewById(R.id.dialog_title_tv);
        // A title set before the first show is applied here, and a null title shows as empty.
        titleView.setText(titleText);
        view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.dialog_confirm_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // 按钮只关闭对话框；返回键、点外部取消时走 OnCancelListener
        dismiss();
        // Any click other than the confirm button is reported as onCancel. With no listener, a
        // click only dismisses.
        if (confirmCancelListener != null) {
            if (v.getId() == R.id.dialog_confirm_tv) {
                confirmCancelListener.onConfirm();
            } else {
                confirmCancelListener.onCancel();
            }
        }
    }
}
