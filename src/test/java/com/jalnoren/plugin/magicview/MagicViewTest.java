/*
 * Plays the magic-view character on a Robolectric-built Main and checks which animation segment
 * list runs in each case: first start, birthday, days away, typed bus messages, taps, gift and
 * award, gameplay and the on/off switch. Each test calls start() to build a fresh Main and look up
 * the SVGA view, its container and its click view. It then either steps the main looper in 50 ms
 * virtual ticks (reach, tick) or idles it while real time passes (waitFor, settle) until the
 * expected segment's frame range shows. reset() clears Once marks and the award manager's
 * singleton state, and records every MediaPlayer shadow so sounds can be counted.
 */
package com.jalnoren.plugin.magicview;

import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.plugin.magicview.campaign.award.CampaignAwardManager;
import com.jalnoren.plugin.magicview.campaign.bean.AwardBean;
import com.jalnoren.plugin.magicview.common.*;
import com.jalnoren.plugin.magicview.littlefriends.*;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.*;
import com.jalnoren.plugins.pao.BasePao;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.RxBus;
import com.jalnoren.utils.SpUtil;
import com.opensource.svgaplayer.SVGAImageView;
import com.sinyee.jalnoren.Main;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import jonathanfinerty.once.Once;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class MagicViewTest {
    /**
     * Once tag whose last-done date tells whether a tap was accepted. A tap that is turned away
     * leaves the date unchanged.
     */
    private static final String CLICK_KEY = "little_friends_manger_click_repetition_check";
    /**
     * Controller of the live Main. start() destroys the previous one before building the next, so
     * at most one Main runs at a time.
     */
    private ActivityController<Main> c;
    /**
     * SVGA view whose current frame and animating flag are read by at().
     */
    private SVGAImageView v;
    private View box, click;
    /**
     * Filled in creation order by the listener set in reset(). Tests compare its size before and
     * after a play to count new sounds. JUnit makes a new test instance for each test, so the list
     * starts empty every time.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        // Makes the new-user, open-animation and recommend marks undone, so each test starts as a
        // first launch unless it marks them again.
        Once.clearAll();
        set("award", null);
        set("lastShowTime", 0L);
        // CampaignAwardManager is a singleton shared by all tests, so a gift left pending by an
        // earlier test must be cleared here.
        CampaignAwardManager.getInstance().awardPending = false;
        // Every data source reports a 1000 ms duration with no prepare delay, so sounds can reach
        // STARTED without decoding real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @Test
    public void characterStartsWithNewUserListThenDailyChoice() throws Exception {
        start();
        // At 20 fps one frame lasts 1000 / 20 = 50 ms, which is the step tick() takes.
        assertEquals(20, LittleFriendsAnimationProvider.fps);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertNotNull(v.getDrawable());
        // The new-user list is chosen on the very first start, before any daily choice.
        assertTrue(reach(p().getNewUserAnimations().get(0)));
        // once only: the next start follows the daily choice
        start();
        assertTrue(reach(daily().get(0)));
    }

    @Test
    public void dailyChoiceFollowsBirthdayAndAbsence() throws Exception {
        // Skips the new-user animation so the daily choice decides what plays.
        Once.markDone("show_new_user_first_open_animation");
        // The stored birthday carries today's month and day under a fixed past year, so only the
        // month-day has to match today.
        SpUtil.putString(FestivalHelper.BIRTHDAY_KEY, new java.text.SimpleDateFormat("'2019-'MM-dd").format(new Date()));
        App.writeSDCard = true; // times from the key chain: the birthday was last shown a year ago
        // The key-chain time has to be before today; otherwise the birthday would count as already
        // shown.
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        KeyChainUtil.get().setKeyChain("show_birthday_animation_time", "" + yearAgo.getTimeInMillis());
        start();
        // the next segment starts at its own start frame
        var b = p().getBirthdayAnimations();
        assertTrue(reach(b.get(0)));
        // The sound count is taken before the first segment ends, so exactly one new player is
        // expected when the second segment starts.
        int played = sounds.size();
        while (at(b.get(0))) tick();
        // Ticking until the first segment leaves its range and then finding the second segment's
        // start frame shows that the view jumps to that segment rather than playing on through the
        // file.
        assertEquals(b.get(1).startFrame, v.getCurrentFrame());
        // with its sound
        assertEquals(played + 1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(played).getState());
        if (FestivalHelper.getFestivalCode() != 0) return; // a festival comes before absence
        // An empty birthday takes the birthday branch out, so only the days since the last open
        // animation decide.
        SpUtil.putString(FestivalHelper.BIRTHDAY_KEY, "");
        // Four days away picks the exceed-three-day list, and two days away picks the
        // within-three-day list.
        startAfterDaysAway(4);
        assertTrue(reach(p().getExceedThreeDayAnimations().get(0)));
        startAfterDaysAway(2);
        assertTrue(reach(p().getWithinThreeDayAnimations().get(0)));
        App.writeSDCard = false;
    }

    /**
     * Writes the last open-animation time days × 86,400,000 ms into the past, so 4 days is
     * 345,600,000 ms. It then clears the Once mark so the next start plays an open animation
     * again.
     */
    private void startAfterDaysAway(int days) throws Exception {
        KeyChainUtil.get().setKeyChain("show_open_animation", "" + (System.currentTimeMillis() - days * 86_400_000L));
        Once.clearDone("show_open_animation");
        start();
    }

    @Test
    public void typedAnimationsResetTheQueueAndDefaultsRefillIt() throws Exception {
        start();
        var p = p();
        // Each row holds the message type, its data string and the list that message must start.
        // Type 12 picks a segment by name, and type 14 builds a talk from the text.
        Object[][] cases = {{8, "", p.getType8Animations()}, {1, "", p.getDefaultAnimations()},
                {9, "", p.getType9Animations()}, {10, "", p.getType10Animations()}, {11, "", p.getType11Animations()},
                {12, "qiqi_jiayou", p.getNamedAnimations("qiqi_jiayou")}, {14, "hello", p.getTextAnimations("hello")},
                {21, "", p.getType21Animations()}, {25, "", p.getType25Animations()}, {26, "", p.getType26Animations()}};
        for (Object[] cs : cases) {
            // Only the first segment is awaited, because a typed message clears whatever was
            // queued and starts its own list at once.
            var first = ((List<MagicViewSVGAAnimationBean>) cs[2]).get(0);
            int played = sounds.size();
            post((Integer) cs[0], (String) cs[1]);
            // waitFor rather than reach: the message goes through the bus, so it arrives on a
            // later looper run and not at a fixed virtual time.
            waitFor(() -> at(first));
            // with its sound
            assertEquals(played + (first.getSoundName().isEmpty() ? 0 : 1), sounds.size());
        }
        // the queue ran dry: the default list starts over at its first frame
        while (at(p.getType26Animations().get(0))) tick();
        assertEquals(p.getDefaultAnimations().get(0).startFrame, v.getCurrentFrame());
        // an unknown type or name plays nothing
        int frame = v.getCurrentFrame(), played = sounds.size();
        post(99, "");
        post(12, "no_such_segment");
        settle(400);
        assertEquals(frame, v.getCurrentFrame());
        assertEquals(played, sounds.size());
        // the talk lasts as long as the text needs
        var talk = p.getTextAnimations("a long sentence to say");
        // A longer text yields more segments than "hi", so the talk lasts longer.
        assertTrue(talk.size() > p.getTextAnimations("hi").size());
        assertEquals("a long sentence to say", talk.get(0).animationDesc);
    }

    @Test
    public void tapPlaysType21AndSecondTapIn500msDoesNothing() throws Exception {
        Once.markDone("show_little_friends_recommend_app"); // no gift in the way
        start();
        click.performClick();
        // Date of the first accepted tap. The second tap follows 20 ms later, well inside 500 ms,
        // so the date must stay the same.
        Date first = Once.lastDone(CLICK_KEY);
        // Once stores wall-clock dates, so the tap window is measured in real time with
        // Thread.sleep and not in looper time.
        Thread.sleep(20);
        click.performClick();
        assertEquals(first, Once.lastDone(CLICK_KEY));
        waitFor(() -> at(p().getType21Animations().get(0)));
        // Sleeps until 600 ms after the first tap, past the 500 ms window. For example, if 30 ms
        // have already passed, it sleeps 570 ms, and the third tap is accepted with a later date.
        Thread.sleep(Math.max(0, first.getTime() + 600 - System.currentTimeMillis()));
        click.performClick();
        assertTrue(Once.lastDone(CLICK_KEY).after(first));
    }

    @Test
    public void nothingPlaysAtGameUntilMainResumesAndSwitchOffHides() throws Exception {
        start();
        // Tells the plugin that a game scene is on, which hides the container.
        BasePao.getPlugin("MagicView").onGameplayScene();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, box.getVisibility());
        // A type-8 message during the game must not start the animation.
        post(8, "");
        settle(600);
        assertFalse(v.isAnimating());
        // A pause and resume of Main counts as a return from the game: isAtGame goes false, and
        // the container shows and animates again.
        c.pause().resume();
        assertFalse(PluginMagicView.isAtGame);
        waitFor(() -> box.getVisibility() == View.VISIBLE && v.isAnimating());
        // the magic view switch off: Main's next start keeps the container hidden
        SpUtil.putString(MagicViewSwitch.KEY, "0");
        c.pause().stop().destroy();
        c = Robolectric.buildActivity(Main.class).setup();
        // The new Main is given 2.6 s of real time so any delayed show would have happened before
        // the container is checked.
        settle(2600);
        assertEquals(View.GONE, c.get().findViewById(R.id.little_friends_container).getVisibility());
    }

    @Test
    public void giftTapsOpenTheAppAndShowTheAward() throws Exception {
        start();
        var r = RecommendAppManager.getInstance();
        // The recommend app is loaded asynchronously after start, and the gift can only be offered
        // once it is there.
        waitFor(() -> r.getRecommendApp() != null);
        assertTrue(r.canShowRecommend());
        // The resume is what queues the type-13 gift animation.
        resume();
        var g = p().getType13Animations();
        assertTrue(reach(g.get(0)));
        // Tapping the gift starts an activity whose data string ends with the recommended package
        // name, and marks the recommendation as showing.
        click.performClick();
        waitFor(() -> shadowOf(App.get()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(App.get()).getNextStartedActivity().getDataString().endsWith(r.getRecommendApp().packageName));
        assertTrue(RecommendAppState.recommendShowing);
        // back on Main: the gift plays again; shown once, it is not offered again today
        resume();
        assertTrue(reach(g.get(1)));
        assertFalse(r.canShowRecommend());
        // the app gone when the gift comes: the gift still plays
        ReflectionHelpers.setField(r, "recommendApp", null);
        ((LittleFriendsAnimator) ReflectionHelpers.getField(BasePao.getPlugin("MagicView"), "littleFriendsAnimator")).playTypedAnimation(13, "");
        assertTrue(reach(g.get(1)));
        // One tick moves off the gift so the award gift can be told apart.
        tick();
        // an award that can be shown: a tap on its gift shows the award view
        var award = new AwardBean();
        // An empty file is enough: the award only needs an image path that exists.
        award.localImgPath = new File(App.get().getFilesDir(), "award.png").getPath();
        new FileOutputStream(award.localImgPath).close();
        award.awardId = "T1";
        set("award", award);
        set("lastShowTime", 1L);
        // lastShowTime of 1 ms puts the last show far in the past, so the resume offers the award
        // as the type-15 gift.
        resume();
        assertTrue(reach(p().getType15Animations().get(0)));
        Thread.sleep(550);
        click.performClick();
        View root = c.get().findViewById(R.id.magic_award_root);
        waitFor(() -> root.getVisibility() == View.VISIBLE);
    }

    @Test
    public void everyListIsSegmentsOfTheFileWithTheirSounds() throws Exception {
        var lists = new ArrayList<Object>(List.of(p().getFestivalAnimations(1), p().getFestivalAnimations(2), p().getFestivalAnimations(3)));
        for (Method m : LittleFriendsAnimationProvider.class.getMethods()) {
            if (m.getParameterCount() == 0 && m.getReturnType() == List.class) lists.add(m.invoke(p()));
        }
        // Three festival lists plus the provider's public no-argument List getters must give 20
        // lists, so 17 such getters are expected.
        assertEquals(20, lists.size());
        for (Object l : lists) {
            assertFalse(((List<?>) l).isEmpty());
            for (var b : (List<MagicViewSVGAAnimationBean>) l) {
                // Every segment must lie in a non-empty frame range inside 0..699. The animation
                // name is the message when this fails.
                assertTrue(b.animationName, 0 <= b.startFrame && b.startFrame < b.endFrame && b.endFrame < 700);
                // Opening the asset throws if the segment's sound file is missing, which fails the
                // test.
                if (!b.getSoundName().isEmpty()) App.get().getAssets().open("sound/" + b.getSoundName() + ".mp3").close();
                // Gift segments carry "13gift" or "15gift", matching message types 13 and 15.
                if (b.animationName.startsWith("qiqi_liwu")) assertTrue(b.animationDesc.matches("1[35]gift"));
            }
        }
        assertTrue(p().getNamedAnimations("no_such_segment").isEmpty());
    }

    private void start() throws Exception {
        // The old Main is taken through pause, stop and destroy so its views and subscriptions do
        // not run alongside the new one.
        if (c != null) c.pause().stop().destroy();
        c = Robolectric.buildActivity(Main.class).setup();
        v = c.get().findViewById(R.id.little_friends_svga_image_view);
        box = c.get().findViewById(R.id.little_friends_container);
        click = c.get().findViewById(R.id.little_friends_svga_image_click_view);
        // Start returns only once the SVGA view has begun animating.
        waitFor(v::isAnimating);
        settle(400); // every play requested at start has arrived
    }

    /**
     * A pause and resume lets Main re-run its resume-time choices, such as the gift or award, and
     * then waits for the resulting plays to arrive.
     */
    private void resume() throws Exception {
        c.pause().resume();
        settle(400);
    }

    /**
     * Same singleton the plugin reads, so segment beans compare equal by frame range.
     */
    private static LittleFriendsAnimationProvider p() {
        return LittleFriendsAnimationProvider.getInstance();
    }

    // the app's own way in: a message on the magic view's bus
    private static void post(int type, String data) {
        RxBus.get().post("MAGIC_VIEW", new MagicViewMessageBean(type, data));
    }

    /**
     * Mirrors the daily choice: a festival comes first, then 6:00–8:59 gives morning, and
     * 11:00–12:30 gives noon. Any other hour gives night, so 12:31 gives night.
     */
    private static List<MagicViewSVGAAnimationBean> daily() {
        int festival = FestivalHelper.getFestivalCode(), h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (festival != 0) return p().getFestivalAnimations(festival);
        if (h >= 6 && h < 9) return p().getMorningAnimations();
        return h == 11 || (h == 12 && Calendar.getInstance().get(Calendar.MINUTE) <= 30) ? p().getNoonAnimations() : p().getNightAnimations();
    }

    private boolean at(MagicViewSVGAAnimationBean b) {
        int f = v.getCurrentFrame();
        // The frame range is inclusive, and a stopped view never counts as showing a segment.
        return v.isAnimating() && f >= b.startFrame && f <= b.endFrame;
    }

    // steps frames (virtual time) until b shows
    private boolean reach(MagicViewSVGAAnimationBean b) {
        // Caps the search at 2000 ticks, which is 100 s of virtual time, then reports whether the
        // segment showed.
        for (int i = 0; i < 2000 && !at(b); i++) tick();
        return at(b);
    }

    private static void tick() {
        // Moves the main looper's clock 50 ms forward and runs what falls due, which is one frame
        // at 20 fps.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Polls in real time for up to 10 s, running due main-looper tasks every 20 ms. It fails with
     * "timed out" if the condition never holds.
     */
    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!ok.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Lets ms of real time pass while background work and main-looper tasks keep running.
     */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Writes a private field of the award manager singleton by name.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = CampaignAwardManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(CampaignAwardManager.getInstance(), value);
    }
}
