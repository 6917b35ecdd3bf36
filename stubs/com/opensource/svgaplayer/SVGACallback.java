package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGAPlayer library's player callback.
 */
public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    //每播放一帧回调一次
    void onStep(int frame, double percentage);
}
