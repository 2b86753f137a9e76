/*
 * Repeats a given step on the main looper every 500 ms, using a runnable that reposts itself after
 * each run.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a blink step every half second on the main thread, from start() until reset().
 */
final class BlinkTimer
{
    private static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step;
    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            step.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    BlinkTimer(Runnable step)
    {
        this.step = step;
    }

    void start()
    {
        // Dropping any pending tick first keeps a second start() from running two chains; the
        // first step comes after 500 ms, not at once.
        reset();
        handler.postDelayed(tick, INTERVAL_MILLIS);
    }

    void reset()
    {
        handler.removeCallbacks(tick);
    }
}
