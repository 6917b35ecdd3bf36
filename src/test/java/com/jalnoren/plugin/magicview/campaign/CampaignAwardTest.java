/*
 * Checks CampaignAwardManager against StubServer: fetching an award and its icon, the show
 * interval, pause handling, the one-day stop when the server has no award, and showing the award
 * view on Main. The manager is a singleton, so reset() restores its award, lastShowTime,
 * pauseStartTime, noAwardFromServer, awardPending and view through reflection before each test.
 * waitFor and settle keep the main looper running while real time passes. unclaimed() asks the
 * server directly for the campaign's award ids, so a test can tell whether showing an award
 * claimed it.
 */
package com.jalnoren.plugin.magicview.campaign;

import android.os.Looper;
import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.app.ExtendC;
import com.jalnoren.plugin.magicview.R;
import com.jalnoren.plugin.magicview.campaign.api.CampaignApi;
import com.jalnoren.plugin.magicview.campaign.award.CampaignAwardManager;
import com.jalnoren.plugin.magicview.campaign.bean.AwardBean;
import com.jalnoren.plugin.magicview.campaign.manager.CampaignManager;
import com.jalnoren.plugin.magicview.common.MagicViewMessageBean;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.RxBus;
import com.jalnoren.utils.SpUtil;
import com.sinyee.jalnoren.Main;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampaignAwardTest {
    /**
     * SpUtil key that requestAward reads: "1" allows a request, and "0" makes it do nothing.
     */
    private static final String SWITCH = ExtendC.ExtendMediaSwitchStr.ACTIVITY_INSPIRE_STATE;
    private final CampaignAwardManager m = CampaignAwardManager.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        set("award", null);
        set("lastShowTime", 0L);
        set("pauseStartTime", 0L);
        set("noAwardFromServer", true);
        m.awardPending = false;
        // With no view, canShowAward is false.
        m.setView(null);
    }

    @Test
    public void awardFromMainStart() throws Exception {
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        View root = c.get().findViewById(R.id.magic_award_root);
        assertEquals(View.GONE, root.getVisibility());
        // the list sets the switch, requestAward fetches the first award of campaign type "2" and its icon
        waitFor(() -> m.getAward() != null);
        assertEquals("1", SpUtil.getString(SWITCH, "0"));
        AwardBean first = m.getAward();
        assertEquals("GIFT2024", first.campaignCode);
        // The icon is downloaded to localImgPath before the award counts as fetched.
        assertTrue(new File(first.localImgPath).length() > 0);
        assertFalse(m.canShowAward());
        // its image lost before the show: nothing is shown or claimed, the award comes again with its image
        new File(first.localImgPath).delete();
        // Type 15 is the message that tries to show the award. With the image gone, the manager
        // fetches the award again instead.
        RxBus.get().post("MAGIC_VIEW", new MagicViewMessageBean(15, ""));
        waitFor(() -> m.getAward() != null && m.getAward() != first);
        // Same path as before, because the icon file name is derived from the icon URL.
        assertTrue(new File(first.localImgPath).isFile());
        assertTrue(unclaimed().contains(first.awardId));
        // the interval has passed: a short pause keeps it, the resume plays the gift
        set("lastShowTime", System.currentTimeMillis() - interval() - 1000);
        c.pause().resume();
        assertTrue(m.awardPending);
        RxBus.get().post("MAGIC_VIEW", new MagicViewMessageBean(15, ""));
        waitFor(() -> root.getVisibility() == View.VISIBLE);
        // The downloaded icon becomes the award image's background.
        assertNotNull(c.get().findViewById(R.id.magic_award_image).getBackground());
        // showing claims the award on the server and requests the next one
        waitFor(() -> m.getAward() != null && !first.awardId.equals(m.getAward().awardId));
        assertFalse(unclaimed().contains(first.awardId));
        assertFalse(m.awardPending);
        // after the display time the image flies to the entry icon and the view closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertEquals(View.VISIBLE, root.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void switchOffRequestsNothing() throws Exception {
        // Campaigns must be loaded first, because requestAward picks the campaign from
        // CampaignManager's list.
        loadCampaigns();
        // A plain View satisfies the manager's view check without building Main.
        m.setView(new View(App.get()));
        SpUtil.putString(SWITCH, "0");
        m.requestAward();
        // Half a second of real time gives any request started by mistake time to land before the
        // null check.
        settle();
        assertNull(m.getAward());
        SpUtil.putString(SWITCH, "1");
        m.requestAward();
        waitFor(() -> m.getAward() != null);
    }

    @Test
    public void intervalAndLongPause() throws Exception {
        m.setView(new View(App.get()));
        set("award", new AwardBean());
        long now = System.currentTimeMillis();
        set("lastShowTime", now - interval() + 5000);
        assertFalse(m.canShowAward());
        set("lastShowTime", now - interval() - 1000);
        assertTrue(m.canShowAward());
        set("pauseStartTime", now - 10_000);
        m.checkResumeTime();
        assertTrue(m.canShowAward());
        set("pauseStartTime", now - 31_000);
        m.checkResumeTime();
        assertFalse(m.canShowAward());
        // Dropping the view blocks the show even with an award and the interval passed.
        m.setView(null);
        assertFalse(m.canShowAward());
    }

    @Test
    public void noAwardLeftStopsRequestsForTheDay() throws Exception {
        loadCampaigns();
        m.setView(new View(App.get()));
        // drop GIFT2024: the first type-"2" campaign is then GIFT2025, which has no award
        List<?> campaigns = (List<?>) field(CampaignManager.class, "campaigns").get(CampaignManager.getInstance());
        campaigns.remove(1);
        m.requestAward();
        // The flag turning false is the only sign that the server answered with no award.
        waitFor(() -> !(Boolean) get("noAwardFromServer"));
        assertNull(m.getAward());
        // same day: no request even though GIFT2024 is back
        loadCampaigns();
        set("lastShowTime", System.currentTimeMillis());
        assertTrue(m.isSameDay(System.currentTimeMillis()));
        m.requestAward();
        settle();
        assertNull(m.getAward());
        // another day: asked again, and a downloaded icon allows asking again
        set("lastShowTime", System.currentTimeMillis() - 24 * 3600 * 1000L);
        m.requestAward();
        waitFor(() -> m.getAward() != null);
        assertTrue((Boolean) get("noAwardFromServer"));
    }

    @Test
    public void iconFileIsUrlMd5WithSuffixInPrivateFolder() throws Exception {
        // downloadAwardIcon is private, so it is reached through reflection.
        Method download = CampaignAwardManager.class.getDeclaredMethod("downloadAwardIcon", AwardBean.class);
        download.setAccessible(true);
        File dir = new File(App.get().getFilesDir(), "campaign/award");
        dir.mkdirs();
        // Each row is an icon file name and the suffix expected on disk. Lower-case jpg, jpeg and
        // gif keep their type, the upper-case JPG becomes .jpg, and Gif and webp fall back to
        // .png.
        String[][] cases = {{"a.JPG", ".jpg"}, {"b.jpeg", ".jpeg"}, {"c.gif", ".gif"}, {"d.Gif", ".png"}, {"e.webp", ".png"}};
        for (String[] cs : cases) {
            AwardBean award = new AwardBean();
            award.awardIconUrl = "http://localhost:1/" + cs[0];
            // an icon already on disk is used without downloading
            File icon = new File(dir, MD5.MD5Encode(award.awardIconUrl) + cs[1]);
            icon.createNewFile();
            set("award", null);
            download.invoke(m, award);
            assertEquals(icon.getPath(), m.getAward().localImgPath);
        }
    }

    private List<String> unclaimed() throws Exception {
        List<String> ids = new ArrayList<>();
        // Asks the server for the campaign's current award list. A claimed award no longer appears
        // in it.
        for (AwardBean a : CampaignApi.getService().getEncourageInfo(CampaignApi.getBaseUrl() + "getEncourageInfo", "GIFT2024").execute().body().getData()) {
            ids.add(a.awardId);
        }
        return ids;
    }

    private void loadCampaigns() throws Exception {
        // A one-element array lets the callback lambda record completion.
        boolean[] done = {false};
        CampaignManager.getInstance().requestCampaigns(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    private long interval() {
        // Reads the manager's private interval instead of copying its value.
        return (Long) get("intervalMillis");
    }

    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // Polls in real time for up to 10 s, running due main-looper tasks every 20 ms, and fails
        // with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!ok.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Lets 500 ms of real time pass with the looper running.
     */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * A missing field becomes an AssertionError, so a renamed field fails the test and is not
     * skipped.
     */
    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private Object get(String name) {
        try {
            return field(CampaignAwardManager.class, name).get(m);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private void set(String name, Object value) throws Exception {
        field(CampaignAwardManager.class, name).set(m, value);
    }
}
