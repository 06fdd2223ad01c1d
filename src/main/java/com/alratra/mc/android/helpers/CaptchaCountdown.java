/*
 * Disables a send button and counts down on it once per second, then enables it again. start hands
 * the work to the inner CountdownTimer, whose Handler reposts a TickRunnable while the callback
 * reports remaining >= 0. The callback in the ticker field owns the button and the remaining
 * count. With seconds = 3 the button reads 请稍后(3), (2) and (1), and on the fourth tick, about
 * three seconds after start, it is enabled and its text is restored.
 */
package com.alratra.mc.android.helpers;

import android.os.Handler;
import android.widget.TextView;

import com.alratra.mc.android.R;

/**
 * 验证码限制发送
 */

public class CaptchaCountdown {
    /**
     * Counts down from totalSeconds to -1, where the ticks stop.
     */
    private int remaining; // 剩余时间（秒）
    private TextView sendButton; // 发送验证码
    private int totalSeconds; // 限制时长（秒）

    /**
     * seconds sets how many one-second ticks run before the button is enabled again.
     */
    public CaptchaCountdown(TextView button, int seconds) {
        sendButton = button;
        totalSeconds = seconds;
    }

    /**
     * A zero delay makes the first tick, which shows the full count, run on the next pass of the
     * message loop.
     */
    public void start() {
        if (ticker !=null) {
            ticker.start(0);
        }
    }

    /**
     * Stopping removes the pending tick, so the count freezes; the button stays disabled unless
     * the countdown had already finished.
     */
    public void reset() {
        if (ticker != null) {
            ticker.stop();
        }
        sendButton.setText(R.string.send_captcha);
    }

    public interface CountdownCallback {
        /**
         * 开始
         */
        void onStart();

        /**
         * 是否还要继续
         *
         * @return true 继续
         */
        boolean isRunning();

        /**
         * 轮询回调
         */
        void onTick();

        /**
         * 是否终止
         * <p>一般终止isRunning返回值即可，此接口支持运行阶段导致终止</p>
         *
         * @return true 终止
         */
        boolean shouldStop();
    }

    public class CountdownTimer {
        private long intervalMillis; // 间隔（毫秒）
        private CountdownCallback callback;
        private Handler handler;
        private TickRunnable tickRunnable;

        /**
         * 构造
         *
         * @param callback       回调
         * @param intervalMillis 周期
         */
        public CountdownTimer(CountdownCallback callback, long intervalMillis) {
            this.intervalMillis = intervalMillis;
            this.callback = callback;
            // new Handler() binds to the looper of the thread that builds the timer. Because
            // ticker is a field initializer, that is the thread constructing CaptchaCountdown.
            this.handler = new Handler();
            this.tickRunnable = new TickRunnable();
        }

        /**
         * 开始
         *
         * @param delayMillis 延迟（毫秒）
         * @return CountdownTimer
         */
        public CountdownTimer start(long delayMillis) {
            if (callback != null) {
                callback.onStart();
            }
            if (handler != null && tickRunnable != null) {
                // Removing first means a second call to start restarts the chain rather than
                // running two chains side by side.
                handler.removeCallbacks(tickRunnable);
                handler.postDelayed(tickRunnable, delayMillis);
            }
            return this;
        }

        /**
         * 停止
         */
        public void stop() {
            if (handler != null && tickRunnable != null) {
                handler.removeCallbacks(tickRunnable);
            }
        }

        /**
         * 迭代任务
         */
        private class TickRunnable implements Runnable {
            @Override
            public void run() {
                if (callback != null && callback.isRunning()) {
                    if (callback.shouldStop()) {
                        // A stop request still lets this last onTick run. The negative interval
                        // then blocks every later repost for this timer, including after a new
                        // start.
                        intervalMillis = -1;
                    }
                    callback.onTick();
                }
                // 间隔为正且仍在运行时继续迭代
                if (intervalMillis > 0 && callback != null && callback.isRunning()) {
                    handler.postDelayed(this, intervalMillis);
                }
            }
        }
    }

    /**
     * Created during field initialization, before the constructor sets totalSeconds; this works
     * because onStart reads totalSeconds only when start runs.
     */
    private CountdownTimer ticker = new CountdownTimer(new CountdownCallback() {
        @Override
        public void onStart() {
            remaining = totalSeconds;
            sendButton.setEnabled(false); // 禁用按钮
        }

        @Override
        public boolean isRunning() {
            return remaining >= 0;
        }

        @Override
        public void onTick() {
            if (remaining == 0) {
                sendButton.setEnabled(true);
                // reset removes pending ticks, but none is queued while run executes. After
                // remaining drops to -1 below, isRunning fails and no repost happens.
                reset();
            } else {
                sendButton.setText("请稍后(" + String.valueOf(remaining) + ")");
            }
            remaining--;
        }

        @Override
        public boolean shouldStop() {
            return false;
        }
    }, 1000L);
}
