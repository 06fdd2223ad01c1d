/*
 * Fragment base holding the host activity and context from onAttach, optional host data, view
 * helpers and page tracking. Tracking follows what the user actually sees. A start is reported
 * only when the fragment is resumed, not hidden and has the user-visible hint. An end is reported
 * on pause, on being hidden and on losing the hint. This covers fragments switched by hide/show as
 * well as pager-managed fragments whose hint changes.
 */
package com.alratra.mc.android.page.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.ui.BindingFragment;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.helpers.PageTracker;

/**
 * Fragment基类
 */
public class BaseFragment extends BindingFragment {

    protected Activity activity;
    protected Context mContext;
    private Object data;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        activity = getActivity();
    }

    /**
     * 宿主传入的数据
     */
    public void setData(Object data) {
        this.data = data;
    }

    public boolean isLoggedIn() {
        return MCApplication.getInstance().isTokenValid();
    }

    public void showToast(CharSequence text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void setTextById(int id, CharSequence text) {
        setTextById(getView(), id, text);
    }

    public void setTextById(View root, int id, CharSequence text) {
        // Before the view is created or after it is destroyed, root is null and the call does
        // nothing.
        View view = root == null ? null : root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void loadImage(int id, String url) {
        loadImage(getView(), id, url);
    }

    public void loadImage(View root, int id, String url) {
        View view = root == null ? null : root.findViewById(id);
        if (view instanceof ImageView) {
            ImageLoaderHelper.display(url, (ImageView) view);
        }
    }

    private boolean isShownToUser() {
        // All three must hold; for example, a resumed pager page whose hint is false is not
        // counted as shown.
        return isResumed() && !isHidden() && getUserVisibleHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShownToUser()) {
            PageTracker.onPageStart(this);
        }
    }

    @Override
    public void onPause() {
        PageTracker.onPageEnd(this);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            PageTracker.onPageEnd(this);
        } else if (isShownToUser()) {
            PageTracker.onPageStart(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change before the fragment is resumed. isShownToUser then fails, and the
        // start waits for onResume.
        if (!isVisibleToUser) {
            PageTracker.onPageEnd(this);
        } else if (isShownToUser()) {
            PageTracker.onPageStart(this);
        }
    }
}
