/*
 * Singleton that reports the shared-space version by reading SharedSpaceStore on every call; it
 * keeps no copy of its own.
 */
package com.jalnoren.sharedspace.version;

import com.jalnoren.sharedspace.store.SharedSpaceStore;

/**
 * 共享数据的版本号
 */
public class VersionProvider {
    private static VersionProvider instance = new VersionProvider();

    private VersionProvider() {
    }

    public static VersionProvider getInstance() {
        return instance;
    }

    /**
     * 与内容一起保存的版本号，没有时为0
     */
    public int getVersion() {
        return SharedSpaceStore.getInstance().getVersion();
    }
}
