/*
 * Reads and writes strings in the app's private "jalnoren_sp" preferences file.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

/**
 * SharedPreferences 工具
 */
public class SpUtil {

    private static SharedPreferences sp() {
        return App.get().getSharedPreferences("jalnoren_sp", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply saves to disk asynchronously, but the in-memory value changes at once, so a
        // getString right after it already sees the new value.
        sp().edit().putString(key, value).apply();
    }
}
