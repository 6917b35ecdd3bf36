/*
 * Fetches the campaign list asynchronously, keeps it in memory for type lookups and persists the
 * reward switch to SpUtil. requestCampaigns swaps in the new list only on a status "1" response
 * with data. Any other response or a failure keeps the previous list, but the callback still runs
 * on the main thread, so callers can chain the next step whatever the outcome.
 */
package com.jalnoren.plugin.magicview.campaign.manager;

import android.os.Handler;
import android.os.Looper;

import com.jalnoren.app.ExtendC;
import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.bean.CampaignBean;
import com.jalnoren.plugin.magicview.campaign.api.CampaignApi;
import com.jalnoren.plugin.magicview.campaign.bean.CampaignListBean;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 活动列表管理：请求活动列表并保存活动激励开关
 */
public class CampaignManager {

    private static final CampaignManager instance = new CampaignManager();

    /**
     * volatile so that a list replaced in the response callback is visible to getCampaignByType on
     * any thread; the list is swapped whole, never changed in place here.
     */
    private volatile List<CampaignBean> campaigns = new ArrayList<>();

    public static CampaignManager getInstance() {
        return instance;
    }

    /**
     * 请求活动列表，完成后（成功与否）在主线程执行 onDone
     */
    public void requestCampaigns(final Runnable onDone) {
        String url = CampaignApi.getBaseUrl() + "getCampaignList";
        CampaignApi.getService().getCampaignList(url).enqueue(new Callback<BaseRespBean<CampaignListBean>>() {
            @Override
            public void onResponse(Call<BaseRespBean<CampaignListBean>> call, Response<BaseRespBean<CampaignListBean>> response) {
                BaseRespBean<CampaignListBean> body = response.body();
                if (body != null && "1".equals(body.getStatus()) && body.getData() != null) {
                    CampaignListBean data = body.getData();
                    // A null list becomes an empty one, so getCampaignByType can iterate without a
                    // null check.
                    campaigns = data.campaigns == null ? new ArrayList<CampaignBean>() : data.campaigns;
                    // A missing switch is stored as "0", which ExtendC defines as off.
                    SpUtil.putString(ExtendC.ExtendMediaSwitchStr.ACTIVITY_INSPIRE_STATE, data.inspireState == null ? "0" : data.inspireState);
                    LogUtil.e("===CampaignManager===", "活动列表：" + campaigns.size() + "，激励开关：" + data.inspireState);
                }
                done(onDone);
            }

            @Override
            public void onFailure(Call<BaseRespBean<CampaignListBean>> call, Throwable t) {
                LogUtil.e("===CampaignManager===", "活动列表请求失败：" + t);
                done(onDone);
            }
        });
    }

    private void done(Runnable onDone) {
        if (onDone != null) {
            // Posting rather than calling directly makes onDone always run on the main thread,
            // whatever thread the callback came on.
            new Handler(Looper.getMainLooper()).post(onDone);
        }
    }

    /**
     * 列表中第一个该类型的活动，没有则为 null
     */
    public CampaignBean getCampaignByType(String type) {
        // type must be non-null because equals is called on it; e.g. "2" returns the first
        // campaign whose type is "2".
        for (CampaignBean campaign : campaigns) {
            if (type.equals(campaign.getType())) {
                return campaign;
            }
        }
        return null;
    }
}
