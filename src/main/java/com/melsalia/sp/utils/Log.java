/*
 * Static pass-through to android.util.Log at debug, error and verbose levels; a null tag becomes
 * "null" in the same way as a null message.
 */
package com.melsalia.sp.utils;

/**
 * The app's logging front: passes each call to android.util.Log. A null message is logged as
 * "null" instead of failing, since callers pass values such as Exception.getMessage() straight in.
 */
public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(String.valueOf(tag), String.valueOf(msg));
    }
}
