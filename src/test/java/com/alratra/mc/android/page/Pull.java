package com.alratra.mc.android.page;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.time.Duration;

/** Test helper: the user's finger on a pull-to-refresh list, at its top or its end; finding a view to touch. */
public final class Pull {

    private Pull() {
    }

    /** Lets laid-out views and short delays run (layout, 300-500 ms unlocks). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static void drag(PullToRefreshRecyclerView view, boolean atEnd) {
        RecyclerView list = view.getRefreshableView();
        list.scrollToPosition(atEnd ? list.getAdapter().getItemCount() - 1 : 0);
        settle();
        swipe(view, atEnd);
    }

    /** The finger drawn along a pull-to-refresh view as it stands. */
    public static void swipe(View view, boolean atEnd) {
        float x = view.getWidth() / 2f;
        float from = view.getHeight() / 2f;
        float step = atEnd ? -200 : 200;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, from + step, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, from + 2 * step, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, from + 2 * step, 0));
    }

    /** The first view of that type under the given one. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
