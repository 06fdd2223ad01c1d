package com.alratra.mc.android.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alratra.mc.android.R;

/**
 * 单按钮提示框
 */
public class AlertDialog2 extends BaseDialog {

    private String titleText;
    private TextView titleView;
    private AlertDialogListener confirmListener;

    public interface AlertDialogListener {
        void onConfirm();
    }

    public AlertDialog2(Context context) {
        super(context, false);
    }

    public AlertDialog2 setConfirmListener(AlertDialogListener listener) {
        confirmListener = listener;
        return this;
    }

    public AlertDialog2 setTitleText(String text) {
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
        titleView.setText(titleText);
        view.findViewById(R.id.dialog_cancel_tv).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        return view;
    }
}
