/*
 * Fragment base that keeps its loaded data, page number and has-more flag across instance-state
 * saves. onSaveInstanceState packs them into a SavedState under the key "saveddata", and
 * onActivityCreated unpacks them through restoreState, which subclasses may extend.
 * setUserVisibleHint switches response caching on the current loader depending on visibility.
 */
package com.alratra.mc.android.page.base;

import android.os.Bundle;

import com.common.lib.callback.NetRequest;
import com.alratra.mc.android.net.ApiRequest;

import java.io.Serializable;
import java.util.List;

/**
 * 带状态恢复功能的加载类结构
 */
public abstract class DataFragment<D extends Serializable, S extends ApiRequest>
        extends BaseFragment {

    protected S mRequest;
    protected int mPage;
    protected boolean mHasMore = true;

    protected D mData;

    protected NetRequest<?> mLoader;

    public DataFragment<D, S> setRequest(S params) {
        mRequest = params;
        return this;
    }

    /**
     * Overwrites all three fields, so restored values replace anything the fragment set before
     * onActivityCreated.
     */
    protected void restoreState(SavedState<D> savedState) {
        mData = savedState.mData;
        mPage = savedState.mPage;
        mHasMore = savedState.mHasMore;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            SavedState<D> state = (SavedState<D>) savedInstanceState
                    .getSerializable("saveddata");
            if (state != null) {
                restoreState(state);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null data and an empty List are not saved, so a recreated fragment finds no state and
        // keeps its field defaults.
        if (mData != null && !(mData instanceof List<?> && ((List<?>) mData).isEmpty())) {
            outState.putSerializable("saveddata",
                    new SavedState<>(mData, mPage, mHasMore));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mLoader != null) {
            // Passes true while hidden and false once visible. With no loader yet, only the
            // fragment's own hint changes.
            mLoader.setResponseCached(!isVisibleToUser);
        }
    }

    protected static class SavedState<T> implements Serializable {
        public T mData;
        public int mPage = 1;// 默认初始页码 1
        public boolean mHasMore = true;

        public SavedState(T data, int page, boolean hasMore) {
            mData = data;
            mPage = page;
            mHasMore = hasMore;
        }
    }
}
