/*
 * Static helpers that turn a request into cache identifiers. The key is the url's MD5 followed by
 * the parameter MD5, and the file path is that key under the private cache directory. The
 * parameter MD5 hashes the form values, concatenated in sorted key order. GET requests, missing
 * bodies and non-form bodies give an empty parameter part. getParamFromRequest builds a readable
 * string of the form fields, used in logging.
 */
package com.jalnoren.utils.downloadutils.interfacecache;

import android.text.TextUtils;

import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.MD5;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 描述：缓存类的工具类
 */
public class InterfaceCacheUtil {

    /**
     * 根据url和参数得到文件的保存路径
     *
     * @param url url
     * @param md5 和url对应的参数md5值
     */
    public static String getFilePathFromUrlAndParam(String url, String md5) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String md5Key = getInterfaceCacheBeanKey(url, md5);
        if (TextUtils.isEmpty(md5Key)) {
            return "";
        }
        return InterfaceFileCache.CACHE_DIR_FILE_PATH_FOR_PRIVATE + md5Key;
    }

    /**
     * 得到对应的url加参数md5值
     *
     * @param url      url
     * @param paramMd5 参数md5值
     */
    public static String getInterfaceCacheBeanKey(String url, String paramMd5) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (paramMd5 == null) {
            paramMd5 = "";
        }
        // Example: url "a" with paramMd5 "p" gives toMD5("a") followed by "p"; a null paramMd5
        // appends nothing.
        return MD5.toMD5(url) + paramMd5;
    }

    /**
     * 获取查询参数对应的md5值(参数的排列应该是按照key值的字条顺序)
     *
     * @param hashMap 所有请求的参数，把所有的参数打包成一个hashMap
     */
    public static String getParamVerifyMd5(HashMap<String, Object> hashMap) {
        if (hashMap == null) {
            return "";
        }
        if (hashMap.size() == 0) {
            return "";
        }
        List<String> keyList = new LinkedList<String>();
        keyList.addAll(hashMap.keySet());
        // Sorting the keys makes the hash independent of HashMap order. Only values are appended,
        // not keys, so {a=1, b=23} and {a=12, b=3} both give "123" and the same MD5.
        Collections.sort(keyList);
        StringBuffer stringBuffer = new StringBuffer();
        for (String key : keyList) {
            Object value = hashMap.get(key);
            // Null values are skipped, so a null value gives the same result as a missing key.
            if (value == null){
                continue;
            }
            stringBuffer.append(value.toString());
        }
        //请求参数信息的md5值
        String MD5Param = stringBuffer.toString();
        // If every value is null or empty, this returns null rather than the "" of the empty-map
        // case; getInterfaceCacheBeanKey and the bean constructor both treat null as empty.
        if (TextUtils.isEmpty(MD5Param)) {
            return null;
        }
        return MD5.MD5Encode(MD5Param);
    }

    /**
     * 获取这次请求的所有参数的MD5值
     *
     * @param request 请求
     */
    public static String getParamVerifyMd5FromRequest(Request request) {
        if (request == null) {
            return "";
        }
        //获取请求方式，如果是get请求的话
        if ("get".equals(request.method().toLowerCase())) {
            return "";
        }
        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return "";
        }
        //将所有请求参数放入hashmap中准备验证
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (requestBody instanceof FormBody) {
            LogUtil.e("====接口缓存====", "想要获取参数MD5的连接是：" + request.url().toString());
            for (int i = 0; i < ((FormBody) requestBody).size(); i++) {
                // Encoded names and values are used, so different percent-encodings change the
                // hash. A repeated field name keeps only its last value.
                hashMap.put(((FormBody) requestBody).encodedName(i), ((FormBody) requestBody).encodedValue(i));
                LogUtil.e("====接口缓存====", "===参数名：" + ((FormBody) requestBody).encodedName(i) + "===参数值：" + ((FormBody) requestBody).encodedValue(i));
            }
        }
        return getParamVerifyMd5(hashMap);
    }

    /**
     * 得到拼接的请求参数的字符串
     *
     * @param request 请求
     */
    public static String getParamFromRequest(Request request) {
        if (request == null) {
            return "";
        }
        //获取请求方式，如果是get请求的话
        if ("get".equals(request.method().toLowerCase())) {
            return "";
        }
        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return "";
        }
        //将所有请求参数拼接成字符串
        StringBuffer stringBuffer = new StringBuffer();
        // Bodies that are not a FormBody add nothing and give an empty string.
        if (requestBody instanceof FormBody) {
            for (int i = 0; i < ((FormBody) requestBody).size(); i++) {
                stringBuffer.append(
                        "[" + "参数名：" + ((FormBody) requestBody).encodedName(i) + "  参数值：" + ((FormBody) requestBody).encodedValue(i) + "]"
                );
            }
        }
        return stringBuffer.toString();
    }
}
