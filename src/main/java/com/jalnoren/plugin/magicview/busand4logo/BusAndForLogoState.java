/*
 * A single static flag, false until other code sets it.
 */
package com.jalnoren.plugin.magicview.busand4logo;

/**
 * 巴士与Logo片头的状态：展示中时魔法视图只播放默认动画
 */
public class BusAndForLogoState {
    public static boolean isShowing = false;
}
