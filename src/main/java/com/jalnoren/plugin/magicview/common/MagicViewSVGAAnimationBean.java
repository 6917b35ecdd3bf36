/*
 * Describes one queued playback segment. Fields are public and mutable, so callers can attach an
 * end callback or overwrite the description, as the text animations do.
 * executeAnimationEndCallback skips a null callback, so it can be called for every segment.
 */
package com.jalnoren.plugin.magicview.common;

/**
 * 一段SVGA动画：同一个SVGA文件里 startFrame 到 endFrame（含）的帧，以及开始时播放的声音
 */
public class MagicViewSVGAAnimationBean {
    public String animationName;
    //描述，礼物动画用 "13gift" / "15gift" 区分
    public String animationDesc;
    public int startFrame;
    public int endFrame;
    private String soundName;
    //播放到 endFrame 时执行的回调，可为空
    public Runnable animationEndCallback;

    public MagicViewSVGAAnimationBean(String animationName, String animationDesc, int startFrame, int endFrame, String soundName) {
        this.animationName = animationName;
        this.animationDesc = animationDesc;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.soundName = soundName;
    }

    //声音文件名（assets/sound/下，不含.mp3），空表示无声
    public String getSoundName() {
        return soundName;
    }

    public void executeAnimationEndCallback() {
        if (animationEndCallback != null) {
            animationEndCallback.run();
        }
    }
}
