/*
 * Calls showNative on the plugin named InterstitialForLY, cast to INative, and returns its result,
 * or false when BasePao finds no such plugin.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.plugins.interfaces.INative

/**
 * Description：原生插件
 * <br/>
 */
public object InterstitialForLYPao {
    private var pluginName = "InterstitialForLY"

    /**
     * 展示原生内容，插件不存在时返回 false
     */
    public fun showNative(): Boolean {
        if (BasePao.getPlugin(pluginName) == null) return false
        return (BasePao.getPlugin(pluginName) as INative).showNative()
    }
}
