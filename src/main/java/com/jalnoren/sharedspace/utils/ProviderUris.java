/*
 * Builds the content URI of another package's shared-space provider, checks through the package
 * manager that its authority resolves, and caches the answer per package.
 */
package com.jalnoren.sharedspace.utils;

import android.text.TextUtils;

import com.jalnoren.sharedspace.base.AppContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用共享空间 provider 的地址：authority = 包名 + ".sharedspace"，由包管理器查找已安装应用的 provider
 */
public class ProviderUris {
    /**
     * Negative results are cached too, as "", so a package without the provider isn't looked up
     * again until reset clears the map.
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    /**
     * @return "content://<authority>/"，provider 不可用时为 ""
     */
    public static String getAuthorityUri(String packageName) {
        if (TextUtils.isEmpty(packageName) || AppContext.context == null) {
            return "";
        }
        String uri = CACHE.get(packageName);
        if (uri != null) {
            return uri;
        }
        String authority = packageName + ".sharedspace";
        uri = resolves(authority) ? "content://" + authority + "/" : "";
        CACHE.put(packageName, uri);
        return uri;
    }

    public static void reset() {
        CACHE.clear();
    }

    private static boolean resolves(String authority) {
        return AppContext.context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }
}
