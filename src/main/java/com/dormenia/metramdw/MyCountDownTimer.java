/*
 * Counts down on the main looper. start fixes a stop time on the elapsed-realtime clock and posts
 * a tick, which calls onTick with the time left and reposts itself; once no time is left it calls
 * onFinish.
 */
package com.dormenia.metramdw;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer, except that its length can be changed with
 * setMillisInFuture before it is started again. Ticks run on the main looper.
 */
public abstract class MyCountDownTimer {
    private long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    /**
     * Checked first in each tick, so a cancel made inside onTick stops the repost that follows it.
     */
    private boolean cancelled = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
                return;
            }
            onTick(millisLeft);
            // With 400 ms left and a 1000 ms interval, the next tick waits 400 ms, so it lands on
            // the stop time and finishes.
            handler.postDelayed(this, Math.min(millisLeft, countDownInterval));
        }
    };

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public final synchronized MyCountDownTimer start() {
        cancelled = false;
        // Removing a pending tick keeps a restart from running two chains of ticks at once.
        handler.removeCallbacks(tick);
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
