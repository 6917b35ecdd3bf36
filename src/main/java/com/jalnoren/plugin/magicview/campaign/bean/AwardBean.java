/*
 * Public-field holder pairing a reward's id and icon with its campaign code.
 */
package com.jalnoren.plugin.magicview.campaign.bean;

/**
 * 活动激励
 */
public class AwardBean {

    public String awardId;

    public String awardIconUrl;

    //所属活动编码，领取时一并上报
    public String campaignCode;

    //激励图片下载后的本地路径
    public String localImgPath;
}
