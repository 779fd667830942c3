package com.qualadex.android;

import android.util.Log;

/**
 * Verbose logging through android.util.Log, tagged with the calling class and method.
 */
public final class Debug {

    private static final String TAG = "Qualadex";

    private Debug() {}

    public static void v() {
        Log.v(TAG, caller());
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, caller() + ": " + String.format(format, args));
    }

    public static void v(Object object) {
        Log.v(TAG, caller() + ": " + object);
    }

    /**
     * Must be called directly from a v() overload, because an extra call level would shift index
     * 3.
     */
    private static String caller() {
        // Index 0 is getStackTrace, 1 is caller(), 2 is v(), 3 is the method that logged.
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        return element.getClassName() + "." + element.getMethodName();
    }
}
