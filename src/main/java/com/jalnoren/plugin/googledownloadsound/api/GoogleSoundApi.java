/*
 * Requests the download location of the sound pack for a resource version in the device language.
 * getRequestUrl appends the endpoint to the api_url meta-data value. getDownloadUrl posts the
 * version and UIUtil.getLanguage() as form fields to the URL it is given. The Call comes back
 * unexecuted, so the caller decides how to run it.
 */
package com.jalnoren.plugin.googledownloadsound.api;

import com.jalnoren.app.App;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.downloadutils.HttpClient;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Describe:多语言声音资源接口
 */
public class GoogleSoundApi {

    private static GoogleSoundApi instance;

    /**
     * Built when the singleton is constructed, so HttpClient.retrofit() must be usable by the
     * first getInstance call.
     */
    private final Service service = HttpClient.retrofit().create(Service.class);

    interface Service {
        @FormUrlEncoded
        @POST
        Call<GoogleDownloadSoundResponseBean> getDownloadUrl(@Url String url, @Field("audioVersion") int audioVersion,
                                                             @Field("language") String language);
    }

    private GoogleSoundApi() {
    }

    public static synchronized GoogleSoundApi getInstance() {
        if (instance == null) {
            instance = new GoogleSoundApi();
        }
        return instance;
    }

    /**
     * 获取下载地址的接口地址
     */
    public static String getRequestUrl() {
        return App.getMetaData().getString("api_url") + "sound/getDownloadUrl";
    }

    /**
     * 请求该资源版本、当前设备语言的下载地址
     */
    public Call<GoogleDownloadSoundResponseBean> getDownloadUrl(String url, int audioVersion) {
        return service.getDownloadUrl(url, audioVersion, UIUtil.getLanguage());
    }
}
