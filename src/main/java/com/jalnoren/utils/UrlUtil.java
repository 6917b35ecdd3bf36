package com.jalnoren.utils;

import com.jalnoren.app.App;

/**
 * 服务器地址工具（来自配置 meta-data）
 */
public class UrlUtil {

    //资源服务器地址
    public static String getUrl4ResourceUrl() {
        // Returns an empty string when the res_url meta-data key is missing.
        return App.getMetaData().getString("res_url", "");
    }
}
