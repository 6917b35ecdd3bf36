package com.jalnoren.plugin.gamecenter;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugins.interfaces.IGameCenter;
import com.jalnoren.utils.LogUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the LY game-center plugin, an outside sign-in/billing service.
 * Not logged in unless a caller sets it (setLogin); it has no billing, so nothing is ever paid.
 * The goods list is read from goods.json beside this file (path relative to the project root).
 */
public class GameCenterForLY extends BasePlugin implements IGameCenter {

    private static final String TAG = "GameCenterForLY";
    static final String GOODS_FILE = "stubs/com/jalnoren/plugin/gamecenter/goods.json";

    private boolean login;

    public void setLogin(boolean login) {
        this.login = login;
    }

    @Override
    public void launch(String goods) {
        LogUtil.e(TAG, "launch " + goods);
    }

    @Override
    public String getGoodsList() {
        try {
            return new String(Files.readAllBytes(new File(GOODS_FILE).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(TAG, "no goods list: " + e);
            return null;
        }
    }

    @Override
    public void postGoodsList() {
        LogUtil.e(TAG, "postGoodsList " + getGoodsList());
    }

    @Override
    public String getPlatformID() {
        return "LY";
    }

    // 无计费服务，商品总是未支付
    @Override
    public void checkPay(String goodsId) {
        LogUtil.e(TAG, "checkPay " + goodsId + " paid=false");
    }

    @Override
    public boolean isLogin() {
        return login;
    }
}
