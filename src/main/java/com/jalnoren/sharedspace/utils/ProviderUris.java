package com.jalnoren.sharedspace.utils;

import android.content.ContentProviderClient;
import android.text.TextUtils;

import com.jalnoren.sharedspace.base.AppContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用共享空间 provider 的地址：authority = 包名 + ".sharedspace"
 */
public class ProviderUris {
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
        try {
            if (AppContext.context.getPackageManager().resolveContentProvider(authority, 0) != null) {
                return true;
            }
            ContentProviderClient client = AppContext.context.getContentResolver().acquireContentProviderClient(authority);
            if (client != null) {
                client.close();
                return true;
            }
        } catch (Exception e) {
            DebugLogger.log("===ProviderUris===", authority + "不可用：" + e);
        }
        return false;
    }
}
