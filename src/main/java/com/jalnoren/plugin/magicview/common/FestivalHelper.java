/*
 * Finds today's festival by formatting the current date as a zero-padded month-day key and
 * scanning the table. The birthday check compares the same key against the end of the stored
 * birthday string.
 */
package com.jalnoren.plugin.magicview.common;

import com.jalnoren.utils.SpUtil;

import java.util.Calendar;

/**
 * 节日与生日：按月日查节日表
 */
public class FestivalHelper {
    //宝宝生日，"yyyy-MM-dd" 或 "MM-dd"，由宿主设置
    public static final String BIRTHDAY_KEY = "magic_view_baby_birthday";

    //月日, 节日代码, 节日类型（1：只播节日动画；2：节日主题，角色让开刘海）
    private static final Object[][] FESTIVALS = {
            {"01-01", 1, 1},
            {"06-01", 2, 2},
            {"12-25", 3, 2},
    };

    //今天的节日代码，不是节日为0
    public static int getFestivalCode() {
        Object[] festival = festivalOf(Calendar.getInstance());
        // The cast relies on the second and third table columns holding Integers.
        return festival == null ? 0 : (Integer) festival[1];
    }

    //今天的节日类型，不是节日为0
    public static int getFestivalType() {
        Object[] festival = festivalOf(Calendar.getInstance());
        return festival == null ? 0 : (Integer) festival[2];
    }

    public static boolean isBirthday() {
        String birthday = SpUtil.getString(BIRTHDAY_KEY, "");
        // endsWith matches both stored formats, since a full year-month-day value and a bare
        // month-day value both end with today's key; strings shorter than five characters never
        // match.
        return birthday.length() >= 5 && birthday.endsWith(monthDay(Calendar.getInstance()));
    }

    static Object[] festivalOf(Calendar day) {
        String md = monthDay(day);
        for (Object[] festival : FESTIVALS) {
            if (festival[0].equals(md)) {
                return festival;
            }
        }
        return null;
    }

    private static String monthDay(Calendar day) {
        // Calendar.MONTH is zero-based, hence the +1; Locale.US keeps the digits ASCII so keys
        // match the table.
        return String.format(java.util.Locale.US, "%02d-%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
    }
}
