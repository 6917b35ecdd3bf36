/*
 * Shows a short toast with the application context. It posts to the main looper so any thread can
 * call it, which means the toast never appears synchronously.
 */
package com.jalnoren.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalnoren.app.App;

/**
 * Toast工具（任何线程都可调用）
 */
public class ToastUtil {

    public static void showToastShort(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
