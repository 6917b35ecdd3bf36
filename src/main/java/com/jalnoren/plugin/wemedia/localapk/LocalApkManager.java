/*
 * Picks, per position, a self-media item whose apk file is already in the public resource folder,
 * skipping packages that are blacklisted, installed or at their show limit. refresh rebuilds
 * localApks from AdDataManager.items(), and it runs from init, from onGameplayScene and after
 * every AdDataManager save. The blacklist comes from SpUtil or handleBlackListData. Show counts
 * are keyed by package name through AdDataManager's static counters.
 */
package com.jalnoren.plugin.wemedia.localapk;

import android.text.TextUtils;

import com.jalnoren.plugin.wemedia.PluginWeMedia;
import com.jalnoren.plugin.wemedia.addata.AdDataManager;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地apk：apk 文件（条目的 apk 字段）已在自媒体资源目录里的自媒体条目
 */
public class LocalApkManager {

    private static final String SHOW_NUM = "local_apk_show_num";
    private static LocalApkManager instance;
    /**
     * Items from AdDataManager whose apk file exists, in items() order; guarded by this instance's
     * lock.
     */
    private final List<JSONObject> localApks = new ArrayList<>();
    private final List<String> blackList = new ArrayList<>();

    public static synchronized LocalApkManager getInstance() {
        if (instance == null) {
            instance = new LocalApkManager();
        }
        return instance;
    }

    //读取保存的黑名单，找出本地apk（展示次数存于 SpUtil）
    public synchronized void init() {
        blackList.clear();
        try {
            // A stored list that fails to parse leaves the blacklist empty, since it was cleared
            // above.
            JSONArray list = new JSONArray(SpUtil.getString(PluginWeMedia.BLACK_LIST, "[]"));
            for (int i = 0; i < list.length(); i++) {
                blackList.add(list.optString(i));
            }
        } catch (JSONException e) {
            LogUtil.e("WeMedia bad black list");
        }
        refresh();
    }

    public void onGameplayScene() {
        refresh();
    }

    public synchronized void refresh() {
        localApks.clear();
        for (JSONObject item : AdDataManager.getInstance().items()) {
            String apk = item.optString("apk");
            // isFile also rejects a directory with that name.
            if (!TextUtils.isEmpty(apk) && new File(PluginWeMedia.SELFAD_RESOURCE_FOLDER_PUB + apk).isFile()) {
                localApks.add(item);
            }
        }
    }

    public synchronized String getLocalApkData(String position) {
        JSONObject item = current(position);
        return item == null ? "" : item.toString();
    }

    //该位置第一个未安装、不在黑名单、未达展示上限的本地apk
    private JSONObject current(String position) {
        // The first match wins, so item order decides which apk a position shows.
        for (JSONObject item : localApks) {
            String pkg = item.optString("packageName");
            if (TextUtils.equals(position, item.optString("position")) && !blackList.contains(pkg) && !ApkUtil.isInstalled(pkg)
                    && !AdDataManager.reachLimit(SHOW_NUM, pkg, item.optInt("showNum", PluginWeMedia.LOCAL_APK_SHOW_NUM))) {
                return item;
            }
        }
        return null;
    }

    public synchronized void writeLocalApkShowNum(String position, String showS, String adBigType) {
        // Recomputes the pick, so the counted item is the one getLocalApkData would return now;
        // nothing is counted when none qualifies.
        JSONObject item = current(position);
        if (item == null) {
            return;
        }
        String pkg = item.optString("packageName");
        int num = AdDataManager.addShowNum(SHOW_NUM, pkg, showS);
        LogPao.addAdLog("local apk show " + adBigType + " " + position + " " + pkg + " " + num + "/" + showS);
    }

    //黑名单：包名的 JSON 列表
    public synchronized void handleBlackListData(String data) {
        try {
            // Parsing before clearing means bad data keeps both the current list and the stored
            // copy.
            JSONArray list = new JSONArray(TextUtils.isEmpty(data) ? "[]" : data);
            blackList.clear();
            for (int i = 0; i < list.length(); i++) {
                blackList.add(list.optString(i));
            }
            SpUtil.putString(PluginWeMedia.BLACK_LIST, list.toString());
        } catch (JSONException e) {
            LogUtil.e("WeMedia bad black list data");
        }
    }

    //已安装的本地apk包名
    public synchronized List<String> getEnjoyDatas() {
        List<String> list = new ArrayList<>();
        for (JSONObject item : localApks) {
            String pkg = item.optString("packageName");
            // Each package is listed once, even if several items share it.
            if (!list.contains(pkg) && ApkUtil.isInstalled(pkg)) {
                list.add(pkg);
            }
        }
        return list;
    }
}
