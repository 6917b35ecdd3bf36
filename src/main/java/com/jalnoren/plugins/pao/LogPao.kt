/*
 * Sends each ad log line to LogUtil.e under the tag AdLog.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.utils.LogUtil

/**
 * Description：广告日志
 * <br/>
 */
public object LogPao {
    @JvmStatic
    public fun addAdLog(log: String) {
        LogUtil.e("AdLog", log)
    }
}
