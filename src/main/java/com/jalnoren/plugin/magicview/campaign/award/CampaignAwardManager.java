/*
 * Keeps one shared campaign award state: the entry view, the award currently held, and the time
 * that spaces out award displays. requestAward checks several switches and then asks the server
 * for awards of the type "2" campaign. It takes the first award, fetches its icon to a local file
 * and stores it with applyAward. canShowAward decides whether AwardView may show the stored award.
 * receiveAward tells the server it was claimed and then clears it through applyAward(null), which
 * requests the next award and restarts the interval. markPauseTime and checkResumeTime restart the
 * interval after a long absence.
 */
package com.jalnoren.plugin.magicview.campaign.award;

import android.text.TextUtils;
import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.app.ExtendC;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.bean.CampaignBean;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.magicview.campaign.api.CampaignApi;
import com.jalnoren.plugin.magicview.campaign.bean.AwardBean;
import com.jalnoren.plugin.magicview.campaign.manager.CampaignManager;
import com.jalnoren.plugin.magicview.common.MagicViewSwitch;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.SpUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 活动激励管理类：请求、下载、领取活动激励
 */

public class CampaignAwardManager {
    /**
     * This is the minimum gap between displays: 5 × 60 × 1000 = 300000 ms. In a debug build the
     * constructor lowers it to 60000 ms.
     */
    private static long intervalMillis = 5 * 60 * 1000;
    /**
     * Zero means not set yet. canShowAward then seeds it from the magic view start time.
     * requestAward's same-day check and checkResumeTime also read it.
     */
    private long lastShowTime = 0;

    private static CampaignAwardManager instance;

    static {
        // The only instance is made when the class loads, so the debug interval change in the
        // constructor happens once.
        instance = new CampaignAwardManager();
    }

    /**
     * The on-screen entry view. Every request and display is refused while it is null or GONE, and
     * AwardView flies the image to its centre.
     */
    private View view;

    private AwardBean award;

    /**
     * true: 可以继续请求激励，
     * false: 服务端已告知没有激励了
     */
    private boolean noAwardFromServer = true;

    /**
     * Within this class it is only written by applyAward(null), which resets it to false.
     */
    public boolean awardPending = false;

    private CampaignAwardManager() {
        if (App.get().debug) {
            intervalMillis = 1 * 60 * 1000;
        }
    }


    public static CampaignAwardManager getInstance() {
        return instance;
    }

    /**
     * 判断可不可以展示激励
     */
    public boolean canShowAward() {
        if (ApkUtil.isSuperApp()) {
            return false;
        }
        if (!MagicViewSwitch.isOpen()) {
            //魔法眼的开关没开，那就不用显示了
            return false;
        }
        if (view == null) {
            //入口view不存在，那也不显示了
            return false;
        }
        if (view.getVisibility() == View.GONE) {
            //入口view没展示出来，那也不用显示了
            return false;
        }
        if (award == null) {
            //必要的激励信息不存在，那也不显示了
            return false;
        }
        // Example: if the plugin started 4 minutes ago and nothing was shown since, 240000 <
        // 300000 ms and the award is withheld.
        if (lastShowTime == 0) {
            lastShowTime = PluginMagicView.initMagicViewTime;
        }
        if (System.currentTimeMillis() - lastShowTime < intervalMillis) {
            LogUtil.e("===CampaignAwardManger===", "间隔时间没到，不显示活动激励");
            LogPao.addAdLog("活动激励--间隔时间没到，不显示活动激励");
            return false;
        }
        LogPao.addAdLog("活动激励--允许显示活动激励");
        LogUtil.e("===CampaignAwardManger===", "允许显示活动激励");
        return true;
    }

