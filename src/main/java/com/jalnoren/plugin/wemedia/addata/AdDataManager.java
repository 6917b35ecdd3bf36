/*
 * Keeps each ad source's item list in memory and mirrors it to its own .json file. load rebuilds
 * the map from disk, while handleLocalData and onHandleData replace one source, save it and
 * refresh LocalApkManager. items merges all sources for the filters and for LocalApkManager. Show
 * counts are JSON in SpUtil, written by addShowNum and checked by reachLimit under the class lock.
 */
package com.jalnoren.plugin.wemedia.addata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnoren.app.App;
import com.jalnoren.bean.DomesticDataBean;
import com.jalnoren.plugin.wemedia.PluginWeMedia;
import com.jalnoren.plugin.wemedia.localapk.LocalApkManager;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告数据：条目为 JSON 对象 {id, position, adType, url, showNum, startTime, endTime(秒), packageName, apk}。
 * 按来源（local / ad / selfad / thirdad）保存在 JSON_FOLDER 下。
 */
public class AdDataManager {

    private static final String LOCAL = "local";
    private static final String SHOW_TIME = "ad_show_time_";
    private static AdDataManager instance;
    private final Map<String, JSONArray> dataMap = new HashMap<>();

    public static synchronized AdDataManager getInstance() {
        if (instance == null) {
            instance = new AdDataManager();
        }
        return instance;
    }

    private static File jsonDir() {
        return new File(App.get().getFilesDir().getAbsolutePath() + PluginWeMedia.JSON_FOLDER);
    }

    //读取保存的数据
    public synchronized void load() {
        // Clearing first means a source whose file was removed or fails to parse disappears from
        // memory.
        dataMap.clear();
        File[] files = jsonDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".json")) {
                continue;
            }
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                // The key is the file name minus ".json" (5 chars), so "ad.json" becomes source
                // "ad", matching the name keep writes.
                dataMap.put(name.substring(0, name.length() - 5), new JSONArray(new String(bytes, StandardCharsets.UTF_8)));
            } catch (Exception e) {
                LogUtil.e("WeMedia load failed: " + name);
            }
        }
    }

    public void handleLocalData(String data) {
        keep(LOCAL, data);
    }

    public void onHandleData(DomesticDataBean dataBean, String type) {
        if (dataBean == null || TextUtils.isEmpty(type)) {
            return;
        }
        keep(type, dataBean.getData());
    }

    //保存一个来源的列表，并刷新本地apk
    private void keep(String key, String data) {
        JSONArray list;
        try {
            // Empty or null data becomes an empty list, so that source is cleared rather than
            // ignored.
            list = new JSONArray(TextUtils.isEmpty(data) ? "[]" : data);
        } catch (JSONException e) {
            LogUtil.e("WeMedia bad data for " + key);
            // Unparsable data returns before touching memory or disk, keeping the previous list.
            return;
        }
        synchronized (this) {
            dataMap.put(key, list);
            File dir = jsonDir();
            dir.mkdirs();
            // If writing fails, the map already holds the new list until the next load.
            try (FileOutputStream out = new FileOutputStream(new File(dir, key + ".json"))) {
                out.write(list.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                LogUtil.e("WeMedia save failed: " + key);
            }
        }
        // Runs after the lock is released: LocalApkManager.refresh locks LocalApkManager and then
        // this instance through items(), so calling it inside the block would take the two locks
        // in the opposite order.
        LocalApkManager.getInstance().refresh();
    }

    //所有来源的条目
    public synchronized List<JSONObject> items() {
        // Order follows HashMap order across sources; non-object entries are dropped, and the
        // map's own JSONObject instances are returned.
        List<JSONObject> items = new ArrayList<>();
        for (JSONArray list : dataMap.values()) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public String getADData(String adPlace) {
        long now = System.currentTimeMillis() / 1000;
        JSONArray out = new JSONArray();
        for (JSONObject item : items()) {
            long start = item.optLong("startTime");
            long end = item.optLong("endTime");
            // A bound of 0 or a missing bound means open-ended. Example: startTime 1000, endTime
            // 2000 keeps the item at now 1500 and drops it at 2500. The count key is adPlace_id,
            // for example banner_7, the same key writeAdShowNum increments.
            if (!TextUtils.equals(adPlace, item.optString("position")) || (start > 0 && now < start) || (end > 0 && now > end)
                    || reachLimit(PluginWeMedia.AD_SHOW_NUM_LIST, adPlace + "_" + item.optString("id"), item.optInt("showNum"))) {
                continue;
            }
            out.put(item);
        }
        return out.length() == 0 ? "" : out.toString();
    }

    public String getDefaultData(String type) {
        JSONArray out = new JSONArray();
        for (JSONObject item : items()) {
            // Only adType is matched; unlike getADData there is no time window or show limit.
            if (TextUtils.equals(type, item.optString("adType"))) {
                out.put(item);
            }
        }
        return out.length() == 0 ? "" : out.toString();
    }

    public void writeAdShowNum(String position, String showS, String adId, String adBigType) {
        // Uses the key getADData checks, so these shows count toward its limit; showS also becomes
        // the stored limit for that key.
        int num = addShowNum(PluginWeMedia.AD_SHOW_NUM_LIST, position + "_" + adId, showS);
        LogPao.addAdLog("show " + adBigType + " " + position + "_" + adId + " " + num + "/" + showS);
    }

    public void writeShowTime(String adSource, String adBigType, String url) {
        // The value is milliseconds, unlike the second-based ad time window.
        SpUtil.putString(SHOW_TIME + adSource + "_" + adBigType + "_" + url, String.valueOf(System.currentTimeMillis()));
    }

    //在主界面上加一个加载 url 的 WebView
    public void addAdWebView(final String url) {
        final Activity activity = App.get().mainActivity;
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Views must be created and attached on the UI thread. Each call adds another full-size
        // WebView on top of the content root.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * 展示次数 {id: {n: 次数, s: 上限}} 保存在 SpUtil 的 spKey 下，返回新次数
     */
    public static synchronized int addShowNum(String spKey, String id, String showS) {
        // Read-modify-write of the whole JSON map; the class lock keeps this and reachLimit from
        // interleaving.
        JSONObject counts = counts(spKey);
        JSONObject count = counts.optJSONObject(id);
        int num = (count == null ? 0 : count.optInt("n")) + 1;
        try {
            // Example: stored {"banner_7":{"n":2,"s":3}} and showS "5" give n 3 and s 5; the limit
            // is replaced on every call.
            counts.put(id, new JSONObject().put("n", num).put("s", parseInt(showS)));
        } catch (JSONException e) {
            return num;
        }
        SpUtil.putString(spKey, counts.toString());
        return num;
    }

    //次数达到记录的上限或条目自身的上限
    public static synchronized boolean reachLimit(String spKey, String id, int itemLimit) {
        JSONObject count = counts(spKey).optJSONObject(id);
        if (count == null) {
            return false;
        }
        int num = count.optInt("n");
        int limit = count.optInt("s");
        // A never-counted id is never limited, and 0 disables a bound. Example: n 3 with s 3 is
        // true; n 3 with s 0 and itemLimit 5 is false.
        return (limit > 0 && num >= limit) || (itemLimit > 0 && num >= itemLimit);
    }

    private static JSONObject counts(String spKey) {
        try {
            return new JSONObject(SpUtil.getString(spKey, "{}"));
        } catch (JSONException e) {
            // Missing or corrupt stored JSON reads as empty, so counting restarts from zero.
            return new JSONObject();
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            // Null, blank or non-numeric input yields 0, meaning no stored limit.
            return 0;
        }
    }
}
