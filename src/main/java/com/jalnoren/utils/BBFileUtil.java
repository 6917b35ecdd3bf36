/*
 * Deletes single files or whole directory trees from the file system.
 */
package com.jalnoren.utils;

import java.io.File;

/**
 * 文件工具
 */
public class BBFileUtil {

    //递归删除目录（也可是单个文件）
    public static boolean removeDirectory(String path) {
        return remove(new File(path));
    }

    private static boolean remove(File file) {
        // listFiles returns null for a plain file, so a file goes straight to delete. A child that
        // can't be deleted makes its parent's delete fail, and only the top-level result is
        // returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                remove(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