    /**
     * 请求激励
     */
    public void requestAward() {
        if (ApkUtil.isSuperApp()) {
            return;
        }
        // A missing setting counts as "0", so the feature stays off until the switch is stored as
        // something else.
        String state = SpUtil.getString(ExtendC.ExtendMediaSwitchStr.ACTIVITY_INSPIRE_STATE, "0");
        if ("0".equals(state)) {
            //活动激励开关关闭
            return;
        }
        if (!MagicViewSwitch.isOpen()) {
            //魔法眼的开关没开，那就不用显示了
            return;
        }
        if (view == null) {
            //入口view不存在，那也不显示了
            return;
        }
        if (view.getVisibility() == View.GONE) {
            //入口view没展示出来，那也不用显示了
            return;
        }
        if (award != null) {
            //已经有激励了，这里就不请求活动激励了
            return;
        }
        // The server's "no award" answer is trusted only on the same calendar day as lastShowTime.
        // On a later day a new request is allowed even if the flag is still false.
        if (!noAwardFromServer && isSameDay(lastShowTime)) {
            //服务端上一次告诉我这个活动没有激励了，而且今天也请求过了，那么这里也就不再请求了
            return;
        }
        CampaignBean campaign = CampaignManager.getInstance().getCampaignByType("2");
        if (campaign == null) {
            return;
        }
        String url = CampaignApi.getBaseUrl() + "getEncourageInfo";
        // The campaign's code is sent with the request and is also copied onto the award later,
        // for the claim call and analytics.
        CampaignApi.getService().getEncourageInfo(url, campaign.getCode()).enqueue(new Callback<BaseRespBean<List<AwardBean>>>() {
            @Override
            public void onResponse(Call<BaseRespBean<List<AwardBean>>> call, Response<BaseRespBean<List<AwardBean>>> response) {
                BaseRespBean<List<AwardBean>> body = response.body();
                if (body == null) {
                    return;
                }
                // Only status "1" is acted on. Other statuses, a null body and network failures
                // change nothing, so the next requestAward call tries again.
                if ("1".equals(body.getStatus())) {
                    List<AwardBean> list = body.getData();
                    if (list != null && list.size() >= 1) {
                        // Only the first award in the list is used. The award is not stored until
                        // its icon is available locally.
                        AwardBean awardBean = list.get(0);
                        LogUtil.e("===CampaignAwardManger===", "已获取到活动激励：" + awardBean.awardId + "===" + awardBean.awardIconUrl);
                        LogPao.addAdLog("活动激励--已获取到服务端激励");
                        awardBean.campaignCode = campaign.getCode();
                        downloadAwardIcon(awardBean);
                    } else {
                        //这里服务端告诉我这个活动没有激励了，缓存起来
                        noAwardFromServer = false;
                        LogPao.addAdLog("活动激励--服务端没有激励了");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseRespBean<List<AwardBean>>> call, Throwable t) {
            }
        });
    }

    /**
     * Compares era, year and day of year in the default time zone. A value of 0 maps to a date in
     * 1970, so it never matches today.
     */
    public boolean isSameDay(long lastShowTime) {
        Calendar curCal = Calendar.getInstance();
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastShowTime);

        if (curCal.get(Calendar.ERA) == lastCal.get(Calendar.ERA)
                &&
                curCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR)
                &&
                curCal.get(Calendar.DAY_OF_YEAR) == lastCal.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 领取活动激励
     */
    public void receiveAward() {
        if (award == null) {
            return;
        }
        String url = CampaignApi.getBaseUrl() + "receiveEncourage";
        // The award is cleared whether the claim succeeds or fails, so the same award is never
        // shown twice. The clear also triggers the next request.
        CampaignApi.getService().receiveEncourage(url, award.campaignCode, award.awardId).enqueue(new Callback<BaseRespBean>() {
            @Override
            public void onResponse(Call<BaseRespBean> call, Response<BaseRespBean> response) {
                applyAward(null);
            }

            @Override
            public void onFailure(Call<BaseRespBean> call, Throwable t) {
                applyAward(null);
            }
        });
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public AwardBean getAward() {
        return award;
    }

    /**
     * When called with null, requestAward runs before lastShowTime is updated. That means its
     * same-day check still sees the previous time, and its award == null gate passes.
     */
    void applyAward(AwardBean award) {
        LogUtil.e("===CampaignAwardManger===", "设置好活动激励了");
        LogPao.addAdLog("活动激励--设置好活动激励了");
        this.award = award;
        if (award == null) {
            //不能显示激励，那么请求下一次激励
            requestAward();
            //并且记录本次请求时间
            lastShowTime = System.currentTimeMillis();
            awardPending = false;
        }
    }

    //激励icon下载
    private void downloadAwardIcon(final AwardBean award) {
        // Awards without an icon URL are dropped and never stored.
        if (TextUtils.isEmpty(award.awardIconUrl)) {
            return;
        }
        String url = award.awardIconUrl;
        // It uses the public directory when SD card writing is allowed, otherwise the app's
        // internal files directory, under campaign/award/.
        String path = (App.get().writeSDCard ? C.Path.PUBLIC_PATH : App.get().getFilesDir().getPath() + "/") + "campaign/award/";
        // The name is the MD5 of the URL, so an award reusing an earlier icon URL finds the file
        // already present and skips the download.
        String name = MD5.MD5Encode(url);
        String postfix;
        // The suffix is matched in all-lower or all-upper case only. A URL ending in ".JPEG" gets
        // ".jpeg", and anything else, such as ".webp", falls back to ".png".
        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            postfix = ".gif";
        } else if (url.endsWith(".jpg") || url.endsWith(".JPG")) {
            postfix = ".jpg";
        } else if (url.endsWith(".jpeg") || url.endsWith(".JPEG")) {
            postfix = ".jpeg";
        } else {
            postfix = ".png";
        }

        final String localPath = path + name + postfix;
        File file = new File(localPath);
        // This branch stores the award at once but leaves noAwardFromServer as it is, unlike the
        // download path below.
        if (file.exists()) {
            //文件已存在，直接设置激励
            award.localImgPath = localPath;
            applyAward(award);
        } else {
            //文件不存在，开始下载
            String filePath = DownloadManagerPao.getFilePath(url, postfix, name, path);
            LogUtil.e("===CampaignAwardManger===","开始下载活动激励图片："+filePath);
            DownloadManagerPao.startSimpleDownload(url, filePath, false, new DownloadListener() {

                @Override
                public void onStart(BaseDownloadInfo baseDownloadInfo) {
                }

                @Override
                public void onDownloading(BaseDownloadInfo baseDownloadInfo) {
                }

                @Override
                public void onPause(BaseDownloadInfo baseDownloadInfo) {
                }

                // A failed download leaves award null, so a later requestAward can fetch and retry
                // it.
                @Override
                public void onFailed(BaseDownloadInfo baseDownloadInfo, int errorCode, String errorMsg) {
                }

                @Override
                public void onCompleted(BaseDownloadInfo baseDownloadInfo) {
                    // The award records localPath, the path built above, which AwardView decodes.
                    award.localImgPath = localPath;
                    //设置激励
                    applyAward(award);
                    //这次下载下来了图片，无视服务端的意向，下次强制申请激励
                    noAwardFromServer = true;
                }
            });
        }
    }

    /**
     * It starts at 0, so a checkResumeTime call without an earlier markPauseTime always sees more
     * than 30 seconds and restarts the interval.
     */
    private long pauseStartTime = 0;

    public void markPauseTime() {
        pauseStartTime = System.currentTimeMillis();
    }

    public void checkResumeTime() {
        // Example: paused for 45 s gives 45000 > 30000, so lastShowTime becomes now and the full
        // interval must pass again before canShowAward allows a display.
        if (System.currentTimeMillis() - pauseStartTime > 30 * 1000) {
            //离开超过30秒，重新开始计算间隔时间
            lastShowTime = System.currentTimeMillis();
        }
    }

}
