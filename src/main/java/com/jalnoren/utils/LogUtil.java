/*
 * Wraps android.util.Log with a default tag. String.valueOf turns a null message into the text
 * "null" before it reaches Log.
 */
package com.jalnoren.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG = "jalnoren";

    public static void t(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
