package com.dorbebex.common.utils;

import android.util.Log;

/**
 * Writes to android.util.Log under a tag, only while debug is on.
 */
public class Logger {

    /**
     * Fixed at construction; a disabled logger writes nothing.
     */
    private final boolean debug;
    private final String tag;

    public Logger(boolean debug, String tag) {
        this.debug = debug;
        this.tag = tag;
    }

    public void d(String msg) {
        d(tag, msg);
    }

    /**
     * The given tag replaces the logger's own for this message.
     */
    public void d(String tag, String msg) {
        if (debug) {
            // Log rejects a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void e(String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
