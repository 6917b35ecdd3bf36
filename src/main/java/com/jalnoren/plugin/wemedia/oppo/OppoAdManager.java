/*
 * Fetches OPPO open-app data from the server on each init call and keeps the last successful data
 * string for getOppoOpenAppData.
 */
package com.jalnoren.plugin.wemedia.oppo;

import com.jalnoren.app.App;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.downloadutils.HttpClient;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OPPO 渠道的开屏应用数据，从服务器获取
 */
public class OppoAdManager {

    private static OppoAdManager instance;
    /**
     * Written on OkHttp's callback thread and read on others; volatile makes the new value
     * visible. Empty until a status "1" answer arrives.
     */
    private volatile String oppoOpenAppData = "";

    public static synchronized OppoAdManager getInstance() {
        if (instance == null) {
            instance = new OppoAdManager();
        }
        return instance;
    }

    public void init() {
        Request request = new Request.Builder().url(App.getMetaData().getString("api_url") + "oppo/openapp").build();
        // Asynchronous, so getOppoOpenAppData right after init may still return the old value.
        HttpClient.get().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("oppo open app request failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // status "1" 时 data 为开屏应用数据
                    if ("1".equals(json.optString("status"))) {
                        // A missing data field stores an empty string; any other status keeps the
                        // previous value.
                        oppoOpenAppData = json.optString("data");
                    }
                } catch (Exception e) {
                    LogUtil.e("oppo open app bad answer: " + e);
                } finally {
                    // Released in finally whether or not the body parses.
                    response.close();
                }
            }
        });
    }

    public String getOppoOpenAppData() {
        return oppoOpenAppData;
    }
}
