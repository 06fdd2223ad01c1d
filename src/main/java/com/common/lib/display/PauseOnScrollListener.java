/*
 * Scroll listener that pauses the image loader while a RecyclerView moves and resumes it when the
 * list comes to rest. In fling-only mode, onScrolled estimates speed from each scroll delta and
 * the time since the previous call. The next non-idle state change then uses that estimate.
 */
package com.common.lib.display;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends RecyclerView.OnScrollListener {
    private final ImageLoader imageLoader;
    //控制加载行为三个参数
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final int minFlingVelocity;

    /**
     * Zero until the first onScrolled, which therefore sees a huge duration and a near-zero speed.
     */
    private long lastScrollTime = 0;
    private boolean isFlingingFast = false;

    public PauseOnScrollListener(@NonNull ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, int minFlingVelocity) {
        if (imageLoader == null) throw new IllegalArgumentException("ImageLoader can not be null!");
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.minFlingVelocity = minFlingVelocity;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        // Idle always calls resume(), even if pause() was never called. Dragging and settling both go to
        // the default branch.
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            default:
                // With pauseOnScroll any movement pauses; otherwise only the last measured fast
                // movement does.
                if (pauseOnScroll || (pauseOnFling && isFlingingFast)) {
                    imageLoader.pause();
                }
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!pauseOnScroll && pauseOnFling) {
            long now = System.currentTimeMillis();
            long duration = now - lastScrollTime;
            // Pixels per second in double arithmetic, so 30 px over 16 ms gives 1875. A zero
            // duration yields infinity, or NaN when the delta is 0, and NaN compares false.
            double velocityX = Math.abs(dx * 1000.0 / duration);
            double velocityY = Math.abs(dy * 1000.0 / duration);
            isFlingingFast = (velocityX > minFlingVelocity) || (velocityY > minFlingVelocity);
            lastScrollTime = now;
        }
    }
}
