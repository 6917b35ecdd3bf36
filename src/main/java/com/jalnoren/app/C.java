/*
 * Builds the public storage path once, when Path is first used, so App.get() must already be set.
 */
package com.jalnoren.app;

import com.jalnoren.utils.SDCardUtil;

/**
 * 常量
 */
public class C {
    public static class Path {
        //应用的公共存储目录
        public static final String PUBLIC_PATH = SDCardUtil.JALNOREN_PATH + App.get().getPackageName() + "/";
    }
}
