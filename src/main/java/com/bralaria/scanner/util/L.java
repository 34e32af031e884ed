/*
 * Thin wrapper over android.util.Log that prefixes each tag with "scanner:" and drops every call
 * when the flag below is false.
 */
package com.bralaria.scanner.util;

import android.util.Log;

public abstract class L {
    /**
     * Checked by every method; setting it to false silences all logging that goes through this
     * class.
     */
    private static final boolean logEnabled = true;

    private L() {
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d("scanner:" + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.e("scanner:" + tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e("scanner:" + tag, msg);
        }
    }
}
