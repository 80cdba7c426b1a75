package com.dorbebex.common.net;

import android.os.Handler;
import android.os.Looper;

import com.dorbebex.common.callback.Callback;

/**
 * Runs an attempt now and, on request, again later, up to a number of attempts.
 */
public class HttpRetryService {

    private HttpRetryService() {
    }

    /**
     * Runs the callback at once; each {@link Retry#retry()} runs it again intervalMs later on the
     * main thread, until times attempts have run.
     */
    public static void retry(int times, long intervalMs, Callback<Retry> callback) {
        // The first attempt runs at once on the caller's thread; later ones run on the main
        // thread.
        new Retry(times, intervalMs, callback).attempt();
    }

    public static class Retry {

        private final int times;
        private final long intervalMs;
        private final Callback<Retry> callback;
        /**
         * Incremented before the callback, so isFinish() inside the callback counts the current
         * attempt.
         */
        private int attempts;
        /**
         * Keeps a second retry() in the same attempt from queuing another run.
         */
        private boolean scheduled;

        Retry(int times, long intervalMs, Callback<Retry> callback) {
            this.times = times;
            this.intervalMs = intervalMs;
            this.callback = callback;
        }

        private void attempt() {
            // Cleared before the callback so it can schedule the next attempt.
            scheduled = false;
            attempts++;
            callback.onFinish(this);
        }

        /**
         * True during the last allowed attempt.
         */
        public boolean isFinish() {
            // With times 3, attempts 1 and 2 give false and attempt 3 gives true; with times 0 or
            // less the first attempt is already the last.
            return attempts >= times;
        }

        /**
         * Schedules the next attempt; does nothing after the last one or when one is pending.
         */
        public void retry() {
            if (isFinish() || scheduled) {
                return;
            }
            scheduled = true;
            // The delay counts from this call, not from the start of the attempt.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    attempt();
                }
            }, intervalMs);
        }
    }
}
