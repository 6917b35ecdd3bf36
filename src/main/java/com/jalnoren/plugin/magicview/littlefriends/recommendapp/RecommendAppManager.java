/*
 * Holds the latest recommended app from the server and decides whether its gift may be shown.
 * requestRecommendApp replaces the held app only on a status "1" response that has a package name,
 * so a failed request keeps the previous app. canShowRecommend checks a Once flag for the
 * super-recommend type. Otherwise it reads the last-shown time from the key chain or from Once,
 * chosen by App.writeSDCard, and compares it through CampaignAwardManager.isSameDay. This class
 * only reads those records.
 */
package com.jalnoren.plugin.magicview.littlefriends.recommendapp;

import com.jalnoren.app.App;
import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.magicview.campaign.award.CampaignAwardManager;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.downloadutils.HttpClient;

import java.util.Date;

import jonathanfinerty.once.Once;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 推荐应用管理：向服务端请求推荐应用，判断今天（超级推荐：是否从未）展示过
 */
public class RecommendAppManager {
    //LittleFriendsAnimator 展示礼物时记录的Key
    private static final String RECOMMEND_KEY = "show_little_friends_recommend_app";
    private static final String SUPER_RECOMMEND_KEY = "show_little_friends_super_recommend_app";
    private static final int SUPER_RECOMMEND_TYPE = 999;

    interface RecommendAppService {
        @GET
        Call<BaseRespBean<LittleFriendsRecommendAppBean>> getRecommendApp(@Url String url);
    }

    private static final RecommendAppManager instance = new RecommendAppManager();

    /**
     * volatile because the response callback writes it while canShowRecommend and getRecommendApp
     * read it, possibly on other threads.
     */
    private volatile LittleFriendsRecommendAppBean recommendApp;

    public static RecommendAppManager getInstance() {
        return instance;
    }

    public LittleFriendsRecommendAppBean getRecommendApp() {
        return recommendApp;
    }

    //请求推荐应用，成功时替换当前的推荐应用
    public void requestRecommendApp() {
        String url = App.getMetaData().getString("api_url") + "recommend/littlefriends";
        // A new service proxy is created on each request rather than cached.
        HttpClient.retrofit().create(RecommendAppService.class).getRecommendApp(url)
                .enqueue(new Callback<BaseRespBean<LittleFriendsRecommendAppBean>>() {
                    @Override
                    public void onResponse(Call<BaseRespBean<LittleFriendsRecommendAppBean>> call, Response<BaseRespBean<LittleFriendsRecommendAppBean>> response) {
                        BaseRespBean<LittleFriendsRecommendAppBean> body = response.body();
                        // A package name is required because openRecommendApp passes it to
                        // ApkUtil.openApp.
                        if (body != null && "1".equals(body.getStatus()) && body.getData() != null
                                && body.getData().packageName != null) {
                            recommendApp = body.getData();
                            LogUtil.e("===RecommendAppManager===", "推荐应用：" + recommendApp.appKey);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRespBean<LittleFriendsRecommendAppBean>> call, Throwable t) {
                        LogUtil.e("===RecommendAppManager===", "推荐应用请求失败：" + t);
                    }
                });
    }

    /**
     * 有推荐应用，且今天还没展示过（超级推荐：从未展示过）
     */
    public boolean canShowRecommend() {
        // The field is read once, so a concurrent replacement cannot change the app between the
        // checks below.
        LittleFriendsRecommendAppBean app = recommendApp;
        if (app == null) {
            return false;
        }
        if (app.recommendType == SUPER_RECOMMEND_TYPE) {
            // Super recommends are gated only by whether the key was ever marked done, regardless
            // of day.
            return !Once.beenDone(SUPER_RECOMMEND_KEY);
        }
        long last = 0;
        // The key chain holds milliseconds as a string; a value that fails to parse is caught and
        // leaves last at 0.
        if (App.writeSDCard) {
            try {
                last = Long.parseLong(KeyChainUtil.get().getKeyChain(RECOMMEND_KEY, "0"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Date date = Once.lastDone(RECOMMEND_KEY);
            if (date != null) {
                last = date.getTime();
            }
        }
        // 0 means never shown, so showing is allowed; otherwise it is allowed only when
        // isSameDay(last) returns false.
        return last == 0 || !CampaignAwardManager.getInstance().isSameDay(last);
    }
}
