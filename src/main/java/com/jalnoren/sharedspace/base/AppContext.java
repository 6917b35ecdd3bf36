package com.jalnoren.sharedspace.base;

import android.content.Context;

/**
 * 共享空间使用的应用上下文，由 Application 在 onCreate 中设置
 */
public class AppContext {
    public static Context context;
    public static String packageName;
    /** NoDisplayActivity 是否已被拉起 */
    public static boolean noDisplayStarted;
}
