/*
 * Stores string key-value pairs in a Properties file named keychain under
 * SDCardUtil.JALNOREN_PATH. Each get reads the whole file, and each set reads it, changes one key
 * and writes the whole file back. Both are synchronized on the singleton, so calls within one
 * process don't interleave.
 */
package com.jalnoren.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 公共目录下的小键值文件（卸载重装后仍保留）
 */
public class KeyChainUtil {

    private static final KeyChainUtil instance = new KeyChainUtil();

    private KeyChainUtil() {
    }

    public static KeyChainUtil get() {
        return instance;
    }

    private File file() {
        return new File(SDCardUtil.JALNOREN_PATH + "keychain");
    }

    private Properties load() {
        Properties props = new Properties();
        File f = file();
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            } catch (Exception e) {
                LogUtil.e("keychain read failed: " + e);
            }
        }
        return props;
    }

    public synchronized String getKeyChain(String key, String def) {
        return load().getProperty(key, def);
    }

    public synchronized void setKeyChain(String key, String value) {
        Properties props = load();
        props.setProperty(key, value);
        File f = file();
        // The directory is created only when writing; load just checks whether the file exists.
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            props.store(out, null);
        } catch (Exception e) {
            LogUtil.e("keychain write failed: " + e);
        }
    }
}
