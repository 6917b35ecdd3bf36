package com.jalnoren.sharedspace.utils;

import android.util.Log;

/**
 * 共享空间日志
 */
public class DebugLogger {
    /**
     * Writes debug-level log lines through android.util.Log with the caller's tag.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
