/*
 * Declares the three campaign endpoints as a Retrofit interface whose methods take the full URL,
 * built by callers from getBaseUrl plus the endpoint name, e.g. "getCampaignList". getService
 * creates the implementation on first use and reuses it afterwards. It is synchronized so
 * concurrent first calls create only one.
 */
package com.jalnoren.plugin.magicview.campaign.api;

import com.jalnoren.app.App;
import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.magicview.campaign.bean.AwardBean;
import com.jalnoren.plugin.magicview.campaign.bean.CampaignListBean;
import com.jalnoren.utils.downloadutils.HttpClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 活动接口
 */
public class CampaignApi {

    public interface Service {
        //活动列表（含活动激励开关）
        @GET
        Call<BaseRespBean<CampaignListBean>> getCampaignList(@Url String url);

        //该活动未领取的激励
        @GET
        Call<BaseRespBean<List<AwardBean>>> getEncourageInfo(@Url String url, @Query("code") String code);

        //领取激励
        @FormUrlEncoded
        @POST
        Call<BaseRespBean> receiveEncourage(@Url String url, @Field("code") String code, @Field("awardId") String awardId);
    }

    private static Service service;

    public static String getBaseUrl() {
        // Reads api_url from meta-data on every call rather than caching it.
        return App.getMetaData().getString("api_url") + "campaign/";
    }

    public static synchronized Service getService() {
        if (service == null) {
            service = HttpClient.retrofit().create(Service.class);
        }
        return service;
    }
}
