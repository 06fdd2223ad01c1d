/*
 * Drives a PullToRefreshLinearRecyclerView inflated from the app's layout inside a Robolectric
 * activity. It has a 30-row adapter of 100-pixel rows in a 480 by 800 window, and counts the calls
 * made to its refresh listener and to an OnLoadMoreListener on the inner list. Pulls are synthetic
 * touch sequences from pull, and scrolling uses scrollBy. The main looper is idled after layout
 * and after the last scroll, so posted work runs before the next check. A second test wraps an
 * adapter in HeaderRecyclerView.HeaderViewAdapter and checks the ids it reports for header and
 * content positions.
 */
package com.handmark.pulltorefresh.library;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alratra.mc.android.R;
import com.common.lib.widget.OnLoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's list layout: a pull at the top refreshes, scrolling near the end loads more, and a
 * pull at the end asks for the next page; setRefreshing only shows the state.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLinearRecyclerViewTest {

    /**
     * Call counters read by the assertions. The anonymous listeners raise them, so they must be
     * fields: a captured local would have to be effectively final.
     */
    private int pulledDown, pulledUp, loadMore;

    @Test
    public void pullsAndScrollCallTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PullToRefreshLinearRecyclerView ptr = (PullToRefreshLinearRecyclerView) LayoutInflater.from(activity)
                .inflate(R.layout.view_pulltorefresh_linear_recyclerview_vertical, null);
        // BOTH is set so that the pull at the top and the pull at the end below can each reach the
        // listener.
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        HeaderRecyclerView list = ptr.getRefreshableView();
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Each row is 100 pixels high, so the 30 rows make about 3000 pixels of content in
                // an 800-pixel window, which leaves about 2200 pixels to scroll.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // OnRefreshListener2 splits top and end pulls into two callbacks, so each direction gets
        // its own counter.
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                pulledDown++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                pulledUp++;
            }
        });
        // Built with 2. The asserts below expect it to fire only on the second 1000-pixel scroll,
        // near the end of the list, and not on the first.
        list.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                loadMore++;
            }
        });
        // Fixed 480x800 params give the list a real height, so scroll range and pulls have
        // definite bounds. Idling then runs the posted layout pass before any input arrives.
        activity.setContentView(ptr, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();

        // Checked before any pull, so a nonzero count here could only come from setRefreshing
        // itself.
        ptr.setRefreshing();
        ptr.onRefreshComplete();
        assertEquals(0, pulledDown);

        // Drags down 400 pixels from y=100 while the list is at its top. onRefreshComplete
        // afterwards ends the refresh so the later end pull can start.
        pull(ptr, 100, 500);
        assertEquals(1, pulledDown);
        assertEquals(0, pulledUp);
        ptr.onRefreshComplete();

        // With about 2200 pixels of range, the first 1000 leaves the list far from the end. The
        // second reaches 2000 of 2200, where load-more fires once. The third clamps at the bottom,
        // ready for the end pull.
        list.scrollBy(0, 1000);
        assertEquals(0, loadMore);
        list.scrollBy(0, 1000);
        assertEquals(1, loadMore);
        list.scrollBy(0, 1000);
        shadowOf(Looper.getMainLooper()).idle();

        // Drags up 400 pixels from y=700 at the bottom. pulledDown staying 1 shows the up pull
        // reached only the end listener.
        pull(ptr, 700, 300);
        assertEquals(1, pulledDown);
        assertEquals(1, pulledUp);
    }

    /** With a stable-id adapter, header rows get no id and content rows the wrapped adapter's. */
    @Test
    public void headerRowsAskTheWrappedAdapterForNoId() {
        // One id entry, so any inner position other than 0 would index past the array.
        final long[] ids = {7};
        RecyclerView.Adapter<RecyclerView.ViewHolder> inner = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public long getItemId(int position) {
                return ids[position];
            }

            @Override
            public int getItemCount() {
                return ids.length;
            }
        };
        inner.setHasStableIds(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Given one header view, so wrapper position 0 is the header and position 1 is inner
        // position 0.
        HeaderRecyclerView.HeaderViewAdapter wrapper = new HeaderRecyclerView.HeaderViewAdapter(inner, null,
                new ArrayList<>(Collections.singletonList(new View(activity))), null);
        // Asking inner for position 0 would give 7, so NO_ID shows the header is not passed
        // through. Position 1 giving 7 instead of an ArrayIndexOutOfBoundsException shows the
        // header offset is subtracted.
        assertEquals(RecyclerView.NO_ID, wrapper.getItemId(0));
        assertEquals(7, wrapper.getItemId(1));
    }

    /**
     * Sends a whole gesture 10 ms apart: down at fromY, a move a quarter of the way, a move to
     * toY, then up. For example, pull(ptr, 100, 500) moves to (100*3+500)/4 = 200, then to 500.
     */
    private static void pull(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, (fromY * 3 + toY) / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
