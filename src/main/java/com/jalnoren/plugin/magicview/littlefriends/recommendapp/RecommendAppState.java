/*
 * One mutable static flag shared process-wide, read and written without synchronization.
 */
package com.jalnoren.plugin.magicview.littlefriends.recommendapp;

/**
 * 推荐应用的状态：正在打开推荐应用时为true（回到主界面时复位），期间点击角色不响应
 */
public class RecommendAppState {
    public static boolean recommendShowing = false;
}
