/*
 * Reads the display cutout of an activity's window on API 28 and above. A non-activity context, an
 * older system or a window without insets reports no notch.
 */
package com.jalnoren.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏工具（API 28+ 的 DisplayCutout）
 */
public class NotchScreenUtil {

    public static boolean hasNotch(Context ctx) {
        return cutout(ctx) != null;
    }

    //刘海的最大安全边距，没有时为 0
    public static int getNotchUnitSize(Context ctx) {
        DisplayCutout c = cutout(ctx);
        if (c == null) {
            return 0;
        }
        // The result is the largest of the four safe insets; for example, left 0, right 0, top 80
        // and bottom 0 give 80.
        return Math.max(Math.max(c.getSafeInsetLeft(), c.getSafeInsetRight()),
                Math.max(c.getSafeInsetTop(), c.getSafeInsetBottom()));
    }

    private static DisplayCutout cutout(Context ctx) {
        if (!(ctx instanceof Activity) || Build.VERSION.SDK_INT < 28) {
            return null;
        }
        // getRootWindowInsets returns null until the decor view is attached, so both checks then
        // report no notch.
        WindowInsets insets = ((Activity) ctx).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
