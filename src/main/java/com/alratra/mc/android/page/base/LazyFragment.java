/*
 * Fragment base that defers loading until the activity has been created and the fragment has been
 * shown, in either order, and then calls lazyLoad. Later visibility changes go to onVisible and
 * onHidden. These come from setUserVisibleHint, and from resume and pause while the hint is
 * visible. The first hide goes to onFirstHidden instead, and the first resume is ignored. The
 * attaching activity is kept as both mActivity and mContext.
 */
package com.alratra.mc.android.page.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alratra.mc.android.net.ApiRequest;

import java.io.Serializable;
import java.lang.reflect.Field;

//懒加载Fragment，当切换到这个标签的时候才会加载数据
public class LazyFragment<D extends Serializable, S extends ApiRequest> extends
        DataFragment<D, S> {

    protected Activity mActivity;
    protected Context mContext;
    private boolean mFirstResume = true;
    private boolean mFirstVisible = true;
    private boolean mFirstHidden = true;
    private boolean mLoaded;

    /**
     * The first call only sets mLoaded, and every later call runs lazyLoad. So onActivityCreated
     * and the first visible hint together cause one load, triggered by whichever arrives second.
     */
    private synchronized void ensureLoaded() {
        if (!mLoaded) {// onActivityCreated与首次可见都到达后才加载
            mLoaded = true;
        } else {
            lazyLoad();
        }
    }

    // 懒加载方法
    protected void lazyLoad() {
    }

    // 第一次隐藏时调用
    private void onFirstHidden() {
    }

    // 所有的可见时调用
    protected void onVisible() {
    }

    // 所有的隐藏时调用
    protected void onHidden() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureLoaded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        mContext = activity;
    }

    @Override
    public void onDetach() {// 通过反射清空mChildFragmentManager
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment whose hint says visible reports hiding, so pausing a page that is off
        // screen does not call onHidden.
        if (getUserVisibleHint()) {
            onHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is left to the load path; later resumes of a visible fragment call
        // onVisible.
        if (mFirstResume) {
            mFirstResume = false;
        } else {
            if (getUserVisibleHint()) {
                onVisible();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (mFirstVisible) {
                mFirstVisible = false;
                ensureLoaded();
            } else {
                onVisible();
            }
        } else {
            if (mFirstHidden) {
                mFirstHidden = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }
}
