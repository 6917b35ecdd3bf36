/*
 * Reads the active network from ConnectivityManager to tell whether any network is connected and
 * whether that network is mobile data.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnoren.app.App;

/**
 * 网络状态工具
 */
public class NetUtil {

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null, which both public checks treat as
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    //是否有已连接的网络
    public static boolean isNetActive() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    //当前网络是否是移动流量
    public static boolean isUseTraffic() {
        NetworkInfo info = activeInfo();
        // Wi-Fi and other network types give false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
