/*
 * Keeps the last scene name in a static field, which starts empty, and logs every change.
 */
package com.jalnoren.managers;

import com.jalnoren.utils.LogUtil;

/**
 * 记录主界面进入了哪个场景
 */
public class MainViewActivatingManager {
    public static String currentScene = "";

    public static void intoOtherScene(String scene) {
        currentScene = scene;
        LogUtil.e("MainViewActivating", "intoOtherScene: " + scene);
    }
}
