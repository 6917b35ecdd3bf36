package com.jalnoren.plugins.interfaces;

/**
 * 原生广告插件接口
 */
public interface INative {

    /**
     * 展示原生内容，返回是否展示
     */
    boolean showNative();
}
