/*
 * Only the exact string "0" turns the view off; a missing key reads as "1", and any other value
 * also means on.
 */
package com.jalnoren.plugin.magicview.common;

import com.jalnoren.utils.SpUtil;

/**
 * 魔法视图开关，保存在 SpUtil 里，默认打开（"0" 为关闭）
 */
public class MagicViewSwitch {
    public static final String KEY = "magic_view_switch";

    public static boolean isOpen() {
        return !"0".equals(SpUtil.getString(KEY, "1"));
    }
}
