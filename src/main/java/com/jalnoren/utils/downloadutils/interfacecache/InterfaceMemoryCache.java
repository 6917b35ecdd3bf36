/*
 * Keeps an in-memory map from cache key to InterfaceCacheBean. The map is loaded once from
 * InterfaceFileCache's index when the singleton is built, and written back through
 * setFileCacheInterfaceCacheInfo after each add, remove or update. Every lookup goes through
 * getInterceptUrlMapCacheBean, which builds the key from url and paramMd5 with InterfaceCacheUtil.
 * Callers must therefore pass the same pair they used when adding the url. Content reads and
 * writes are passed on to InterfaceFileCache with the bean's file path.
 */
package com.jalnoren.utils.downloadutils.interfacecache;

import android.text.TextUtils;

import com.jalnoren.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:缓存接口内存信息管理类
 */
public class InterfaceMemoryCache {

    /**
     * Built when the class loads, so that first access reads the index file from disk on the
     * calling thread.
     */
    private static InterfaceMemoryCache interfaceMemoryCache = new InterfaceMemoryCache();

    /**
     * Holds the same bean objects that are serialized back to the index.
     */
    protected Map<String, InterfaceCacheBean> interceptUrlMap = new HashMap<>();

    private InterfaceMemoryCache() {
        initMemoryCache();
    }

    public static InterfaceMemoryCache get() {
        return interfaceMemoryCache;
    }


    /**
     * 初始化接口缓存信息
     */
    private void initMemoryCache(){
        interceptUrlMap.clear();
        List<InterfaceCacheBean> interfaceCacheBeanList = InterfaceFileCache.get().getFileCacheInterfaceCacheInfo();
        for (InterfaceCacheBean bean:interfaceCacheBeanList){
            // If two loaded entries share a key, the later one in the list replaces the earlier.
            interceptUrlMap.put(bean.getInterfaceKey(),bean);
        }
    }


    /**
     * 根据url参数md5和url拼接key在内存中查找缓存文件信息
     *
     * @param url
     * @param paramMd5
     * @return
     */
    private InterfaceCacheBean getInterceptUrlMapCacheBean(String url, String paramMd5) {
        // Only an empty url stops the lookup; paramMd5 goes to the key builder as given, even if
        // empty.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String key = InterfaceCacheUtil.getInterfaceCacheBeanKey(url,paramMd5);

        return interceptUrlMap.get(key);
    }

    /**
     * 将一个缓存接口添加到缓存
     *
     * @param url
     */
    public void addInterceptUrl(String url, String paramMd5) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Adding a pair that is already known does nothing, so its existing bean and file md5 are
        // kept and the index is not rewritten.
        InterfaceCacheBean bean = getInterceptUrlMapCacheBean(url, paramMd5);
        if (bean != null) {
            return;
        }

        bean = new InterfaceCacheBean(url, paramMd5);

        interceptUrlMap.put(InterfaceCacheUtil.getInterfaceCacheBeanKey(url,paramMd5), bean);

        LogUtil.e("====接口缓存====","===新增接口拦截url:"+url+" paramMd5："+paramMd5);

        InterfaceFileCache.get().setFileCacheInterfaceCacheInfo(interceptUrlMap.values());

    }

    /**
     * 将一个url在缓存接口中移除
     *
     * @param url
     */
    public void removeInterceptUrl(String url, String paramMd5) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        InterfaceCacheBean bean = getInterceptUrlMapCacheBean(url, paramMd5);
        if (bean == null) {
            return;
        }
        // Only the map and index entry are removed; the bean's content file is not deleted here.
        interceptUrlMap.remove(InterfaceCacheUtil.getInterfaceCacheBeanKey(url, paramMd5));

        InterfaceFileCache.get().setFileCacheInterfaceCacheInfo(interceptUrlMap.values());
    }

    /**
     * 根据url和url的参数获取本地保存的数据文件内容md5
     *
     * @param url
     * @param paramMd5
     * @return
     */
    public String getFileContentMd5FromUrlAndParamMd5(String url, String paramMd5){
        if (TextUtils.isEmpty(url)) {
            return  "";
        }
        InterfaceCacheBean bean = getInterceptUrlMapCacheBean(url, paramMd5);
        if (bean == null) {
            return  "";
        }

        LogUtil.e("====接口缓存====","通过Url返回缓存的文件Md5,url："+url+" paramMd5："+paramMd5+" 返回的md5:"+bean.getFileMd5());

        // Returns an empty string for an unknown pair, and also right after
        // updataInterfaceMemoryCache has cleared the stored md5.
        return bean.getFileMd5();
    }

    /**
     * 获取缓存接口的内容
     *
     * @param url
     * @param paramMd5
     * @return
     */
    public String getInterfaceCacheContent(String url, String paramMd5){
        if (TextUtils.isEmpty(url)) {
            return  "";
        }
        InterfaceCacheBean bean = getInterceptUrlMapCacheBean(url, paramMd5);
        if (bean == null) {
            return  "";
        }

        // An empty string here can mean there is no bean, or that the bean's content file is
        // missing, empty or unreadable.
        return InterfaceFileCache.get().getInterfaceCacheContent(bean);
    }

    /**
     * 判断url是否是需要缓存的接口
     *
     * @param url
     * @param paramMd5
     * @return
     */
    public boolean isInterfaceCacheUrl(String url, String paramMd5) {
        if (TextUtils.isEmpty(url)) {
            return  false;
        }
        InterfaceCacheBean bean = getInterceptUrlMapCacheBean(url, paramMd5);
        LogUtil.e("====接口缓存====","是否有缓存bean："+bean+" url："+url+" paramMd5："+paramMd5);

        return bean != null;
    }

    /**
     * 数据缓存接口更新
     *
     * @param url 接口地址
     * @param paramMd5 接口参数md5
     * @param result 更新的接口数据内容
     */
    public synchronized void updataInterfaceMemoryCache(String url,String paramMd5, String result) {
        // 数据缓存接口更新
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // This is the only synchronized method. An unknown pair is ignored, so a url must be added
        // first. The method writes the content, then clears the bean's file md5 and rewrites the
        // index. An empty result skips the write but still clears the md5.
        InterfaceCacheBean bean = getInterceptUrlMapCacheBean(url, paramMd5);
        if (bean == null) {
            return;
        }

        InterfaceFileCache.get().saveInterfaceCacheContent(bean,result);

        bean.setFileMd5("");

        InterfaceFileCache.get().setFileCacheInterfaceCacheInfo(interceptUrlMap.values());
    }


}
