/*
 * Persists the interface cache on private app storage as two kinds of file. One is an index file
 * holding a JSON array of InterfaceCacheBean entries; the others are content files, one per entry,
 * at each bean's file path. getFileCacheInterfaceCacheInfo and setFileCacheInterfaceCacheInfo read
 * and fully rewrite the index, while getInterfaceCacheContent and saveInterfaceCacheContent read
 * and overwrite a single entry's content. Each content save then passes clearDiskCaches to
 * ThreadManager, which trims the oldest files once the directory passes 30 MB. I/O errors are
 * printed and swallowed, so callers get empty results rather than exceptions.
 */
package com.jalnoren.utils.downloadutils.interfacecache;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能:文件缓存接口缓存信息管理
 */
public class InterfaceFileCache {

    /**
     * These paths and the singleton below are built when the class is first loaded, so App.get()
     * must already return a usable context by then.
     */
    protected static final String CACHE_DIR_FILE_PATH_FOR_PRIVATE =
            App.get().getFilesDir().getPath() + "/interfacecache/";
    /**
     * 接口缓存信息文件地址
     */
    protected static final String INTERFACE_CACHE_INFO_PATH =
            App.get().getFilesDir().getPath() + "/interfacecache/info";
    /**
     * 30M
     */
    private static final long MAX_CACHE_SIZE = 30 * 1024 * 1024;
    private static InterfaceFileCache interfaceFileCache = new InterfaceFileCache();

    private InterfaceFileCache() {
    }

    public static InterfaceFileCache get() {
        return interfaceFileCache;
    }


