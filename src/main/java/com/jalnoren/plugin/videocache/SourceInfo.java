/*
 * Immutable record of one cached video source; the constructor sets all four final fields and
 * checks none of them.
 */
package com.jalnoren.plugin.videocache;

/**
 * 视频缓存源信息：缓存key、源地址、长度和类型
 */
public class SourceInfo {

    public final String key;
    public final String url;
    public final long length;
    public final String mime;

    public SourceInfo(String key, String url, long length, String mime) {
        this.key = key;
        this.url = url;
        this.length = length;
        this.mime = mime;
    }
}
