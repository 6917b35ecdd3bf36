/*
 * Keeps a list of package names in private SharedPreferences as one comma-joined string. add
 * appends a name at most once, while contains and getAppList split the string back into a fresh
 * list on each call. Every public method is synchronized on the class, so the check-then-write in
 * add can't interleave with another add.
 */
package com.jalnoren.sharedspace.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalnoren.sharedspace.base.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 已知的同系列应用包名列表（SharedPreferences 持久化）
 */
public class AppListStore {
    private static final String SP_NAME = "shared_space_apps";
    private static final String KEY_APPS = "apps";

    public static synchronized void add(String packageName) {
        if (TextUtils.isEmpty(packageName) || contains(packageName)) {
            return;
        }
        List<String> list = getAppList(AppContext.context);
        list.add(packageName);
        // commit writes synchronously, so a getAppList that follows already sees the new name.
        sp(AppContext.context).edit().putString(KEY_APPS, TextUtils.join(",", list)).commit();
    }

    public static synchronized boolean contains(String packageName) {
        return getAppList(AppContext.context).contains(packageName);
    }

    /**
     * @return 新的可修改列表
     */
    public static synchronized List<String> getAppList(Context context) {
        String apps = sp(context).getString(KEY_APPS, "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(apps)) {
            // An empty stored string gives an empty list instead of a list holding one empty
            // element.
            list.addAll(Arrays.asList(apps.split(",")));
        }
        return list;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
