/*
 * Extracts every entry of a zip file under a target directory. It creates folders as needed and
 * copies each file's bytes through one shared 8 KB buffer, overwriting any existing files.
 */
package com.jalnoren.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtil {

    //把 zipPath 解压到 dir（文件和文件夹）
    public static void unzip(String zipPath, String dir) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buf = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve relative to dir as written, so "a/b.mp3" lands at
                // dir/a/b.mp3.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here as well, because an archive need not list a
                // directory entry before the files inside it.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // The loop ends when read returns -1 at the end of the entry. An IOException
                    // propagates and leaves any files already written in place.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
