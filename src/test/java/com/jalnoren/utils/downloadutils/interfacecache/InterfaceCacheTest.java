/*
 * Tests the interface cache inside HttpClient for url and param-md5 pairs registered with
 * InterfaceCacheManger. A request gets an If-None-Match header holding the md5 of the cached body.
 * A 200 answer replaces the cached body on disk and in the info file, and a 304 is turned into a
 * 200 carrying the cached body. Unregistered requests pass through as the same objects. StubServer
 * is started once for the class, and the last test fills the private cache directory past 30 MB to
 * check cleanup.
 */
package com.jalnoren.utils.downloadutils.interfacecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalnoren.app.App;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.downloadutils.HttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class InterfaceCacheTest {

    /**
     * Header checked on outgoing requests; its value is the md5 of the cached body.
     */
    private static final String TAG = "If-None-Match";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static String api(String path) {
        // Base URL comes from the application's "api_url" metadata.
        return App.getMetaData().getString("api_url") + path;
    }

    private static FormBody form(String b, String a) {
        return new FormBody.Builder().add("b", b).add("a", a).build();
    }

    /**
     * Registers url + paramMd5 with no cached content left from earlier runs.
     */
    private static void register(String url, String paramMd5) {
        // Remove, delete the entry file, then add, so nothing saved by an earlier run is found.
        InterfaceCacheManger.get().removeInterceptUrl(url, paramMd5);
        new File(InterfaceCacheUtil.getFilePathFromUrlAndParam(url, paramMd5)).delete();
        InterfaceCacheManger.get().addInterceptUrl(url, paramMd5);
    }

    @Test
    public void cachedRoundTripThroughHttpClient() throws Exception {
        // an answer in Chinese over 1 KB comes back from the cache as it was saved
        File chinese = new File(StubServer.DATA_DIR, "api/cache/chinese.json");
        // Creates the answer file under StubServer.DATA_DIR for api("cache/chinese"). 400
        // repetitions of two Chinese characters at 3 UTF-8 bytes each make about 2.4 KB of
        // multi-byte text.
        chinese.getParentFile().mkdirs();
        Files.write(chinese.toPath(), ("{\"name\":\"" + "宝宝".repeat(400) + "\"}").getBytes(StandardCharsets.UTF_8));
        try {
            roundTrip(api("iconlib/list"));
            roundTrip(api("cache/chinese"));
        } finally {
            chinese.delete();
        }
    }

    private static void roundTrip(String url) throws Exception {
        String paramMd5 = MD5.MD5Encode("21");
        register(url, paramMd5);
        // The query "?lang=en" is not part of the cache key; the entry registered for the bare url
        // still matches. Form b=1, a=2 gives the param md5 of "21".
        Request request = new Request.Builder().url(url + "?lang=en").post(form("1", "2")).build();

        Response first = HttpClient.get().newCall(request).execute();
        String body = first.body().string();
        assertEquals(200, first.code());
        // Nothing is cached yet, so no header is sent.
        assertNull(first.request().header(TAG));
        assertEquals(body, InterfaceCacheManger.get().getInterfaceCacheContent(url, paramMd5));
        String key = InterfaceCacheUtil.getInterfaceCacheBeanKey(url, paramMd5);
        // The body is saved under its cache key in the private directory, and the key is written
        // to the info file.
        assertTrue(new File(InterfaceFileCache.CACHE_DIR_FILE_PATH_FOR_PRIVATE + key).isFile());
        assertTrue(new String(Files.readAllBytes(Paths.get(InterfaceFileCache.INTERFACE_CACHE_INFO_PATH))).contains(key));

        // the next request carries the md5, the server's 304 reaches the caller as a 200 with the cache
        Response second = HttpClient.get().newCall(request).execute();
        // The header is computed from the body saved by the first call.
        assertEquals(MD5.MD5Encode(body), second.request().header(TAG));
        assertEquals(304, second.networkResponse().code());
        assertEquals(200, second.code());
        assertEquals(body, second.body().string());

        // after a restart the info file restores the registration
        Constructor<InterfaceMemoryCache> constructor = InterfaceMemoryCache.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        InterfaceMemoryCache restarted = constructor.newInstance();
        assertEquals(MD5.MD5Encode(body), restarted.getFileContentMd5FromUrlAndParamMd5(url, paramMd5));
    }

    @Test
    public void changedAnswerReplacesCacheAndParamsPickTheEntry() throws Exception {
        String url = api("cache/rules");
        String paramMd5 = InterfaceCacheUtil.getParamVerifyMd5FromRequest(
                new Request.Builder().url(url).post(form("2", "1")).build());
        // Form values are joined in key order, a then b: a=1, b=2 gives "12".
        assertEquals(MD5.MD5Encode("12"), paramMd5);
        register(url, paramMd5);
        InterfaceNetworkCache cache = InterfaceNetworkCache.get();
        Request request = new Request.Builder().url(url + "?x=1").post(form("2", "1")).build();
        // Nothing is cached yet for this entry.
        assertNull(cache.setCacheHeader(request).header(TAG));

        for (String content : new String[]{"{\"v\":1}", "{\"v\":2}"}) {
            // A 200 stores the content, and the returned response's body is still readable. The
            // second pass shows the newer answer replacing the old one and changing the header
            // md5.
            Response response = cache.disposeResponse(response(request, 200, content));
            assertEquals(content, response.body().string());
            assertEquals(content, InterfaceCacheManger.get().getInterfaceCacheContent(url, paramMd5));
            assertEquals(MD5.MD5Encode(content), cache.setCacheHeader(request).header(TAG));
        }
        // A 304 is answered from the latest cached body.
        Response fromCache = cache.disposeResponse(response(request, 304, ""));
        assertEquals(200, fromCache.code());
        assertEquals("{\"v\":2}", fromCache.body().string());

        // other form values, or a GET, are other entries
        assertNull(cache.setCacheHeader(new Request.Builder().url(url).post(form("3", "1")).build()).header(TAG));
        assertNull(cache.setCacheHeader(new Request.Builder().url(url).build()).header(TAG));
    }

    @Test
    public void unregisteredRequestsPassUntouched() {
        Request request = new Request.Builder().url(api("not/registered")).build();
        // Both the request and the response, even a 304, come back as the same objects.
        assertSame(request, InterfaceNetworkCache.get().setCacheHeader(request));
        Response response = response(request, 304, "");
        assertSame(response, InterfaceNetworkCache.get().disposeResponse(response));
        assertFalse(InterfaceMemoryCache.get().isInterfaceCacheUrl(api("not/registered"), ""));
    }

    @Test
    public void cleanUpDeletesOldestFifthAbove30MB() throws Exception {
        // Ten files of 3200 KB make 32000 KB, about 31.25 MB, which is over 30 MB. The mtimes rise
        // with the index, so big0 is oldest.
        File dir = new File(InterfaceFileCache.CACHE_DIR_FILE_PATH_FOR_PRIVATE);
        dir.mkdirs();
        File[] big = new File[10];
        for (int i = 0; i < big.length; i++) {
            big[i] = new File(dir, "big" + i);
            try (RandomAccessFile file = new RandomAccessFile(big[i], "rw")) {
                file.setLength(3200 * 1024); // sparse: counts for length() only
            }
            big[i].setLastModified(1000000L * (i + 1));
        }
        String url = api("cache/cleanup");
        register(url, "");
        // Writing a cache entry starts cleanup off this thread, hence the polling: up to 50 rounds
        // of 100 ms for big1 to vanish.
        InterfaceMemoryCache.get().updataInterfaceMemoryCache(url, "", "{\"n\":1}");
        for (int i = 0; i < 50 && big[1].exists(); i++) {
            Thread.sleep(100);
        }
        // The oldest two of the ten go; the newest and the freshly written entry stay.
        assertFalse(big[0].exists());
        assertFalse(big[1].exists());
        assertTrue(big[9].exists());
        assertTrue(new File(InterfaceCacheUtil.getFilePathFromUrlAndParam(url, "")).exists());
        for (File f : big) {
            f.delete();
        }
    }

    /**
     * Builds a response with no network call, to feed disposeResponse directly.
     */
    private static Response response(Request request, int code, String body) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(body, MediaType.parse("application/json"))).build();
    }
}
