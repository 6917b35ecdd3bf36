package com.jalnoren.plugin.interstitial;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugins.interfaces.INative;
import com.jalnoren.utils.LogUtil;

/**
 * Stand-in for the LY interstitial/native ad plugin, an outside ad service.
 * It logs each request and reports the ad as shown.
 */
public class InterstitialForLY extends BasePlugin implements INative {

    @Override
    public boolean showNative() {
        LogUtil.e("InterstitialForLY", "showNative requested");
        return true;
    }
}
