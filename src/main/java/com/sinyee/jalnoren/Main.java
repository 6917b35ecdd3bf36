/*
 * Launcher activity that records itself as App.mainActivity, inflates the main layout and passes
 * its lifecycle to the MagicView plugin: initMagicView once on create, then the resume and pause
 * callbacks.
 */
package com.sinyee.jalnoren;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.app.App;
import com.jalnoren.app.R;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugins.pao.BasePao;

/**
 * 主界面：显示神奇视图
 */
public class Main extends Activity {

    private PluginMagicView magicView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set first so that UIUtil.startActivityForResult can launch through this
        // activity.
        App.get().mainActivity = this;
        setContentView(R.layout.main);
        // The plugin registered as "MagicView" must be a PluginMagicView, otherwise the cast or
        // the call below makes onCreate throw.
        magicView = (PluginMagicView) BasePao.getPlugin("MagicView");
        magicView.initMagicView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        magicView.onMainResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        magicView.onMainPause();
    }
}
