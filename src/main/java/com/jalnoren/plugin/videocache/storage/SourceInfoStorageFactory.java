/*
 * Single creation point for source-info storage; each call builds a new SourceInfoDatabase from
 * the context.
 */
package com.jalnoren.plugin.videocache.storage;

import android.content.Context;

/**
 * 创建源信息存储（SQLite）
 */
public class SourceInfoStorageFactory {

    public static SourceInfoStorage newSourceInfoStorage(Context context) {
        return new SourceInfoDatabase(context);
    }
}
