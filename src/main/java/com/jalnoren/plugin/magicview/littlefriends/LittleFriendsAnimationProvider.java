/*
 * Loads the animation table from assets once, on the first getInstance call, and builds fresh
 * segment objects on each request. Most getters go through getList, which splits each entry into a
 * segment name and an optional description and skips names missing from segments. If the asset
 * cannot be opened or is not valid JSON, both tables stay empty and getters return empty lists.
 * getTextAnimations also reads fps, which the animator sets; while it is still 0, text gets a
 * single talk pass.
 */
package com.jalnoren.plugin.magicview.littlefriends;

import com.jalnoren.app.App;
import com.jalnoren.plugin.magicview.common.MagicViewSVGAAnimationBean;
import com.jalnoren.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 动画数据：各种场景下播放的动画段列表，都是同一个SVGA文件（svga/qjqiqi_bones.svga）的帧段。
 * 数据在 assets/magicview/little_friends_animations.json：
 * segments 名字 -> [起始帧, 结束帧, 声音]；lists 列表名 -> ["名字" 或 "名字|描述", ...]
 */
public class LittleFriendsAnimationProvider {
    //SVGA文件的帧率，加载完成后由 LittleFriendsAnimator 设置
    public static int fps = 0;
    //自定义文字每秒说的字数
    private static final int CHARS_PER_SECOND = 4;
    private static final String DATA_PATH = "magicview/little_friends_animations.json";

    private static LittleFriendsAnimationProvider instance;

    /**
     * Start as empty objects, so lookups return nothing rather than failing when loading throws.
     */
    private JSONObject segments = new JSONObject();
    private JSONObject lists = new JSONObject();

    public static synchronized LittleFriendsAnimationProvider getInstance() {
        if (instance == null) {
            instance = new LittleFriendsAnimationProvider();
        }
        return instance;
    }

