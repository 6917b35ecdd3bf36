/*
 * Robolectric tests for GoogleSoundDownloader against a local stub server. Voices for the device
 * language arrive as a zip, are unpacked into soundDir/<version>/<language>, and are exposed
 * through getVoiceDir. The tests poll with await, idling the main looper between checks, and count
 * server hits through SoundHandler.REQUESTS to prove when no request was made. The downloader is a
 * shared singleton, so cleanUp resets the locale to US and removes the whole sound directory after
 * each test.
 */
package com.jalnoren.plugin.googledownloadsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.stubserver.SoundHandler;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.UrlUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GoogleSoundDownloaderTest {

    private final GoogleSoundDownloader downloader = GoogleSoundDownloader.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once for the class, and its request counter is shared by all tests, so
        // tests compare the counter before and after instead of using absolute values.
        StubServer.start();
    }

    @After
    public void cleanUp() {
        Locale.setDefault(Locale.US);
        BBFileUtil.removeDirectory(dir());
    }

    // soundDir is fixed when the class is first loaded
    private static String dir() {
        // The field is private, so it is read by reflection; the tests append names directly,
        // relying on the path ending with a separator.
        return ReflectionHelpers.getStaticField(GoogleSoundDownloader.class, "soundDir");
    }

    private static void await(Callable<Boolean> check) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, running queued main-thread work each
        // round so that callbacks can finish. The final assertTrue fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(check.call());
    }

    // the French voices are unpacked and nothing but the version folder is left (the zip is gone)
    private void awaitFrenchUnpacked() throws Exception {
        String voice = dir() + "1000/fr";
        // list().length == 1 counts every entry in soundDir, so any leftover zip or old version
        // folder keeps the wait going.
        await(() -> voice.equals(downloader.getVoiceDir()) && new File(dir()).list().length == 1);
        assertTrue(new File(voice, "hello.mp3").isFile());
        assertTrue(new File(voice, "bye.mp3").isFile());
    }

    @Test
    @Config(qualifiers = "fr")
    public void startDownloadsTheDeviceLanguageOnce() throws Exception {
        // No requestDownload call comes first: with the fr qualifier, the download is expected to
        // start on its own.
        awaitFrenchUnpacked();
        int requests = SoundHandler.REQUESTS.get();
        // A second request once the voices exist must not reach the server; the 300 ms pause gives
        // a stray request time to be counted.
        downloader.requestDownload();
        Thread.sleep(300);
        assertEquals(requests, SoundHandler.REQUESTS.get());
    }

    @Test
    public void downloadRemovesOtherVersions() throws Exception {
        // Plants a stale version folder 999 and a stray zip, which the download must clear.
        File old = new File(dir() + "999/fr/a.mp3");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        File oldZip = new File(dir() + "old.zip");
        assertTrue(oldZip.createNewFile());
        // The download follows the default locale, so the locale is set before requestDownload.
        Locale.setDefault(Locale.FRENCH);
        downloader.requestDownload();
        awaitFrenchUnpacked();
        assertFalse(new File(dir() + "999").exists());
        assertFalse(oldZip.exists());
    }

    @Test
    public void badZipLeavesNoVoices() throws Exception {
        // an entry outside the version folder: nothing is unpacked
        assertNotUnpacked("it", "../evil.mp3");
        assertFalse(new File(dir(), "evil.mp3").exists());
        // an entry that can't be written: what came before it is removed again
        assertNotUnpacked("de", "de/a.mp3/b.mp3");
    }

    private void assertNotUnpacked(String language, String badEntry) throws Exception {
        // Replaces the archive the stub server serves for this language with two entries: a valid
        // file first, then the bad entry.
        File bad = new File(StubServer.DATA_DIR, "res/sound/1000/" + language + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bad))) {
            out.putNextEntry(new ZipEntry(language + "/a.mp3"));
            out.write(1);
            out.putNextEntry(new ZipEntry(badEntry));
            out.write(1);
        }
        try {
            Locale.setDefault(new Locale(language));
            downloader.requestDownload();
            // The downloaded zip is stored under the MD5 of its full URL plus ".zip"; once it
            // exists, the download itself has finished.
            File zip = new File(dir() + MD5.MD5Encode(UrlUtil.getUrl4ResourceUrl() + "sound/1000/" + language + ".zip") + ".zip");
            await(zip::isFile);
            // The extra wait lets the unpack attempt after the download run before the checks.
            Thread.sleep(500);
            // After a failed unpack the zip stays, unlike after a successful one.
            assertTrue(zip.isFile());
            assertFalse(new File(dir(), "1000/" + language + "/a.mp3").exists());
            assertEquals("", downloader.getVoiceDir());
        } finally {
            // Deleting the archive in finally restores the server data for later tests, even when
            // an assertion fails.
            bad.delete();
        }
    }

    @Test
    public void languageAndChannelGates() throws Exception {
        int requests = SoundHandler.REQUESTS.get();
        // English on an international app and Chinese on the listed channels come from the apk
        downloader.requestDownload();
        Locale.setDefault(Locale.CHINESE);
        App.get().channel = "A004";
        downloader.requestDownload();
        // other channels ask; the server has no Chinese
        App.get().channel = "A001";
        downloader.requestDownload();
        Locale.setDefault(Locale.ENGLISH);
        // With the international flag off, English becomes a language to download; this request
        // and the Chinese one on A001 are the two hits expected below.
        App.getMetaData().putBoolean("international_app", false);
        downloader.requestDownload();
        await(() -> SoundHandler.REQUESTS.get() == requests + 2);
        Thread.sleep(300);
        // After a pause no third request has arrived, and getVoiceDir stays empty because neither
        // request produced voices.
        assertEquals(requests + 2, SoundHandler.REQUESTS.get());
        assertEquals("", downloader.getVoiceDir());

        // on a domestic channel's international app Chinese voices are never used
        Locale.setDefault(Locale.CHINESE);
        // A hand-made zh folder makes Chinese voices present without any download, so
        // getVoiceDir's gate can be tested on its own.
        File zh = new File(dir() + "1000/zh/a.mp3");
        zh.getParentFile().mkdirs();
        assertTrue(zh.createNewFile());
        assertEquals(dir() + "1000/zh", downloader.getVoiceDir());
        App.getMetaData().putBoolean("domestic_channel_international_app", true);
        assertEquals("", downloader.getVoiceDir());
    }
}
