/*
 * Response body for GoogleSoundApi.getDownloadUrl; status and downloadUrl start as empty strings,
 * while data has no default.
 */
package com.jalnoren.plugin.googledownloadsound.api;

/**
 * Describe:多语言声音资源下载地址的返回
 */
public class GoogleDownloadSoundResponseBean {

    //"1"表示有该语言的资源
    private String status = "";
    private DownloadUrlBean data;

    public String getStatus() {
        return status;
    }

    public DownloadUrlBean getData() {
        return data;
    }

    public static class DownloadUrlBean {
        //相对资源地址的路径
        private String downloadUrl = "";

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
