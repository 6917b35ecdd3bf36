/*
 * CampaignManager.getCampaignByType matches type against a requested string and returns the first
 * hit.
 */
package com.jalnoren.bean;

/**
 * 活动信息：活动编码与活动类型（类型 "2" 为带激励的活动）
 */
public class CampaignBean {

    private String code;

    private String type;

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
