/*
 * Callbacks for one download's lifecycle, each receiving the BaseDownloadInfo being downloaded; a
 * failure also reports an error code and message.
 */
package com.jalnoren.listeners;

import com.jalnoren.bean.BaseDownloadInfo;

/**
 * 下载回调
 */
public interface DownloadListener {
    void onStart(BaseDownloadInfo downloadInfo);

    void onDownloading(BaseDownloadInfo downloadInfo);

    void onCompleted(BaseDownloadInfo downloadInfo);

    void onFailed(BaseDownloadInfo downloadInfo, int errorCode, String errorMsg);

    void onPause(BaseDownloadInfo downloadInfo);
}
