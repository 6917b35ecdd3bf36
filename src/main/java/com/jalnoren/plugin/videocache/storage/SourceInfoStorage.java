/*
 * Contract for keeping source info per url: look it up, store it, and release held resources.
 */
package com.jalnoren.plugin.videocache.storage;

import com.jalnoren.plugin.videocache.SourceInfo;

/**
 * 视频缓存源信息的存储
 */
public interface SourceInfoStorage {

    SourceInfo getSourceInfo(String url);

    void putSourceInfo(String url, SourceInfo sourceInfo);

    void release();
}
