/*
 * Forwards game-center requests to the plugin that BasePao.getPlugin finds under pluginName, cast
 * to IGameCenter. Each method repeats the lookup on every call, so the only state kept here is the
 * name. When no plugin is found, commands do nothing and queries return null or false.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.plugins.interfaces.IGameCenter

/**
 * Description：游戏中心对接
 * <br/>
 */
public object GameCenterPao {
    private var pluginName = "GameCenterForLY"

    /**
     * 点击跳转
     */
    public fun launch(goods: String) {
        (BasePao.getPlugin(
            pluginName
        ) as IGameCenter?
            )?.launch(goods)
    }

    /**
     * 获取商品数据，插件不存在时返回 null
     */
    public fun getGoodsData(): String? {
        (BasePao.getPlugin(
            pluginName
        ) as IGameCenter?
            )?.let {
            return it.getGoodsList()
        }
        // Reached only when the lookup gives null, so callers cannot tell a missing plugin from a
        // plugin that returns null.
        return null
    }

    /**
     * 数据传给插件
     */
    public fun postGoodsList() {
        (BasePao.getPlugin(
            pluginName
        ) as IGameCenter?
            )?.postGoodsList()
    }

    /**
     * 返回平台 ID，插件不存在时返回 null
     */
    public fun getPlatformID(): String? {
        (BasePao.getPlugin(
            pluginName
        ) as IGameCenter?
            )?.let {
            return it.getPlatformID()
        }
        return null
    }

    /**
     * 检查商品支付状态
     */
    public fun checkPay(goodsId: String) {
        (BasePao.getPlugin(
            pluginName
        ) as IGameCenter?
            )?.checkPay(goodsId)
    }

    /**
     * 登录状态
     */
    public fun isLogin(): Boolean {
        (BasePao.getPlugin(
                pluginName
            ) as IGameCenter?)?.let { 
                return it.isLogin()
        }
        // A missing plugin reads as logged out.
        return false
    }
}
