/*
 * Plain carrier; data is passed unchanged to playTypedAnimation for types other than 13 and 15.
 */
package com.jalnoren.plugin.magicview.common;

/**
 * RxBus "MAGIC_VIEW" 上的消息：13 打开推荐应用，15 展示活动激励，其它类型交给角色播放
 */
public class MagicViewMessageBean {
    public int type;
    public String data;

    public MagicViewMessageBean(int type, String data) {
        this.type = type;
        this.data = data;
    }
}
