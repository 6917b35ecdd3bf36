/*
 * Process-wide plugin registry keyed by name; every method locks the object, and insertion order
 * is kept.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.base.BasePlugin

/**
 * Description：插件注册表，按名字找到插件
 * <br/>
 */
public object BasePao {
    private val plugins = LinkedHashMap<String, BasePlugin>()

    /**
     * 按名字注册插件，同名时替换
     */
    @JvmStatic
    @Synchronized
    public fun register(name: String, plugin: BasePlugin) {
        // Replacing an existing name keeps its original place in iteration order.
        plugins[name] = plugin
    }

    @JvmStatic
    @Synchronized
    public fun unregister(name: String) {
        plugins.remove(name)
    }

    /**
     * 获取插件，未注册时返回 null
     */
    @JvmStatic
    @Synchronized
    public fun getPlugin(name: String): BasePlugin? {
        return plugins[name]
    }

    @JvmStatic
    @Synchronized
    public fun getPlugins(): List<BasePlugin> {
        // A copy, so callers may iterate while plugins change.
        return ArrayList(plugins.values)
    }
}
