/*
 * Empty hooks for plugins to override; App calls onCreate on each plugin during startup.
 */
package com.jalnoren.base;

/**
 * 插件基类
 */
public class BasePlugin {

    public void onCreate() {
    }

    public void onGameplayScene() {
    }
}
