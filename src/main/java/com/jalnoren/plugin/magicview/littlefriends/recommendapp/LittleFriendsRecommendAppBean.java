package com.jalnoren.plugin.magicview.littlefriends.recommendapp;

/**
 * 服务端下发的推荐应用
 */
public class LittleFriendsRecommendAppBean {
    //统计用的应用标识
    public String appKey;
    //点击礼物时打开的应用包名
    public String packageName;
    //999 为超级推荐：只展示一次，否则每天一次
    public int recommendType;
}
