/*
 * Null guards that throw a bare NullPointerException, without a message, on the first null found.
 */
package com.jalnoren.plugin.videocache;

/**
 * 视频缓存的参数检查
 */
public class VideoCacheLogger {

    /**
     * 参数为空时抛出 NullPointerException
     */
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    /**
     * 任一参数为空时抛出 NullPointerException
     */
    public static void checkAllNotNull(Object... references) {
        // A null varargs array fails too, while an empty array passes with no check.
        if (references == null) {
            throw new NullPointerException();
        }
        for (Object reference : references) {
            checkNotNull(reference);
        }
    }
}
