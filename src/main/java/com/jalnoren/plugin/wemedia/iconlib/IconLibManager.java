/*
 * Fetches the icon list on each requestIconLib call and downloads any icon whose file name is not
 * yet in the public self-media resource folder. The request is registered with
 * InterfaceCacheManger and sent asynchronously through the shared HttpClient. Its JSON answer
 * drives download, which starts one DownloadManagerPao download per missing icon.
 */
package com.jalnoren.plugin.wemedia.iconlib;

import com.jalnoren.app.App;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.plugin.wemedia.PluginWeMedia;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.HttpClient;
import com.jalnoren.utils.downloadutils.interfacecache.InterfaceCacheManger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图标库：从服务器取图标列表（走接口缓存），把图标下载到自媒体资源目录
 */
public class IconLibManager {

    private static IconLibManager instance;

    public static synchronized IconLibManager getInstance() {
        if (instance == null) {
            instance = new IconLibManager();
        }
        return instance;
    }

    public void requestIconLib() {
        String url = App.getMetaData().getString("api_url") + "iconlib/list";
        // GET 请求，参数md5为空
        InterfaceCacheManger.get().addInterceptUrl(url, "");
        // enqueue returns at once; both callbacks run on OkHttp's thread, not the caller's.
        HttpClient.get().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("icon lib request failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // optString also turns a numeric 1 into "1", so either form counts as success;
                    // any other status downloads nothing.
                    if ("1".equals(json.optString("status"))) {
                        download(json.optJSONArray("data"));
                    }
                } catch (Exception e) {
                    LogUtil.e("icon lib bad answer: " + e);
                } finally {
                    // Closing in finally releases the connection whether parsing succeeds or
                    // throws.
                    response.close();
                }
            }
        });
    }

    //列表条目 {url}: 资源服务器上的相对路径（或完整地址），文件名取路径最后一段
    private void download(JSONArray icons) {
        if (icons == null) {
            return;
        }
        for (int i = 0; i < icons.length(); i++) {
            // A non-object entry gives an empty path and is skipped by the name check below.
            String path = icons.optJSONObject(i) == null ? "" : icons.optJSONObject(i).optString("url");
            // Example: "icons/a.png" gives "a.png"; a path with no slash is used whole, since
            // lastIndexOf returns -1.
            String name = path.substring(path.lastIndexOf('/') + 1);
            // An existing file with that name is never downloaded again, and two paths ending in
            // the same name share one file.
            if (name.isEmpty() || new File(PluginWeMedia.SELFAD_RESOURCE_FOLDER_PUB + name).exists()) {
                continue;
            }
            // Also matches https; relative paths get the resource server prefix.
            String url = path.startsWith("http") ? path : UrlUtil.getUrl4ResourceUrl() + path;
            DownloadManagerPao.startSimpleDownload(url, PluginWeMedia.SELFAD_RESOURCE_FOLDER_PUB + name, false, new DownloadListener() {
                @Override
                public void onStart(BaseDownloadInfo downloadInfo) {
                }

                @Override
                public void onDownloading(BaseDownloadInfo downloadInfo) {
                }

                @Override
                public void onCompleted(BaseDownloadInfo downloadInfo) {
                    LogUtil.t("icon downloaded: " + downloadInfo.getFilePath());
                }

                @Override
                public void onFailed(BaseDownloadInfo downloadInfo, int errorCode, String errorMsg) {
                    LogUtil.e("icon download failed: " + downloadInfo.getUrl() + " " + errorMsg);
                }

                @Override
                public void onPause(BaseDownloadInfo downloadInfo) {
                }
            });
        }
    }
}
