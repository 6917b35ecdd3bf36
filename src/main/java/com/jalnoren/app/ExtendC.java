/*
 * Names the SpUtil key under which CampaignManager writes the campaign reward switch.
 */
package com.jalnoren.app;

/**
 * 扩展常量
 */
public class ExtendC {
    public static class ExtendMediaSwitchStr {
        //活动激励开关（SpUtil），"0" 为关闭
        public static final String ACTIVITY_INSPIRE_STATE = "activity_inspire_state";
    }
}
