/*
 * Keeps this app's shared version and content in SharedPreferences with an in-memory copy; saving
 * or reloading also calls SynchronizedManager.clearCache after releasing the lock.
 */
package com.jalnoren.sharedspace.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.sharedspace.base.AppContext;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;

/**
 * 共享数据存储（SharedPreferences），带内存缓存
 */
public class SharedSpaceStore {
    private static final String SP_NAME = "shared_space";
    private static final String KEY_VERSION = "version";
    private static final String KEY_CONTENT = "content";
    private static SharedSpaceStore instance = new SharedSpaceStore();
    /**
     * A null content means not loaded; load fills version and content together.
     */
    private String version;//内存缓存
    private String content;

    private SharedSpaceStore() {
    }

    public static SharedSpaceStore getInstance() {
        return instance;
    }

    /**
     * 保存版本号和内容，并让自己的同步信息失效
     */
    public void saveContent(String version, String content) {
        synchronized (this) {
            // commit writes synchronously, so the values are on disk before the cache changes.
            sp(AppContext.context).edit().putString(KEY_VERSION, version).putString(KEY_CONTENT, content).commit();
            this.version = version;
            this.content = content;
        }
        SynchronizedManager.getInstance().clearCache();
    }

    public synchronized String getContent(Context context) {
        load(context);
        return content;
    }

    /**
     * 保存的版本号，没有时为0
     */
    public synchronized int getVersion() {
        load(AppContext.context);
        try {
            // Example: "12" gives 12; a non-numeric or null version, as when load had no context,
            // gives 0 through NumberFormatException.
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized void clearMemoryCache() {
        version = null;
        content = null;
    }

    /**
     * 重新从存储读取
     */
    public void reload() {
        synchronized (this) {
            // Clearing and loading under one lock keeps readers from seeing the cache empty in
            // between.
            clearMemoryCache();
            load(AppContext.context);
        }
        SynchronizedManager.getInstance().clearCache();
    }

    private void load(Context context) {
        // With no context nothing loads, so getContent can return null.
        if (content != null || context == null) {
            return;
        }
        SharedPreferences sp = sp(context);
        // Defaults apply when nothing was ever saved: version "0" and empty content.
        version = sp.getString(KEY_VERSION, "0");
        content = sp.getString(KEY_CONTENT, "");
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
