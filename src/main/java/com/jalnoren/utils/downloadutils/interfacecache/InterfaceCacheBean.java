/*
 * Holds one cached interface response, identified by the URL without parameters plus an MD5 of the
 * request parameters. From these two values it derives the cache key, the local file path and the
 * MD5 of the cached content. Each derived field is computed lazily by its getter and kept once it
 * is non-empty. The two-argument constructor fills them in the order key, path, content MD5,
 * because the content MD5 needs the path. Setters overwrite one field without recomputing the
 * others.
 */
package com.jalnoren.utils.downloadutils.interfacecache;

import android.text.TextUtils;

import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.MD5;

import java.io.File;
import java.io.Serializable;

/**
 * 描述：请求缓存的实体类
 */
public class InterfaceCacheBean implements Serializable {
    private String interfaceKey = "";//文件名，最终保存到本地文件的文件名
    private String url = "";//去除参数的url
    private String paramMd5 = "";//验证请求条件的md5参数
    private String fileMd5 = "";//文件内容的md5信息
    private String filePath = "";//文件路径

    public InterfaceCacheBean() {

    }

    /**
     * 构造方法
     *
     * @param url      去除参数的url
     * @param paramMd5 验证请求条件的md5参数
     */
    public InterfaceCacheBean(String url, String paramMd5) {
        this.url = url;
        // A null paramMd5 keeps the empty default, so the key comes from the url alone.
        if (paramMd5 != null) {
            this.paramMd5 = paramMd5;
        }
        this.interfaceKey = getInterfaceKey();
        this.filePath = getFilePath();
        this.fileMd5 = getFileMd5();
    }

    /**
     * 获取实体类的key,保存到本地时文件名也以此为准
     */
    public String getInterfaceKey() {
        // With an empty url the key stays empty and is recomputed on every call.
        if (TextUtils.isEmpty(interfaceKey)) {
            if (!TextUtils.isEmpty(url)) {
                this.interfaceKey = InterfaceCacheUtil.getInterfaceCacheBeanKey(url, paramMd5);
            }
        }
        return interfaceKey;
    }

    public void setInterfaceKey(String interfaceKey) {
        this.interfaceKey = interfaceKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileMd5() {
        LogUtil.e("====接口缓存====","getFileMd5()  参数md5:"+paramMd5+"开始获取"+fileMd5+"=="+filePath+"=="+url);
        if (TextUtils.isEmpty(fileMd5)) {
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(url)) {
                File file = new File(filePath);
                // An empty fileMd5 is returned without being stored, so a later call checks the
                // file again.
                if (!file.exists()) {//如果文件不存在直接退出
                    LogUtil.e("====接口缓存====", "getFileMd5() 参数md5:" + paramMd5 + "文件不存在退出");
                    return fileMd5;
                }
                // The hash is taken over the content returned by InterfaceCacheManger for url and
                // paramMd5, not over the file's bytes read here.
                this.fileMd5 = MD5.MD5Encode(InterfaceCacheManger.get().getInterfaceCacheContent(url, paramMd5));
                LogUtil.e("====接口缓存====", "getFileMd5()文件名：" + filePath + "  MD5值：" + fileMd5);
            }
        }
        LogUtil.e("====接口缓存====", "getFileMd5()  参数md5:" + paramMd5 + "正确获取结束,缓存的接口内容md5值为：" + fileMd5);
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFilePath() {
        if (TextUtils.isEmpty(filePath)) {
            if (!TextUtils.isEmpty(url)) {
                this.filePath = InterfaceCacheUtil.getFilePathFromUrlAndParam(url, paramMd5);
            }
        }
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getParamMd5() {
        return paramMd5;
    }

    public void setParamMd5(String paramMd5) {
        this.paramMd5 = paramMd5;
    }
}
