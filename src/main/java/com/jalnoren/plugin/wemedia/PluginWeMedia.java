/*
 * Exposes the ad and self-media features to the host through the IJalnorenAd plugin interface and
 * passes almost every call on to singleton managers. AdDataManager handles ad data, show times,
 * show counts and web views. LocalApkManager handles local APK data and black lists,
 * IconLibManager handles icon requests, and OppoAdManager is started for one channel only.
 * onCreate starts these managers, and both lifecycle hooks do nothing beyond their super call
 * unless the global A/B test reports group B. openAdWebView carries the one real branch: it drops
 * locked clicks, requires an active network, then opens either the system browser or
 * WebAdActivity. Most methods first let an installed patch take over; onHandleGoogleData and
 * getShowTime have no such hook.
 */
package com.jalnoren.plugin.wemedia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.DomesticDataBean;
import com.jalnoren.bean.GoogleDataBean;
import com.jalnoren.plugin.wemedia.activity.WebAdActivity;
import com.jalnoren.plugin.wemedia.iconlib.IconLibManager;
import com.jalnoren.plugin.wemedia.localapk.LocalApkManager;
import com.jalnoren.plugin.wemedia.addata.AdDataManager;
import com.jalnoren.plugin.wemedia.oppo.OppoAdManager;
import com.jalnoren.plugin.wemedia.init.WeMediaInitializer;
import com.jalnoren.plugins.interfaces.IJalnorenAd;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

public class PluginWeMedia extends BasePlugin implements IJalnorenAd {

    /**
     * 广告：AD 自媒体：SELFAD <br>
     * 根目录：AD_FOLDER、SELFAD_FOLDER <br>
     * 私有目录：AD_FOLDER_PRI、SELFAD_FOLDER_PRI <br>
     * 数据目录：公有-AD_DATA_FOLDER_PUB、SELFAD_DATA_FOLDER_PUB <br>
     */
    public static final String AD = "ad";
    public static final String SELFAD = "selfad";
    public static final String THIRDPARTY_AD = "thirdad";
    public static final String AD_FOLDER = "bb.gg";
    public static final String SELFAD_FOLDER = "bb.wemedia";
    /**
     * Unlike the _PUB data folders below, these private folder names start and end with a slash,
     * as does JSON_FOLDER.
     */
    public static final String AD_FOLDER_PRI = "/bb_gg/";
    public static final String SELFAD_FOLDER_PRI = "/bb_zmt/";
    public static final String AD_DATA_FOLDER_PUB = "bb_gg/";
    public static final String SELFAD_DATA_FOLDER_PUB = "bb_wemedia/";
    /**
     * 黑名单：BLACK_LIST <br>
     * 文件夹：JSON_FOLDER <br>
     */
    public static final String BLACK_LIST = "bl";
    public static final String JSON_FOLDER = "/bb_wemedia_data/";
    public static final String AD_SHOW_NUM_LIST = "ad_show_num_list";
    /**
     * Full path is the SD card base plus the folder. For example, JALNOREN_PATH + "bb_gg/" for ads,
     * and JALNOREN_PATH + "bb_zmt/" for self-media.
     */
    public static final String AD_RESOURCE_FOLDER_PUB = SDCardUtil.JALNOREN_PATH + "bb_gg/";

