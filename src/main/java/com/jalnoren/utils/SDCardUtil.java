/*
 * Fixes the base storage path once, when the class is loaded, so App must be available by then.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

import java.io.File;

/**
 * 存储路径工具
 */
public class SDCardUtil {

    // 公共基础目录：应用外部文件目录下的 jalnoren/（没有外部存储时用 filesDir）
    public static final String JALNOREN_PATH = basePath();

    /**
     * Falls back to the internal filesDir when external storage is unavailable. The path always
     * ends with "/jalnoren/", so callers append file names directly.
     */
    private static String basePath() {
        File dir = App.get().getExternalFilesDir(null);
        if (dir == null) {
            dir = App.get().getFilesDir();
        }
        return dir.getAbsolutePath() + "/jalnoren/";
    }
}
