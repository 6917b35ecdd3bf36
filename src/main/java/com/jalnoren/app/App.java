/*
 * Runs once per process start. onCreate stores the instance behind get(), clears and reloads the
 * cached manifest meta-data, and copies four settings into fields. It then registers four plugins
 * with BasePao and calls onCreate on each plugin that BasePao.getPlugins returns. Shared-space
 * synchronization is handed to a ThreadManager worker, while the sound download request is made on
 * the calling thread right after. CurrentActivityCallbacks keeps curActivity pointing at whichever
 * activity was most recently created or resumed.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.gamecenter.GameCenterForLY;
import com.jalnoren.plugin.googledownloadsound.GoogleSoundDownloader;
import com.jalnoren.plugin.interstitial.InterstitialForLY;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.wemedia.PluginWeMedia;
import com.jalnoren.plugins.pao.BasePao;
import com.jalnoren.sharedspace.base.AppContext;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;

import jonathanfinerty.once.Once;

/**
 * 应用入口：读取设置，注册并创建插件，开始共享空间同步和多语言声音下载
 */
public class App extends Application {

    /**
     * Null until onCreate runs; get() returns it as is.
     */
    private static App instance;
    /**
     * Cache for getMetaData; once non-null it is returned unchanged.
     */
    private static Bundle metaData;

    /**
     * Static copy of the write_sdcard setting; RecommendAppManager reads it to choose where the
     * last-shown time is kept.
     */
    public static boolean writeSDCard;

    public String channel;
    public long lastTime;
    public Activity mainActivity;
    /**
     * Written only by CurrentActivityCallbacks; null after the tracked activity is destroyed,
     * until another is created or resumed.
     */
    public Activity curActivity;
    public boolean u3d;
    public boolean debug;

    public static App get() {
        return instance;
    }

    /**
     * application 的 meta-data，没有时为空 Bundle
     */
    public static Bundle getMetaData() {
        // A call made before onCreate sets instance raises a NullPointerException inside the try.
        // Like any other failure it is printed, and an empty Bundle is cached instead of null.
        if (metaData == null) {
            try {
                ApplicationInfo info = instance.getPackageManager()
                        .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (metaData == null) {
                metaData = new Bundle();
            }
        }
        return metaData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Discards any Bundle cached by an earlier call, such as the empty one produced before
        // instance was set, so the real meta-data is read.
        metaData = null;
        Bundle settings = getMetaData();
        // Missing keys fall back to the given defaults: an empty channel and false flags.
        channel = settings.getString("channel", "");
        u3d = settings.getBoolean("u3d", false);
        debug = settings.getBoolean("debug", false);
        writeSDCard = settings.getBoolean("write_sdcard", false);
        // Once must be initialised before RecommendAppManager queries it.
        Once.initialise(this);
        AppContext.context = this;
        AppContext.packageName = getPackageName();
        registerActivityLifecycleCallbacks(new CurrentActivityCallbacks());

        // Registration must come before the loop, which calls onCreate on whatever
        // BasePao.getPlugins returns.
        BasePao.register("WeMedia", new PluginWeMedia());
        BasePao.register("MagicView", new PluginMagicView());
        BasePao.register("GameCenterForLY", new GameCenterForLY());
        BasePao.register("InterstitialForLY", new InterstitialForLY());
        for (BasePlugin plugin : BasePao.getPlugins()) {
            plugin.onCreate();
        }

        // init and start run in that order inside one task, off the main thread, so onCreate does
        // not wait for them.
        ThreadManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                SynchronizedManager.getInstance().initSynchronized(null);
                SynchronizedManager.getInstance().startSynchronized();
            }
        });
        GoogleSoundDownloader.getInstance().requestDownload();
    }

    //记录当前显示的Activity
    private class CurrentActivityCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Both creation and resume update curActivity, so it follows whichever activity last
            // did either.
            curActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            curActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the tracked one; destroying an older
            // activity leaves curActivity alone.
            if (curActivity == activity) {
                curActivity = null;
            }
        }
    }
}
