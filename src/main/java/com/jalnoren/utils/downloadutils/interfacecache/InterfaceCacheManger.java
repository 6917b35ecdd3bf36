package com.jalnoren.utils.downloadutils.interfacecache;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：缓存总管理类
 */
public class InterfaceCacheManger {

    //单例模式
    private InterfaceCacheManger() {
    }

    /**
     * Created eagerly when the class loads, so get() always returns this one instance.
     */
    private static InterfaceCacheManger interfaceCacheManger = new InterfaceCacheManger();

    public static InterfaceCacheManger get() {
        return interfaceCacheManger;
    }

    /**
     * 添加拦截的链接
     *
     * @param url      去除参数的url
     * @param paramMd5 验证请求条件的md5参数
     */
    public void addInterceptUrl(String url, String paramMd5) {
        // Intercept lists and cached content are handled by the memory cache; headers and
        // responses are handled by the network cache.
        InterfaceMemoryCache.get().addInterceptUrl(url,paramMd5);
    }

    /**
     * 删除拦截的链接
     *
     * @param url      去除参数的url
     * @param paramMd5 验证请求条件的md5参数
     */
    public void removeInterceptUrl(String url, String paramMd5) {
        InterfaceMemoryCache.get().removeInterceptUrl(url, paramMd5);
    }

    /**
     * 根据url和参数获取对应缓存文件的md5
     *
     * @param url      去除参数的url
     * @param paramMd5 验证请求条件的md5参数
     */
    public String getFileContentMd5FromUrlAndParamMd5(String url, String paramMd5) {
        return InterfaceMemoryCache.get().getFileContentMd5FromUrlAndParamMd5(url, paramMd5);
    }

    /**
     * 根据请求参数计算参数的md5值
     *
     * @param paramHashMap 请求参数
     */
    public String getParamVerifyMd5(HashMap<String, Object> paramHashMap) {
        // Gives an empty string for a null or empty map, and null when no value adds any text.
        return InterfaceCacheUtil.getParamVerifyMd5(paramHashMap);
    }

    /**
     * 获取缓存接口内容
     *
     * @param url      去除参数的url
     * @param paramMd5 验证请求条件的md5参数
     */
    public String getInterfaceCacheContent(String url, String paramMd5) {
        return InterfaceMemoryCache.get().getInterfaceCacheContent(url, paramMd5);
    }

    /**
     * 为请求设置缓存相关的头部信息
     *
     * @param request 请求
     */
    public Request setCacheHeader(Request request) {
        return InterfaceNetworkCache.get().setCacheHeader(request);
    }

    /**
     * 对response进行缓存处理
     *
     * @param response 接口返回的数据
     */
    public Response disposeResponse(Response response) {
        // Returns whatever response the network cache hands back, which may differ from the one
        // passed in.
        return InterfaceNetworkCache.get().disposeResponse(response);
    }

}
