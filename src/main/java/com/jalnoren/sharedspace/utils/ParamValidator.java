/*
 * Checks that every string argument is non-empty.
 */
package com.jalnoren.sharedspace.utils;

import android.text.TextUtils;

/**
 * 参数校验
 */
public class ParamValidator {
    /**
     * @return 所有参数都不为空
     */
    public static boolean isNotEmpty(String... params) {
        // A null array, such as an explicit (String[]) null, counts as invalid; calling with no
        // arguments passes.
        if (params == null) {
            return false;
        }
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                return false;
            }
        }
        return true;
    }
}
