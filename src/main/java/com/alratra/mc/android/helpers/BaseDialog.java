/*
 * Dialog base that builds its window in onCreate. It asks the subclass for a content view and puts
 * it in a FrameLayout. Then it removes the window background and padding and sizes the window by
 * bottomStyle.
 */
package com.alratra.mc.android.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 对话框基类：内容由子类创建；底部样式时贴底、全宽，否则居中。
 */
public abstract class BaseDialog extends Dialog {

    protected boolean bottomStyle;

    public BaseDialog(Context context, boolean bottomStyle) {
        super(context);
        this.bottomStyle = bottomStyle;
        // A window feature must be requested before any content is set, so this happens in the
        // constructor rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 创建对话框内容
     *
     * @param root 内容的父容器
     * @return 内容视图
     */
    protected abstract View createContentView(ViewGroup root);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        View content = createContentView(root);
        // A subclass may have attached its view to root already, and adding a view that has a
        // parent throws.
        if (content.getParent() == null) {
            root.addView(content);
        }
        setContentView(root);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        if (bottomStyle) {
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.gravity = Gravity.CENTER;
            // 80% of the screen width; for example, 1080 px gives 864 px.
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8F);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
