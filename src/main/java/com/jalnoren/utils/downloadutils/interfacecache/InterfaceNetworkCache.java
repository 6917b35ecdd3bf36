/*
 * Makes conditional requests for registered interfaces. setCacheHeader sends the cached content's
 * MD5 as If-None-Match; disposeResponse turns a 304 into a 200 carrying the cached text, and
 * stores a 200 body in InterfaceMemoryCache. Entries are keyed by the URL without query and
 * fragment plus a parameter MD5 from InterfaceCacheUtil, so one path with different parameters
 * gets separate entries. Unregistered URLs and responses without a body pass through unchanged.
 */
package com.jalnoren.utils.downloadutils.interfacecache;

import android.text.TextUtils;

import com.jalnoren.utils.LogUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 功能:接口缓存的网络处理：请求加 If-None-Match，304 用缓存内容回答，200 更新缓存
 */
public class InterfaceNetworkCache {

    private static final String HEADER_IF_NONE_MATCH = "If-None-Match";

    private static InterfaceNetworkCache interfaceNetworkCache = new InterfaceNetworkCache();

    private InterfaceNetworkCache() {
    }

    public static InterfaceNetworkCache get() {
        return interfaceNetworkCache;
    }

    /**
     * 去除参数的url
     */
    private static String getUrl(Request request) {
        return request.url().newBuilder().query(null).fragment(null).build().toString();
    }

    /**
     * 已注册且有缓存内容的接口，请求头加上缓存内容的md5
     */
    public Request setCacheHeader(Request request) {
        if (request == null) {
            return null;
        }
        String url = getUrl(request);
        String paramMd5 = InterfaceCacheUtil.getParamVerifyMd5FromRequest(request);
        InterfaceMemoryCache memoryCache = InterfaceMemoryCache.get();
        // No header is sent without cached content, because a 304 could then not be answered from
        // the cache.
        if (!memoryCache.isInterfaceCacheUrl(url, paramMd5)
                || TextUtils.isEmpty(memoryCache.getInterfaceCacheContent(url, paramMd5))) {
            return request;
        }
        String md5 = memoryCache.getFileContentMd5FromUrlAndParamMd5(url, paramMd5);
        if (TextUtils.isEmpty(md5)) {
            return request;
        }
        return request.newBuilder().header(HEADER_IF_NONE_MATCH, md5).build();
    }

    /**
     * 已注册接口：304 换成带缓存内容的 200；200 的内容存入缓存后原样返回
     */
    public Response disposeResponse(Response response) {
        if (response == null || response.body() == null) {
            return response;
        }
        Request request = response.request();
        String url = getUrl(request);
        String paramMd5 = InterfaceCacheUtil.getParamVerifyMd5FromRequest(request);
        InterfaceMemoryCache memoryCache = InterfaceMemoryCache.get();
        if (!memoryCache.isInterfaceCacheUrl(url, paramMd5)) {
            return response;
        }
        ResponseBody body = response.body();
        MediaType type = body.contentType();
        try {
            // A 304 arriving when no cached content exists is returned to the caller unchanged.
            if (response.code() == 304) {
                String content = memoryCache.getInterfaceCacheContent(url, paramMd5);
                if (TextUtils.isEmpty(content)) {
                    return response;
                }
                // The 304 body is closed before it is replaced, so it doesn't leak.
                body.close();
                if (type == null) {
                    type = MediaType.parse("application/json; charset=utf-8");
                }
                LogUtil.e("====接口缓存====", "304 使用缓存内容 url:" + url);
                // Content-Length is removed because the header from the 304 wouldn't match the
                // cached bytes.
                return response.newBuilder().code(200).message("OK").removeHeader("Content-Length")
                        .body(ResponseBody.create(type, content.getBytes(StandardCharsets.UTF_8))).build();
            }
            if (response.code() == 200) {
                // body 只能读一次，读完重新生成
                byte[] bytes = body.bytes();
                // The cached text is decoded with the declared charset, defaulting to UTF-8; the
                // 304 path later re-encodes it as UTF-8.
                Charset charset = type == null ? StandardCharsets.UTF_8 : type.charset(StandardCharsets.UTF_8);
                memoryCache.updataInterfaceMemoryCache(url, paramMd5, new String(bytes, charset));
                return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
            }
        } catch (Exception e) {
            // Other status codes, such as 500, skip both branches. A failure is only logged, and
            // the original response is returned.
            LogUtil.e("====接口缓存====", "缓存处理失败 url:" + url + " " + e);
        }
        return response;
    }
}
