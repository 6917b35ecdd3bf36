/*
 * Contract of the ad and self-media plugin as seen by callers: fetching ad and local-apk data as
 * strings, recording shows and show times, feeding source data and blacklists in, and opening ad
 * pages.
 */
package com.jalnoren.plugins.interfaces;

import com.jalnoren.bean.DomesticDataBean;
import com.jalnoren.bean.GoogleDataBean;

import java.util.List;

/**
 * 广告/自媒体插件对外接口
 */
public interface IJalnorenAd {

    String getADData(String adPlace);

    void addAdWebView(String url);

    void writeShowTime(String adSource, String adBigType, String url);

    /**
     * Two overloads open an ad page; this one takes a location, the other a title and an open
     * mode.
     */
    void openAdWebView(String adSource, String adUrl, String adBigType, String location);

    void openAdWebView(String adSource, String adUrl, String adBigType, String adTitle, String openMode);

    String getDefaultData(String type);

    void handleLocalData(String data);

    void onHandleGoogleData(GoogleDataBean dataBean, String type);

    void onHandleData(DomesticDataBean dataBean, String type);

    void writeAdShowNum(String position, String showS, String adId, String adBigType);

    void writeLocalApkShowNum(String position, String showS, String adBigType);

    String getLocalApkData(String position);

    void handleLocalApkBlackListData(String data);

    void requestIconLib();

    List<String> getEnjoyDatas();

    String getOppoOpenAppData();

    String getShowTime(String adSource);
}
