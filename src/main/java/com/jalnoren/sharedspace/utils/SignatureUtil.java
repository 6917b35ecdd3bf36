/*
 * Derives check strings with MD5. sign hashes the package, version and content joined by "|" with
 * a fixed key appended, and digest hashes the content alone.
 */
package com.jalnoren.sharedspace.utils;

import com.jalnoren.utils.MD5;

/**
 * 同步数据的校验值
 */
public class SignatureUtil {
    private static final String KEY = "jalnoren_shared_space";

    /**
     * @return md5(包名|版本号|内容|key)
     */
    public static String sign(String packageName, int version, String content) {
        return MD5.MD5Encode(packageName + "|" + version + "|" + content + "|" + KEY);
    }

    /**
     * @return 内容摘要（md5），用于日志
     */
    public static String digest(String content) {
        // null content is hashed as the empty string, so null and "" give the same digest.
        return MD5.MD5Encode(content == null ? "" : content);
    }
}
