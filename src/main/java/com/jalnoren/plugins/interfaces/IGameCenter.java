package com.jalnoren.plugins.interfaces;

/**
 * 游戏中心插件接口
 */
public interface IGameCenter {

    /**
     * 点击跳转
     */
    void launch(String goods);

    /**
     * 商品数据
     */
    String getGoodsList();

    /**
     * 数据传给插件
     */
    void postGoodsList();

    /**
     * 平台 ID
     */
    String getPlatformID();

    /**
     * 检查商品支付状态
     */
    void checkPay(String goodsId);

    /**
     * 登录状态
     */
    boolean isLogin();
}
