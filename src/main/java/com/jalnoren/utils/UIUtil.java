/*
 * UI helpers: resource strings from the application context, the default locale's language code,
 * and activity launches through App's mainActivity with request code 0.
 */
package com.jalnoren.utils;

import android.content.Intent;

import com.jalnoren.app.App;

import java.util.Locale;

/**
 * UI工具
 */
public class UIUtil {

    public static String getString(int resId) {
        return App.get().getString(resId);
    }

    //设备语言代码，如 "zh"、"en"
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    //从主界面启动
    public static void startActivityForResult(Intent intent) {
        // mainActivity is set in Main.onCreate, so this needs Main to have been created.
        App.get().mainActivity.startActivityForResult(intent, 0);
    }
}