    private LittleFriendsAnimationProvider() {
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream in = App.get().getAssets().open(DATA_PATH)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The whole asset is collected before decoding as UTF-8, so multi-byte characters
            // split across 4096-byte chunks still decode intact.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject data = new JSONObject(out.toString("UTF-8"));
            // getJSONObject throws when a key is missing; the exception is logged below, and a
            // later table stays empty.
            segments = data.getJSONObject("segments");
            lists = data.getJSONObject("lists");
        } catch (Exception e) {
            LogUtil.e("===LittleFriendsAnimationProvider===", "动画数据读取失败：" + e);
        }
    }

    //按名字生成一段动画，没有该名字返回null
    private MagicViewSVGAAnimationBean segment(String name, String desc) {
        // Each segment is an array; missing entries fall back to frame 0 and an empty sound. E.g.
        // [10, 24, "hi"] gives frames 10 to 24 with sound "hi".
        JSONArray s = segments.optJSONArray(name);
        if (s == null) {
            return null;
        }
        return new MagicViewSVGAAnimationBean(name, desc, s.optInt(0), s.optInt(1), s.optString(2, ""));
    }

    //每次返回新的对象，队列里的动画互不影响
    private List<MagicViewSVGAAnimationBean> getList(String listName) {
        List<MagicViewSVGAAnimationBean> result = new ArrayList<>();
        JSONArray names = lists.optJSONArray(listName);
        if (names == null) {
            return result;
        }
        for (int i = 0; i < names.length(); i++) {
            // Limit 2 splits at the first bar only: "wave|13gift" gives name "wave" and
            // description "13gift", "a|b|c" keeps "b|c" as the description, and a bare "wave" gets
            // an empty one.
            String[] item = names.optString(i).split("\\|", 2);
            MagicViewSVGAAnimationBean bean = segment(item[0], item.length > 1 ? item[1] : "");
            // Unknown names are dropped silently, so the list can be shorter than its JSON array.
            if (bean != null) {
                result.add(bean);
            }
        }
        return result;
    }

    public List<MagicViewSVGAAnimationBean> getDefaultAnimations() {
        return getList("default");
    }

    public List<MagicViewSVGAAnimationBean> getType8Animations() {
        return getList("type8");
    }

    public List<MagicViewSVGAAnimationBean> getType9Animations() {
        return getList("type9");
    }

    public List<MagicViewSVGAAnimationBean> getType10Animations() {
        return getList("type10");
    }

    public List<MagicViewSVGAAnimationBean> getType11Animations() {
        return getList("type11");
    }

    //推荐应用的礼物
    public List<MagicViewSVGAAnimationBean> getType13Animations() {
        return getList("type13");
    }

    //活动激励的礼物
    public List<MagicViewSVGAAnimationBean> getType15Animations() {
        return getList("type15");
    }

    //点击角色
    public List<MagicViewSVGAAnimationBean> getType21Animations() {
        return getList("type21");
    }

    public List<MagicViewSVGAAnimationBean> getType25Animations() {
        return getList("type25");
    }

    public List<MagicViewSVGAAnimationBean> getType26Animations() {
        return getList("type26");
    }

    //按名字播放一段，没有该名字时为空列表
    public List<MagicViewSVGAAnimationBean> getNamedAnimations(String name) {
        List<MagicViewSVGAAnimationBean> result = new ArrayList<>();
        // A null name gives an empty list instead of a lookup.
        MagicViewSVGAAnimationBean bean = name == null ? null : segment(name, "");
        if (bean != null) {
            result.add(bean);
        }
        return result;
    }

    /**
     * 说一段自定义文字：说话段的描述为该文字，说话段重复到够说完（每秒 CHARS_PER_SECOND 个字）
     */
    public List<MagicViewSVGAAnimationBean> getTextAnimations(String text) {
        List<MagicViewSVGAAnimationBean> talk = getList("text");
        // With no talk segments or no text, the plain list is returned with its JSON descriptions
        // unchanged.
        if (talk.isEmpty() || text == null || text.isEmpty()) {
            return talk;
        }
        // Frames in one pass, counting both ends: segments 0–9 and 20–29 give 20.
        int talkFrames = 0;
        for (MagicViewSVGAAnimationBean bean : talk) {
            talkFrames += bean.endFrame - bean.startFrame + 1;
        }
        // Frames needed to say the text, rounded up: 10 characters at 20 fps gives (200+3)/4 = 50.
        int neededFrames = (text.length() * fps + CHARS_PER_SECOND - 1) / CHARS_PER_SECOND;
        // Passes needed, rounded up and at least one: 50 needed over 20 per pass gives (50+19)/20
        // = 3. With fps 0, neededFrames is 0 and one pass results.
        int repeats = Math.max(1, (neededFrames + talkFrames - 1) / talkFrames);
        List<MagicViewSVGAAnimationBean> result = new ArrayList<>();
        for (int i = 0; i < repeats; i++) {
            // getList is called again for each pass, so every repeat gets new objects rather than
            // one instance queued several times.
            for (MagicViewSVGAAnimationBean bean : getList("text")) {
                bean.animationDesc = text;
                result.add(bean);
            }
        }
        return result;
    }

    public List<MagicViewSVGAAnimationBean> getNewUserAnimations() {
        return getList("new_user");
    }

    public List<MagicViewSVGAAnimationBean> getBirthdayAnimations() {
        return getList("birthday");
    }

    public List<MagicViewSVGAAnimationBean> getFestivalAnimations(int festivalCode) {
        // Lists are named by festival code; code 2 reads "festival_2".
        return getList("festival_" + festivalCode);
    }

    public List<MagicViewSVGAAnimationBean> getExceedThreeDayAnimations() {
        return getList("exceed_three_day");
    }

    public List<MagicViewSVGAAnimationBean> getWithinThreeDayAnimations() {
        return getList("within_three_day");
    }

    public List<MagicViewSVGAAnimationBean> getMorningAnimations() {
        return getList("morning");
    }

    public List<MagicViewSVGAAnimationBean> getNoonAnimations() {
        return getList("noon");
    }

    public List<MagicViewSVGAAnimationBean> getNightAnimations() {
        return getList("night");
    }
}
