/*
 * A screenless temporary activity: onCreate sends its whole task to the background, sets
 * AppContext.noDisplayStarted and adds AppContext.packageName to AppListStore, and onResume
 * finishes it, so it closes the first time it reaches the foreground.
 */
package com.jalnoren.sharedspace.versionadapter;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.sharedspace.utils.AppListStore;
import com.jalnoren.sharedspace.utils.DebugLogger;
import com.jalnoren.sharedspace.base.AppContext;

/**
 * 描述：无界面的临时activity，启动后转入后台并在onResume时结束
 */
public class NoDisplayActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            moveTaskToBack(true);
            AppContext.noDisplayStarted = true;
            DebugLogger.log("====NoDisplayActivity===","包名为："+AppContext.packageName);
            AppListStore.add(AppContext.packageName);
            DebugLogger.log("====NoDisplayActivity===","===拉起临时activity====="+AppContext.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        finish();
    }
}
