/*
 * Helpers around the running app and other packages: a one-second click lock measured from
 * App.lastTime, boolean flags read from the app's meta-data, an installed-package check, and
 * intents that open a browser, another app or its store page. Every launch goes through start,
 * which uses the application context and logs, rather than throws, when no activity can handle the
 * intent.
 */
package com.jalnoren.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalnoren.app.App;

/**
 * 应用相关工具
 */
public class ApkUtil {

    // 点击锁时长
    private static final long CLICK_LOCK_MS = 1000;

    //距上次点击不足一秒时锁住
    public static boolean clickLock(long now) {
        // The caller passes in now, and lastTime isn't updated here. For example, 1500 ms after
        // lastTime gives false, while 800 ms gives true.
        return now - App.get().lastTime < CLICK_LOCK_MS;
    }

    //系统浏览器打开
    public static void openBrowser(String url, int flag) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because start launches from the application context and not from an
        // activity; flag lets callers add their own flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flag);
        start(intent);
    }

    public static boolean isInternationalApp() {
        return App.getMetaData().getBoolean("international_app", false);
    }

    public static boolean isDomesticChannelInternationalApp() {
        return App.getMetaData().getBoolean("domestic_channel_international_app", false);
    }

    public static boolean isSuperApp() {
        return App.getMetaData().getBoolean("super_app", false);
    }

    public static boolean isInstalled(String pkg) {
        try {
            App.get().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //已安装则启动，否则去应用市场
    public static void openApp(String pkg) {
        // A package that is installed but has no launch intent also falls through to the market
        // page.
        Intent intent = isInstalled(pkg) ? App.get().getPackageManager().getLaunchIntentForPackage(pkg) : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent);
    }

    private static void start(Intent intent) {
        try {
            App.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no activity for " + intent);
        }
    }
}