    /**
     * 从文件中读取缓存接口map
     *
     * @return
     */
    public List<InterfaceCacheBean> getFileCacheInterfaceCacheInfo(){
        // A missing index file, a read failure or empty text all lead to this empty list being
        // returned.
        List<InterfaceCacheBean> resultList = new ArrayList<>();
        File readFile = new File(INTERFACE_CACHE_INFO_PATH);
        if (!readFile.exists()){
            return resultList;
        }
        FileInputStream fis = null;
        String result = "";
        try {
            fis = new FileInputStream(readFile);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1){
                bytes.write(buf, 0, len);
            }
            // Decodes with the platform default charset, matching the getBytes() call that
            // setFileCacheInterfaceCacheInfo uses to write the file.
            result = bytes.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (TextUtils.isEmpty(result)){
            return resultList;
        }

        try {
            resultList = new Gson().fromJson(result,new TypeToken<List<InterfaceCacheBean>>(){}.getType());
            List<InterfaceCacheBean> finalList = new ArrayList<>();
            for (InterfaceCacheBean bean:resultList) {
                // Entries lacking a path, key or url are dropped, and so are entries whose content
                // file no longer exists, so files deleted by clearDiskCaches disappear from the
                // index on the next load.
                if (TextUtils.isEmpty(bean.getFilePath()) || TextUtils.isEmpty(bean.getInterfaceKey()) || TextUtils.isEmpty(bean.getUrl())){
                    continue;
                }

                File tempFile = new File(bean.getFilePath());
                if (tempFile.exists()){
                    finalList.add(bean);
                }
            }
            resultList = finalList;
        }catch (Exception e){
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * 将接口缓存信息保存到文件
     *
     * @param interceptUrls
     */
    public void setFileCacheInterfaceCacheInfo(Collection<InterfaceCacheBean> interceptUrls){
        // Copied into a list so Gson writes a plain JSON array, the shape the List TypeToken in
        // getFileCacheInterfaceCacheInfo reads back; a map's values view becomes "[{...},{...}]".
        List<InterfaceCacheBean> interceptUrlList = new ArrayList<>();
        interceptUrlList.addAll(interceptUrls);
        FileOutputStream fos = null;
        File outFile = new File(INTERFACE_CACHE_INFO_PATH);
        try {
            if (!outFile.exists()){
                outFile.getParentFile().mkdirs();
                outFile.createNewFile();
            }
            // FileOutputStream truncates the file, so each call replaces the whole index with
            // exactly the given entries.
            fos = new FileOutputStream(outFile);
            fos.write(new Gson().toJson(interceptUrlList).getBytes());
            fos.flush();
            LogUtil.e("====接口缓存====","===写入缓存文件成功===");
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从缓存文件中读取接口内容
     *
     * @param cacheBean
     * @return
     */
    public String getInterfaceCacheContent(InterfaceCacheBean cacheBean){
        // A null bean, a blank path, a missing file and a read error all return an empty string.
        if (cacheBean == null){
            return "";
        }
        if (TextUtils.isEmpty(cacheBean.getFilePath())){
            return "";
        }

        File readFile = new File(cacheBean.getFilePath());
        if (!readFile.exists()){
            return "";
        }

        String result = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(readFile);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1){
                bytes.write(buf, 0, len);
            }
            result = bytes.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 将接口内容写入缓存文件
     *
     * @param cacheBean
     * @param content
     */
    public void saveInterfaceCacheContent(InterfaceCacheBean cacheBean, String content){
        // Empty content is never written, so any earlier file for this bean stays as it was.
        if (cacheBean == null || TextUtils.isEmpty(content)){
            return;
        }

        FileOutputStream fos = null;
        File outFile = new File(cacheBean.getFilePath());
        try {
            if (!outFile.exists()){
                outFile.getParentFile().mkdirs();
                outFile.createNewFile();
            }
            fos = new FileOutputStream(outFile);
            fos.write(content.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.e("====接口缓存====","===接口缓存保存文件成功url:"+cacheBean.getUrl()+" 参数md5:"+cacheBean.getParamMd5());

        // 清理缓存文件
        ThreadManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                // Cleanup is requested after every save call that gets past the null and empty
                // checks above.
                clearDiskCaches();
            }
        });

    }


    /**
     * 缓存文件清理
     */
    private void clearDiskCaches(){
        // Only direct children of the cache directory are counted and considered; if the directory
        // is missing, listFiles returns null and nothing happens.
        File file = new File(CACHE_DIR_FILE_PATH_FOR_PRIVATE);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        // 目录本身的length不是其内容大小，需累加各文件大小
        long totalSize = 0;
        for (File f : files) {
            totalSize += f.length();
        }
        // The limit is 31,457,280 bytes, and the index file counts toward the total even though it
        // is never a deletion candidate; for example, 31,500,000 bytes in total starts trimming.
        if (totalSize <= MAX_CACHE_SIZE) {
            return;
        }

        List<File> listCaches = new ArrayList<>();
        for (File f : files) {
            if (!"info".equals(f.getName())){
                listCaches.add(f);
            }
        }

        // 按修改时间排序缓存文件列表
        Collections.sort(listCaches, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Ascending lastModified order puts the least recently written files first, which
                // is what the sublist below relies on.
                long lhsModifyTime = lhs.lastModified();
                long rhsModifyTime = rhs.lastModified();
                if (lhsModifyTime < rhsModifyTime) {
                    return -1;
                } else if (lhsModifyTime > rhsModifyTime) {
                    return 1;
                } else {
                    return 0;
                }

            }
        });
        double count = listCaches.size();
        // Removes 20% of the candidates, rounded down. For example, 12 files gives 2.4, so 2 are
        // deleted, while 4 or fewer files gives 0 and nothing is deleted. It makes a single pass,
        // so the total can still be above the limit afterwards.
        int deleteNum = (int) (count * 0.2d);
        if (deleteNum == 0){
            return;
        }

        // The sublist is a view over the sorted list that holds the deleteNum oldest files.
        List<File> subList = listCaches.subList(0,deleteNum);

        try {
            for (File f : subList) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.e("====接口缓存====","===缓存清理成功，共清理"+subList.size()+"个缓存接口文件");
    }

}
