/*
 * Carries one download's source URL and target path, both fixed at construction, plus a mutable
 * progress value that starts at 0 and is passed through DownloadListener callbacks.
 */
package com.jalnoren.bean;

/**
 * 下载信息
 */
public class BaseDownloadInfo {
    private String url;
    private String filePath;
    private int progress;

    public BaseDownloadInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