    public static final String SELFAD_RESOURCE_FOLDER_PUB = SDCardUtil.JALNOREN_PATH + "bb_zmt/";
    public static final int NOT_START_NUM = 1;
    public static final int IN_TIME_NUM = 2;
    public static final int WELCOME_RE_SHOW_NUM = 4;
    public static final int IN_TIME_NUM_WELCOME_RE = 5;
    public static final int LOCAL_APK_SHOW_NUM = 1;
    /**
     * Set by the patch framework; while it holds no patch, every PatchProxy.proxy check below
     * reports unsupported and the normal body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public interface AdType {
        String TYPE_1 = "1";
        String TYPE_4 = "4";
        String TYPE_5 = "5";
    }

    @Override
    public void onCreate() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "onCreate()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // super.onCreate runs before the A/B gate, so the base plugin is set up in every group,
        // while the managers below are started only in group B.
        super.onCreate();
        if (!AiolosAnalytics.get().globalABTestIsB()) {
            return;
        }
        LogUtil.t("WeMediaonCreate");
        WeMediaInitializer.getInstance().init();

        LocalApkManager.getInstance().init();
        //OPPO自媒体
        if (TextUtils.equals("A016", App.get().channel)) {
            // Only the exact channel string "A016" starts OppoAdManager; TextUtils.equals treats a
            // null channel as unequal, so a null channel skips it without throwing.
            OppoAdManager.getInstance().init();
        }
    }

    @Override
    public void onGameplayScene() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "onGameplayScene()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onGameplayScene();
        // This is the same group-B gate as in onCreate, so LocalApkManager receives gameplay
        // events only in the group where it was initialized.
        if (!AiolosAnalytics.get().globalABTestIsB()) {
            return;
        }
        LocalApkManager.getInstance().onGameplayScene();
    }

    @Override
    public String getADData(String adPlace) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{adPlace}, this, changeQuickRedirect, false, "getADData(String)", new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Any exception from AdDataManager is printed and turned into an empty string, so the host
        // never sees it thrown. A null returned by the manager still passes through unchanged.
        try {
            return AdDataManager.getInstance().getADData(adPlace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void addAdWebView(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, "addAdWebView(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        AdDataManager.getInstance().addAdWebView(url);
    }

    @Override
    public void writeShowTime(String adSource, String adBigType, String url) {
        if (PatchProxy.proxy(new Object[]{adSource, adBigType, url}, this, changeQuickRedirect, false, "writeShowTime(String,String,String)", new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Logs the three values at error level, joined by underscores. For example, source "home",
        // type "1" and url "u" give "writeShowTime = home_1_u". The values are then passed to
        // AdDataManager.
        LogUtil.e("writeShowTime = " + adSource + "_" + adBigType + "_" + url);
        AdDataManager.getInstance().writeShowTime(adSource, adBigType, url);
    }

    @Override
    public void openAdWebView(String adSource, String adUrl, String adBigType, String location) {
        if (PatchProxy.proxy(new Object[]{adSource, adUrl, adBigType, location}, this, changeQuickRedirect, false, "openAdWebView(String,String,String,String)", new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Sends an empty title and uses location as the open mode. Location "1" therefore opens
        // the system browser. Any other value opens WebAdActivity without a "position" extra,
        // because the empty title fails the isEmpty check.
        openAdWebView(adSource, adUrl, adBigType, "", location);
    }

    @Override
    public void openAdWebView(String adSource, String adUrl, String adBigType, String adTitle, String openMode) {
        if (PatchProxy.proxy(new Object[]{adSource, adUrl, adBigType, adTitle, openMode}, this, changeQuickRedirect, false, "openAdWebView(String,String,String,String,String)", new Class[]{String.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        long now = System.currentTimeMillis();
        // When ApkUtil.clickLock reports this timestamp as locked, the call is dropped with no
        // feedback to the user.
        if (ApkUtil.clickLock(now)) {
            return;
        }
        // The click time is stored after the lock check but before the network check. A click
        // rejected for lack of network is therefore still recorded as the last click time.
        App.get().lastTime = now;
        if (!NetUtil.isNetActive()) {
            // Without an active network, only a short toast is shown and nothing opens.
            ToastUtil.showToastShort(UIUtil.getString(R.string.bb_network_error));
            return;
        }
        //系统浏览器打开
        if ("1".equals(openMode)) {
            // Only openMode "1" reaches this branch. "1".equals is null-safe, so a null mode goes
            // to WebAdActivity instead of throwing.
            ApkUtil.openBrowser(adUrl, 0);
        } else {
            // The activity intent is built with App.get().mainActivity as its context.
            Intent intent = new Intent(App.get().mainActivity, WebAdActivity.class);
            Bundle bundle = new Bundle();
            // adPlace is always put, even when adSource is null or empty. url, vertiser and
            // position are added only for non-empty values, so they may be absent from the extras.
            bundle.putString("adPlace", adSource);
            if (!TextUtils.isEmpty(adUrl)) {
                bundle.putString("url", adUrl);
            }
            if (!TextUtils.isEmpty(adBigType)) {
                bundle.putString("vertiser", adBigType);
            }
            if (!TextUtils.isEmpty(adTitle)) {
                bundle.putString("position", adTitle);
            }
            intent.putExtras(bundle);
            UIUtil.startActivityForResult(intent);
        }
    }

    @Override
    public String getDefaultData(String type) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, "getDefaultData(String)", new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return AdDataManager.getInstance().getDefaultData(type);
    }

    @Override
    public void handleLocalData(String data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, "handleLocalData(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        LogUtil.t("pluginbabybusad handleLocalData");
        AdDataManager.getInstance().handleLocalData(data);
    }

    @Override
    public void onHandleGoogleData(GoogleDataBean dataBean, String type) {
    }

    @Override
    public void onHandleData(DomesticDataBean dataBean, String type) {
        if (PatchProxy.proxy(new Object[]{dataBean, type}, this, changeQuickRedirect, false, "onHandleData(DomesticDataBean,String)", new Class[]{DomesticDataBean.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Domestic data is logged and then forwarded to AdDataManager together with its type
        // string.
        LogUtil.t("pluginbabybusad onHandleData");
        AdDataManager.getInstance().onHandleData(dataBean, type);
    }

    @Override
    public void writeAdShowNum(String position, String showS, String adId, String adBigType) {
        if (PatchProxy.proxy(new Object[]{position, showS, adId, adBigType}, this, changeQuickRedirect, false, "writeAdShowNum(String,String,String,String)", new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Show counts for regular ads go to AdDataManager, while writeLocalApkShowNum below
        // records local APK counts in LocalApkManager.
        AdDataManager.getInstance().writeAdShowNum(position, showS, adId, adBigType);
    }

    @Override
    public void writeLocalApkShowNum(String position, String showS, String adBigType) {
        if (PatchProxy.proxy(new Object[]{position, showS, adBigType}, this, changeQuickRedirect, false, "writeLocalApkShowNum(String,String,String)", new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        LocalApkManager.getInstance().writeLocalApkShowNum(position, showS, adBigType);
    }

    @Override
    public String getLocalApkData(String position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, "getLocalApkData(String)", new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return LocalApkManager.getInstance().getLocalApkData(position);
    }

    @Override
    public void handleLocalApkBlackListData(String data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, "handleLocalApkBlackListData(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Black-list data for local APKs is handed to LocalApkManager as the raw string received.
        LocalApkManager.getInstance().handleBlackListData(data);
    }

    @Override
    public void requestIconLib() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "requestIconLib()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The icon library request is passed to IconLibManager with no A/B gate, unlike the
        // lifecycle hooks above.
        IconLibManager.getInstance().requestIconLib();
    }

    @Override
    public List<String> getEnjoyDatas() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "getEnjoyDatas()", new Class[0], List.class);
        // Returns the patch's list when a patch takes over, otherwise LocalApkManager's list. The
        // raw List cast is unchecked.
        return result.isSupported ? (List) result.result : LocalApkManager.getInstance().getEnjoyDatas();
    }

    @Override
    public String getOppoOpenAppData() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "getOppoOpenAppData()", new Class[0], String.class);
        // Same pattern with OppoAdManager, which onCreate initializes only for channel "A016" in
        // group B.
        return result.isSupported ? (String) result.result : OppoAdManager.getInstance().getOppoOpenAppData();
    }

    @Override
    public String getShowTime(String adSource) {
        return "";
    }
}
