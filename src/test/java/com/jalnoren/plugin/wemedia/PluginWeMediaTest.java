/*
 * Tests the WeMedia ad plugin through its IJalnorenAd interface: start-up in each A/B group, ad
 * lists filtered by place, type, time window, show count, blacklist and installed apps, opening ad
 * pages, and downloading the icon library from StubServer. setUp takes the plugin from BasePao and
 * makes a blank Activity the app's mainActivity. That is where started activities and added web
 * views are looked for. Ad items are JSON strings built by item() and joined into arrays by
 * list().
 */
package com.jalnoren.plugin.wemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.DomesticDataBean;
import com.jalnoren.plugin.wemedia.activity.WebAdActivity;
import com.jalnoren.plugin.wemedia.addata.AdDataManager;
import com.jalnoren.plugins.interfaces.IJalnorenAd;
import com.jalnoren.plugins.pao.BasePao;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.downloadutils.interfacecache.InterfaceCacheManger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PluginWeMediaTest {
    /**
     * Page URL the open tests expect to see loaded or handed to the browser.
     */
    private static final String PAGE = "https://ad.test/page";
    /**
     * Current time in seconds, the unit of the items' startTime and endTime.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private IJalnorenAd ad;
    private Activity main;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        ad = (IJalnorenAd) BasePao.getPlugin("WeMedia");
        main = Robolectric.buildActivity(Activity.class).setup().get();
        App.get().mainActivity = main;
    }

    private static String item(String id, String place, String type, long start, long end, int showNum) throws Exception {
        return new JSONObject().put("id", id).put("position", place).put("adType", type).put("url", "https://ad.test/" + id)
                .put("showNum", showNum).put("startTime", start).put("endTime", end).toString();
    }

    /**
     * Joins item strings into a JSON array; list() with no items gives "[]".
     */
    private static String list(String... items) {
        return "[" + String.join(",", items) + "]";
    }

    /**
     * Tries up to 100 times, 100 ms apart, for about 10 s. It returns quietly on timeout, leaving
     * the next assertion to fail.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Plain string concatenation of the files dir path and the folder constant.
     */
    private static File priv(String folder) {
        return new File(App.get().getFilesDir().getAbsolutePath() + folder);
    }

    @Test
    public void onCreateInGroupBMakesFoldersAndLoadsSavedData() throws Exception {
        File json = new File(priv(PluginWeMedia.JSON_FOLDER), "ad.json");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), list(item("a1", "welcome", "1", 0, 0, 0)).getBytes());
        // The global A/B test defaults to group B here, and in that group onCreate creates the
        // folders and loads the saved JSON.
        BasePao.getPlugin("WeMedia").onCreate();
        assertTrue(priv(PluginWeMedia.SELFAD_FOLDER_PRI).isDirectory());
        assertTrue(new File(PluginWeMedia.SELFAD_RESOURCE_FOLDER_PUB).isDirectory());
        assertTrue(ad.getADData("welcome").contains("a1"));
    }

    @Test
    public void onCreateInGroupADoesNothing() throws Exception {
        // Group A is restored to B in finally so later tests are not left in group A.
        AiolosAnalytics.get().setGlobalABTestIsB(false);
        try {
            // The folder is removed first, so its absence afterwards shows that onCreate created
            // nothing.
            priv(PluginWeMedia.AD_FOLDER_PRI).delete();
            File json = new File(priv(PluginWeMedia.JSON_FOLDER), "ad.json");
            Files.write(json.toPath(), list(item("a1", "welcome", "1", 0, 0, 0)).getBytes());
            BasePao.getPlugin("WeMedia").onCreate();
            assertFalse(priv(PluginWeMedia.AD_FOLDER_PRI).exists());
            assertEquals("", ad.getADData("welcome"));
        } finally {
            AiolosAnalytics.get().setGlobalABTestIsB(true);
        }
    }

    @Test
    public void onCreateOnChannelA016FetchesOppoData() throws Exception {
        // On channel A016, onCreate also fetches the open-app data. The wait ends once that data
        // holds the expected package.
        App.get().channel = "A016";
        BasePao.getPlugin("WeMedia").onCreate();
        waitFor(() -> ad.getOppoOpenAppData().contains("com.jalnoren.painter"));
        // The data is kept as a JSON array of objects.
        assertTrue(ad.getOppoOpenAppData().startsWith("[{"));
    }

    @Test
    public void handedDataComesBackByPlaceAndType() throws Exception {
        ad.handleLocalData(list(item("a1", "welcome", "1", 0, 0, 0)));
        // Server data arrives wrapped in a DomesticDataBean and marked as the AD kind. It is
        // merged with the local list rather than replacing it.
        ad.onHandleData(new DomesticDataBean(list(item("b1", "banner", "4", NOW - 60, NOW + 600, 5))), PluginWeMedia.AD);
        String welcome = ad.getADData("welcome");
        assertTrue(welcome.contains("a1") && !welcome.contains("b1"));
        assertTrue(ad.getADData("banner").contains("b1"));
        // An unknown place or a type with no items yields an empty string, not null.
        assertEquals("", ad.getADData("nowhere"));
        String type4 = ad.getDefaultData(PluginWeMedia.AdType.TYPE_4);
        assertTrue(type4.contains("b1") && !type4.contains("a1"));
        assertEquals("", ad.getDefaultData(PluginWeMedia.AdType.TYPE_5));
        AdDataManager.getInstance().load(); // 保存的列表重新读取后仍在
        assertTrue(ad.getADData("welcome").contains("a1") && ad.getADData("banner").contains("b1"));
    }

    @Test
    public void onlyItemsInsideTheirTimeWindowAreGiven() throws Exception {
        // The three windows are ended (−600 s to −60 s), not yet begun (+60 s to +600 s) and open
        // now (−60 s to +600 s); only "now" may be given.
        ad.handleLocalData(list(item("old", "p", "1", NOW - 600, NOW - 60, 0),
                item("later", "p", "1", NOW + 60, NOW + 600, 0), item("now", "p", "1", NOW - 60, NOW + 600, 0)));
        String data = ad.getADData("p");
        assertTrue(data.contains("now"));
        assertFalse(data.contains("old") || data.contains("later"));
    }

    @Test
    public void showCountRetiresAdAtItsLimitAndShowTimeIsRecorded() throws Exception {
        ad.handleLocalData(list(item("a1", "welcome", "1", 0, 0, 0), item("a2", "welcome", "1", 0, 0, 1)));
        // Two show writes retire a1 and one retires a2, so a1 is still given after the first write
        // and gone after the second.
        ad.writeAdShowNum("welcome", "2", "a1", "1");
        assertTrue(ad.getADData("welcome").contains("a1"));
        ad.writeAdShowNum("welcome", "2", "a1", "1");
        assertFalse(ad.getADData("welcome").contains("a1"));
        ad.writeAdShowNum("welcome", "", "a2", "1");
        assertEquals("", ad.getADData("welcome"));
        long before = System.currentTimeMillis();
        ad.writeShowTime("welcome", "1", "https://ad.test/a1");
        // Show time is stored in SpUtil under "ad_show_time_" + place + "_" + type + "_" + url as
        // milliseconds.
        assertTrue(Long.parseLong(SpUtil.getString("ad_show_time_welcome_1_https://ad.test/a1", "0")) >= before);
    }

    @Test
    public void openModeOneOpensTheBrowser() {
        // Mode "1" starts an ACTION_VIEW intent for the page from the application context.
        ad.openAdWebView("welcome", PAGE, "1", "1");
        Intent intent = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PAGE, intent.getDataString());
    }

    @Test
    public void otherModeStartsWebAdActivityThatLoadsTheUrl() {
        // Other modes start WebAdActivity from mainActivity, passing the place, the advertiser and
        // the title as extras.
        ad.openAdWebView("welcome", PAGE, "gdt", "Title", "2");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("welcome", intent.getStringExtra("adPlace"));
        assertEquals("gdt", intent.getStringExtra("vertiser"));
        assertEquals("Title", intent.getStringExtra("position"));
        WebAdActivity web = Robolectric.buildActivity(WebAdActivity.class, intent).setup().get();
        // WebAdActivity's WebView is the first child of its content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        assertEquals("Title", web.getTitle().toString());
        // An intent without extras makes WebAdActivity finish at once.
        assertTrue(Robolectric.buildActivity(WebAdActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void secondTapInsideClickLockStartsNothing() {
        ad.openAdWebView("welcome", PAGE, "gdt", "2");
        ad.openAdWebView("welcome", PAGE, "gdt", "2");
        // Removes the first start, so the null that follows shows the second call started nothing.
        shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineShowsNetworkErrorToast() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network makes the open call show the network-error toast instead of
        // starting anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        ad.openAdWebView("welcome", PAGE, "gdt", "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(App.get().getString(R.string.bb_network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addAdWebViewPutsAWebViewOnTheMainScreen() {
        ad.addAdWebView("https://ad.test/banner");
        ViewGroup content = main.findViewById(android.R.id.content);
        // addAdWebView appends its WebView as the last child of the main screen's content.
        WebView view = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("https://ad.test/banner", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Writes a 1-byte APK into the public resource folder and returns an item for it with
     * packageName, apk and a show limit of 2.
     */
    private String localApk(String pkg) throws Exception {
        File apk = new File(PluginWeMedia.SELFAD_RESOURCE_FOLDER_PUB + pkg + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        return new JSONObject(item(pkg, "home", "1", 0, 0, 2)).put("packageName", pkg).put("apk", pkg + ".apk").toString();
    }

    @Test
    public void localApkIsGivenUntilItsShowLimit() throws Exception {
        ad.handleLocalData(list(localApk("com.test.paint"), item("noApk", "home", "1", 0, 0, 0)));
        assertTrue(ad.getLocalApkData("home").contains("com.test.paint"));
        // The first show write keeps the APK on offer, and the second empties the result.
        ad.writeLocalApkShowNum("home", "2", "1");
        assertTrue(ad.getLocalApkData("home").contains("com.test.paint"));
        ad.writeLocalApkShowNum("home", "2", "1");
        assertEquals("", ad.getLocalApkData("home"));
    }

    @Test
    public void blackListedOrInstalledLocalApkIsNotGiven() throws Exception {
        ad.handleLocalData(list(localApk("com.test.paint"), localApk("com.test.music")));
        // The blacklist is a JSON array of package names.
        ad.handleLocalApkBlackListData("[\"com.test.paint\"]");
        assertTrue(ad.getLocalApkData("home").contains("com.test.music"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.test.music";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installing the package takes it out of the local APK offers, while getEnjoyDatas lists
        // it. The blacklisted package is in neither.
        shadowOf(App.get().getPackageManager()).installPackage(info);
        assertEquals("", ad.getLocalApkData("home"));
        assertTrue(ad.getEnjoyDatas().contains("com.test.music"));
        assertFalse(ad.getEnjoyDatas().contains("com.test.paint"));
    }

    @Test
    public void requestIconLibDownloadsMissingIconsThroughTheCache() throws Exception {
        String dir = PluginWeMedia.SELFAD_RESOURCE_FOLDER_PUB;
        new File(dir).mkdirs();
        // A pre-existing icon holding "x" checks that present icons are not downloaded again.
        Files.write(new File(dir, "icon_red.png").toPath(), "x".getBytes());
        ad.requestIconLib();
        // Key under which the icon list response is cached: the api_url meta-data plus
        // "iconlib/list".
        String url = App.getMetaData().getString("api_url") + "iconlib/list";
        waitFor(() -> new File(dir, "icon_green.png").exists() && new File(dir, "icon_blue.png").exists()
                && InterfaceCacheManger.get().getInterfaceCacheContent(url, "").contains("icon_blue"));
        // More than 8 bytes shows the missing icons were really downloaded and are not empty
        // placeholders.
        assertTrue(new File(dir, "icon_blue.png").length() > 8 && new File(dir, "icon_green.png").length() > 8);
        assertEquals("x", new String(Files.readAllBytes(new File(dir, "icon_red.png").toPath())));
        assertTrue(InterfaceCacheManger.get().getInterfaceCacheContent(url, "").contains("icon_blue"));
    }
}
