/*
 * Tests the shared-space sync between apps, where each app serves a content provider at
 * <package>.sharedspace. An insert on "synchronized" delivers signed content, and an update on
 * "synchronizedall" asks the receiver to relay to the packages in its selection args. A query
 * answers package, version and content. OtherApp plays a peer provider and is installed into the
 * shadow package manager so discovery finds it. setUp clears cached URIs and in-memory state, so
 * each test starts from what is persisted. Tests cover acceptance rules, leader choice, push and
 * pull at start, and the app list.
 */
package com.jalnoren.sharedspace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jalnoren.sharedspace.base.AppContext;
import com.jalnoren.sharedspace.leader.LeaderInfoProvider;
import com.jalnoren.sharedspace.store.SharedSpaceStore;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedSharedSpaceDataService;
import com.jalnoren.sharedspace.utils.AppListStore;
import com.jalnoren.sharedspace.utils.BackgroundExecutor;
import com.jalnoren.sharedspace.utils.ProviderUris;
import com.jalnoren.sharedspace.utils.SignatureUtil;
import com.jalnoren.sharedspace.version.VersionProvider;
import com.jalnoren.sharedspace.versionadapter.NoDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SharedSpaceTest {
    /**
     * Our own package; our provider reports it as packageName, and relayed copies are signed with
     * it as source.
     */
    private static final String SELF = "com.jalnoren.app";
    /**
     * Insert target of our own provider, where signed content is delivered.
     */
    private static final Uri OURS = Uri.parse("content://com.jalnoren.app.sharedspace/synchronized");

    /** 另一个应用的 provider：记录收到的 insert/update，query 回答它的信息 */
    public static class OtherApp extends ContentProvider {
        /**
         * pkg, version and content are what this peer answers to a query.
         */
        String pkg;
        int version;
        String content = "";
        /**
         * Every ContentValues delivered to this peer by insert, in arrival order.
         */
        final List<ContentValues> inserts = new ArrayList<>();
        /**
         * selectionArgs of the last update, that is, the packages this peer was asked to relay to.
         */
        String[] relayArgs;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers one row whatever the uri or selection, which is how apps read each other's
         * state.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"packageName", "version", "content"});
            c.addRow(new Object[]{pkg, version, content});
            return c;
        }
        @Override public Uri insert(Uri u, ContentValues v) { inserts.add(v); return u; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { relayArgs = a; return 1; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        Thread.sleep(200);//App.onCreate 的后台同步（只有自己）先结束
        app = RuntimeEnvironment.getApplication();
        // Resets cached provider URIs so packages installed by the previous test are looked up
        // again. The two clears make reads go to persisted state.
        ProviderUris.reset();
        SharedSpaceStore.getInstance().clearMemoryCache();
        SynchronizedManager.getInstance().clearCache();
    }

    private OtherApp other(String pkg, int version, String content) {
        // Registers this provider with Robolectric under pkg.sharedspace, so content resolver
        // calls to that authority reach this instance.
        OtherApp p = Robolectric.setupContentProvider(OtherApp.class, pkg + ".sharedspace");
        p.pkg = pkg;
        p.version = version;
        p.content = content;
        //装成带 provider 的应用，如设备上包管理器所列
        ProviderInfo provider = new ProviderInfo();
        provider.authority = pkg + ".sharedspace";
        provider.packageName = pkg;
        provider.name = OtherApp.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(info);
        return p;
    }

    /**
     * Builds values under the keys the provider reads. sign is passed as given, so tests can send
     * forged or mismatched signatures.
     */
    private static ContentValues values(String src, int version, String content, String sign) {
        ContentValues v = new ContentValues();
        v.put("srcPacakgeName", src);
        v.put("sharedSpaceVersion", version);
        v.put("sharedSpaceContent", content);
        v.put("verifyValue", sign);
        return v;
    }

    private static ContentValues signed(String src, int version, String content) {
        // The signature covers source package, version and content, the three parts
        // signature_coversEveryPart checks.
        return values(src, version, content, SignatureUtil.sign(src, version, content));
    }

    /**
     * Queues a latch countdown on BackgroundExecutor and waits up to 5 s. The tests use it as a
     * barrier for work queued before it and fail if it times out.
     */
    private static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        BackgroundExecutor.execute(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void receive_savesNewerSignedContent() {
        // Version 5 is newer than the empty start, so the content is stored and the version raised
        // within the insert call itself, with no drain.
        app.getContentResolver().insert(OURS, signed("com.other.one", 5, "hello"));
        assertEquals("hello", SharedSpaceStore.getInstance().getContent(app));
        assertEquals(5, VersionProvider.getInstance().getVersion());
        // With the memory cache cleared, the query must read persisted content. Its first column
        // is our own package, not the sender's.
        SharedSpaceStore.getInstance().clearMemoryCache();
        try (Cursor c = app.getContentResolver().query(OURS, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(SELF, c.getString(0));
            assertEquals(5, c.getInt(1));
            assertEquals("hello", c.getString(2));
        }
    }

    @Test
    public void relay_sendsToEachListedApp() throws Exception {
        OtherApp a = other("com.other.a", 1, "");
        OtherApp b = other("com.other.b", 1, "");
        // The relay runs on the background executor, so the test drains before checking the peers.
        app.getContentResolver().update(Uri.parse("content://com.jalnoren.app.sharedspace/synchronizedall"),
                signed("com.other.src", 4, "relay"), null, new String[]{"com.other.a", "com.other.b"});
        drain();
        for (OtherApp p : Arrays.asList(a, b)) {
            assertEquals(1, p.inserts.size());
            ContentValues v = p.inserts.get(0);
            assertEquals("relay", v.getAsString("sharedSpaceContent"));
            // Each relayed copy keeps version 4 and the content but is re-signed with SELF as
            // source.
            assertEquals(SignatureUtil.sign(SELF, 4, "relay"), v.getAsString("verifyValue"));
        }
    }

    @Test
    public void start_pullsNewerContentFromLeader() {
        // com.aaa.leader sorts before com.jalnoren.app, so it becomes leader. Its version 7 is
        // newer than ours, so starting copies its content and version here.
        other("com.aaa.leader", 7, "leader-data");
        SynchronizedManager.getInstance().initSynchronized(null);
        SynchronizedManager.getInstance().startSynchronized();
        assertEquals("leader-data", SharedSpaceStore.getInstance().getContent(app));
        assertEquals(7, VersionProvider.getInstance().getVersion());
    }

    @Test
    public void start_pushesOursToLeaderWhichRelays() throws Exception {
        // The version is passed as the string "9". Ours is newer than the leader's 2, so init
        // pushes our content to the leader as a single insert.
        SharedSpaceStore.getInstance().saveContent("9", "mine");
        OtherApp leader = other("com.aaa.leader", 2, "old");
        other("com.zzz.other", 1, "older");
        SynchronizedManager.getInstance().initSynchronized(null);
        assertEquals(1, leader.inserts.size());
        assertEquals("mine", leader.inserts.get(0).getAsString("sharedSpaceContent"));
        assertEquals(9, (int) leader.inserts.get(0).getAsInteger("sharedSpaceVersion"));

        // Start only requests the sync service. Robolectric records the intent without running it,
        // so the test builds the service from that intent and starts it.
        SynchronizedManager.getInstance().startSynchronized();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SynchronizedSharedSpaceDataService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(SynchronizedSharedSpaceDataService.class, intent).create().startCommand(0, 1);
        drain();
        // The leader is asked to relay to both peers, itself included, and not to our own package.
        assertEquals(Arrays.asList("com.aaa.leader", "com.zzz.other"), Arrays.asList(leader.relayArgs));
    }

    @Test
    public void start_aloneSendsNothing() {
        // With no peer installed we are our own leader, and start requests no service.
        SharedSpaceStore.getInstance().saveContent("3", "solo");
        SynchronizedManager.getInstance().initSynchronized(null);
        SynchronizedManager.getInstance().startSynchronized();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(SELF, LeaderInfoProvider.getInstance().getLeaderInfo().packageName);
    }

    @Test
    public void noDisplayActivity_recordsAppAndFinishes() {
        // create() alone records SELF in AppListStore, sets noDisplayStarted and moves the task
        // back. The activity only finishes once it is started and resumed.
        ActivityController<NoDisplayActivity> c = Robolectric.buildActivity(NoDisplayActivity.class).create();
        assertTrue(AppListStore.contains(SELF));
        assertTrue(AppContext.noDisplayStarted);
        assertTrue(shadowOf(c.get()).isTaskMovedToBack());
        assertFalse(c.get().isFinishing());
        c.start().resume();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void receive_rejectsBadSignatureZeroAndOlderVersions() {
        // Stored version is 5. Every insert below must be rejected: a forged signature, a
        // signature made for another source, version 0, an older 4, an equal 5, and a missing
        // version.
        SharedSpaceStore.getInstance().saveContent("5", "kept");
        app.getContentResolver().insert(OURS, values("com.other.one", 6, "bad", "0123"));
        app.getContentResolver().insert(OURS, values("com.other.one", 6, "bad", SignatureUtil.sign("com.x", 6, "bad")));
        app.getContentResolver().insert(OURS, signed("com.other.one", 0, "zero"));
        app.getContentResolver().insert(OURS, signed("com.other.one", 4, "older"));
        app.getContentResolver().insert(OURS, signed("com.other.one", 5, "same"));
        ContentValues noVersion = signed("com.other.one", 6, "none");
        noVersion.remove("sharedSpaceVersion");
        app.getContentResolver().insert(OURS, noVersion);
        // A relay update naming SELF with no version must not store anything either.
        app.getContentResolver().update(Uri.parse("content://com.jalnoren.app.sharedspace/synchronizedall"), noVersion, null, new String[]{SELF});
        SharedSpaceStore.getInstance().clearMemoryCache();
        assertEquals("kept", SharedSpaceStore.getInstance().getContent(app));
        assertEquals(5, VersionProvider.getInstance().getVersion());
    }

    @Test
    public void signature_coversEveryPart() {
        String s = SignatureUtil.sign("p", 1, "c");
        // The signature is 32 characters, deterministic, and changes when any one of the three
        // parts changes. digest treats null like an empty string.
        assertEquals(32, s.length());
        assertEquals(s, SignatureUtil.sign("p", 1, "c"));
        assertNotEquals(s, SignatureUtil.sign("q", 1, "c"));
        assertNotEquals(s, SignatureUtil.sign("p", 2, "c"));
        assertNotEquals(s, SignatureUtil.sign("p", 1, "d"));
        assertEquals(SignatureUtil.digest(""), SignatureUtil.digest(null));
    }

    @Test
    public void leader_isSmallestResolvingPackage() {
        // A listed package with no provider is skipped when choosing a leader, and its authority
        // URI resolves to "".
        AppListStore.add("com.aaa.gone");//没有 provider
        other("com.zzz.late", 1, "");
        // com.zzz.late sorts after com.jalnoren.app, so SELF stays leader.
        assertEquals(SELF, LeaderInfoProvider.getInstance().getLeaderInfo().packageName);
        assertEquals("", ProviderUris.getAuthorityUri("com.aaa.gone"));
        other("com.bbb.first", 1, "x");
        // The reset drops what ProviderUris held from earlier lookups. com.bbb.first, smaller than
        // com.jalnoren.app and resolvable, then becomes leader.
        ProviderUris.reset();
        assertEquals("com.bbb.first", LeaderInfoProvider.getInstance().getLeaderInfo().packageName);
        assertEquals("content://com.bbb.first.sharedspace/", ProviderUris.getAuthorityUri("com.bbb.first"));
    }

    @Test
    public void appList_isPersistedWithoutDuplicates() {
        // A duplicate add and an empty name must not reach the list.
        AppListStore.add("com.one");
        AppListStore.add("com.one");
        AppListStore.add("");
        List<String> list = AppListStore.getAppList(app);
        assertEquals(1, Collections.frequency(list, "com.one"));
        assertFalse(list.contains(""));
        int size = list.size();
        // getAppList hands back a list whose changes do not reach the store, so the next call has
        // the old size.
        list.add("changed");
        assertEquals(size, AppListStore.getAppList(app).size());
        assertTrue(AppListStore.contains("com.one"));
    }
}
