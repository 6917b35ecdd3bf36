/*
 * CampaignManager stores inspireState, turning null into "0", and replaces a null campaigns with
 * an empty list.
 */
package com.jalnoren.plugin.magicview.campaign.bean;

import com.jalnoren.bean.CampaignBean;

import java.util.List;

/**
 * 活动列表接口返回：活动激励开关（"0" 为关）与活动列表
 */
public class CampaignListBean {

    public String inspireState;

    public List<CampaignBean> campaigns;
}
