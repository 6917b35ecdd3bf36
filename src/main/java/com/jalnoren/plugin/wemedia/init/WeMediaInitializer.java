/*
 * Prepares the plugin's folders and then loads saved ad data into AdDataManager; init can run
 * again, since existing folders are left alone.
 */
package com.jalnoren.plugin.wemedia.init;

import com.jalnoren.app.App;
import com.jalnoren.plugin.wemedia.PluginWeMedia;
import com.jalnoren.plugin.wemedia.addata.AdDataManager;
import com.jalnoren.utils.LogUtil;

import java.io.File;

/**
 * 插件初始化：建目录，读取保存的广告数据
 */
public class WeMediaInitializer {

    private static WeMediaInitializer instance;

    public static synchronized WeMediaInitializer getInstance() {
        if (instance == null) {
            instance = new WeMediaInitializer();
        }
        return instance;
    }

    public void init() {
        String pri = App.get().getFilesDir().getAbsolutePath();
        // 公有资源目录、私有目录、数据目录
        String[] dirs = {PluginWeMedia.AD_RESOURCE_FOLDER_PUB, PluginWeMedia.SELFAD_RESOURCE_FOLDER_PUB,
                pri + PluginWeMedia.AD_FOLDER_PRI, pri + PluginWeMedia.SELFAD_FOLDER_PRI, pri + PluginWeMedia.JSON_FOLDER};
        for (String dir : dirs) {
            File file = new File(dir);
            // A folder that cannot be created is logged and skipped, so init still reaches load.
            if (!file.isDirectory() && !file.mkdirs()) {
                LogUtil.e("WeMedia mkdirs failed: " + dir);
            }
        }
        // Runs after the JSON folder is ensured; load leaves the map empty if the folder is still
        // missing.
        AdDataManager.getInstance().load();
    }
}
