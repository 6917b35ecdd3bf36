/*
 * Decides whether the current UI language needs voice files that the APK lacks, asks a Retrofit
 * endpoint for a zip, downloads it, and unpacks it under a versioned folder in the app's files
 * directory. The steps run in a fixed order: getVoiceDir, then requestDownload, then downloadSound
 * with its download listener, then an unzip thread. getVoiceDir also serves callers as the lookup
 * for an unpacked folder, and an empty result means the APK's own sounds are used. The public
 * flags downloading and gameEntered are shared state: the former blocks a second download, the
 * latter only picks which timing event the unzip thread ends.
 */
package com.jalnoren.plugin.googledownloadsound;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.googledownloadsound.api.GoogleDownloadSoundResponseBean;
import com.jalnoren.plugin.googledownloadsound.api.GoogleSoundApi;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe:独立的多语言方案-下载器
 */
public class GoogleSoundDownloader {

    /**
     * Both the singleton and soundDir are set while the class loads, and soundDir calls App.get(),
     * so App must be ready before this class is first touched.
     */
    private static GoogleSoundDownloader instance = new GoogleSoundDownloader();
    //声音资源根目录
    private static final String soundDir = App.get().getFilesDir().getPath() + "/googlesound/";
    //是否已进入游戏
    public boolean gameEntered = false;
    //是否正在下载
    public boolean downloading = false;
    //下载地址
    public String downloadUrl = "";


    private GoogleSoundDownloader() {
    }

    public static GoogleSoundDownloader getInstance() {
        return instance;
    }

    /**
     * Returns an empty string when the APK's own sounds serve the language, or when no unpacked
     * files exist yet. Otherwise it returns the folder for the current audio version and language.
     * Any exception also yields an empty string.
     */
    public String getVoiceDir() {
        try {
            String language = UIUtil.getLanguage();
            //如果是国内渠道的国际服，只要语言是中文，就走apk的声音资源
            if (ApkUtil.isDomesticChannelInternationalApp()) {
                if ("zh".equals(language)) {
                    return "";
                }
            } else {
                //其他情况下英文走apk的声音资源
                if ("en".equals(language)) {
                    return "";
                }
            }
            // With audio version 1000 and language "fr", this is soundDir + "1000/fr".
            String path = soundDir + getAudioVersion() + "/" + language;
            File newDir = new File(path);
            // A folder counts only when it holds at least one entry, so an empty folder left by an
            // earlier call still reads as not downloaded.
            if (newDir.exists() && newDir.listFiles().length > 0) {
                return path;
            } else {
                // The lookup has a side effect: a missing folder is created here and "" is
                // returned, so the next call still sees it as empty.
                newDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取多语言资源版本号
     */
    private int getAudioVersion() {
        // Read from the manifest meta-data; with no "audio_version" key the version is 1000, and
        // that number names the folder under soundDir.
        return App.getMetaData().getInt("audio_version", 1000);
    }

    /**
     * 请求接口，获取下载地址
     */
    public void requestDownload() {

        // For these four channels, Chinese never downloads, and a language with no res/i18n folder
        // in the assets is skipped. If listing the assets throws, the checks go on below.
        if (App.get().channel.equals("A004") ||
                App.get().channel.equals("A022") ||
                App.get().channel.equals("A023") ||
                App.get().channel.equals("A016")) {
            //这些渠道中文不走下载资源
            if ("zh".equals(UIUtil.getLanguage())) {
                return;
            }
            try {
                //apk中没有当前语言的资源目录则不下载
                String[] enList = App.get().getAssets().list("res/i18n/" + UIUtil.getLanguage());
                // An empty listing means the APK has no resources for this language at all, so
                // there is nothing here to fill in.
                if (enList.length == 0) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ApkUtil.isInternationalApp()) {
            //国际版英文不下载
            if ("en".equals(UIUtil.getLanguage())) {
                return;
            }
        }

        if (!NetUtil.isNetActive()) {
            return;
        }

        // A non-empty result means this version and language are already unpacked, so no request
        // is made; nor while a download is still running.
        if (downloading || !TextUtils.isEmpty(getVoiceDir())) {
            return;
        }

        //如果apk中缺失当前语言的音效，才去下载
        try {
            AssetManager am = App.get().getAssets();

            // For u3d builds only the two listed packages take part. Any other package returns
            // before a request is made.
            if (App.get().u3d) {
                //u3d只有这两个项目需要下载
                if (!App.get().getPackageName().equals("com.sinyee.jalnoren.factory") &&
                        !App.get().getPackageName().equals("com.sinyee.jalnoren.automobilecity.train")) {
                    return;
                }
                String voiceStr = "app/assetBundle/Android/audio_master/automobilecity/$voice";
                String[] voiceList = am.list(voiceStr);
                if (voiceList.length > 0) {
                    for (String itemVoice : voiceList) {
                        // Bundle names are matched on the text before the first underscore.
                        // "fr_voice" with language "fr" gives "fr", which matches, so the APK
                        // already has this language and no download starts.
                        String[] strL = itemVoice.split("_");
                        if (strL.length > 0 && strL[0].equals(UIUtil.getLanguage().toLowerCase())) {
                            return;
                        }
                    }
                }

                String icVoiceStr = "app/assetBundle/Android/audio_master/icecream/$voice";
                String[] icVoiceList = am.list(icVoiceStr);
                if (icVoiceList.length > 0) {
                    for (String itemVoice : icVoiceList) {
                        String[] strL = itemVoice.split("_");
                        if (strL.length > 0 && strL[0].equals(UIUtil.getLanguage().toLowerCase())) {
                            return;
                        }
                    }
                }
            } else {
                //判断音效资源目录
                String effectVideoStr = "res/i18n/" + UIUtil.getLanguage() + "/snd/effect";

                //当前语言含有音效，则不下载
                String[] effectVideoList = am.list(effectVideoStr);
                // In the non-u3d layout, any entry under snd/effect for the language counts as the
                // language being present.
                if (effectVideoList.length > 0) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request carries the same audio version that names the target folder, so the server
        // can answer with the zip for that version.
        Call<GoogleDownloadSoundResponseBean> soundCall = GoogleSoundApi.getInstance().getDownloadUrl(GoogleSoundApi.getRequestUrl(), getAudioVersion());
        soundCall.enqueue(new Callback<GoogleDownloadSoundResponseBean>() {

            @Override
            public void onResponse(Call<GoogleDownloadSoundResponseBean> call, Response<GoogleDownloadSoundResponseBean> response) {
                LogPao.addAdLog("语音----请求接口成功");
                //状态为1时去下载
                if (null == response) {
                    return;
                }
                GoogleDownloadSoundResponseBean body = response.body();

                if (null == body) {
                    return;
                }

                // Only the status string "1" goes on to a download. Any other value, a null
                // response or a null body ends the request quietly.
                if (!body.getStatus().equals("1")) {
                    return;
                }

                //下载地址
                final GoogleDownloadSoundResponseBean.DownloadUrlBean downloadUrlBean = body.getData();

                // The URL must be non-empty after trimming. The field keeps the trimmed value,
                // while the download below builds on the value the server sent.
                if (null != downloadUrlBean && !TextUtils.isEmpty(downloadUrlBean.getDownloadUrl().trim())) {
                    downloadUrl = downloadUrlBean.getDownloadUrl().trim();
                    //执行多语言资源的下载
                    ThreadManager.getInstance().run(new Runnable() {
                        @Override
                        public void run() {
                            // The relative path from the server is put after the resource base
                            // URL. Folder cleanup and the download start run on the ThreadManager
                            // thread, not in the Retrofit callback.
                            downloadSound(UrlUtil.getUrl4ResourceUrl() + downloadUrlBean.getDownloadUrl());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<GoogleDownloadSoundResponseBean> call, Throwable t) {
                LogPao.addAdLog("语音----请求接口失败");
            }
        });

    }

    /**
     * 进行下载
     */
    private void downloadSound(final String url) {
        // 清理文件夹
        File file = new File(soundDir);
        // Every entry in soundDir whose name is not the current version is removed. With version
        // 1000, a folder "999" is deleted and "1000" is kept.
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (!f.getName().equals("" + getAudioVersion())) {
                    BBFileUtil.removeDirectory(f.getPath());
                }

            }
        } else {
            file.mkdirs();
        }

        // The MD5 of the full URL names the zip file. The unzip thread later opens soundDir + md5
        // + ".zip", so this path and the download path must agree.
        final String md5 = MD5.MD5Encode(url);
        //开始进行下载
        downloading = true;
        // The downloading flag is set before the call starts, which blocks requestDownload until
        // onFailed or the unzip thread clears it.
        DownloadManagerPao.startSimpleDownload(url, DownloadManagerPao.getFilePath(url, ".zip", md5, soundDir), false,
                new DownloadListener() {
                    @Override
                    public void onStart(BaseDownloadInfo downloadInfo) {
                        LogPao.addAdLog("语音----开始下载");

                        AiolosAnalytics.get().recordEvent("2cf1721c-3f28-4f2c-9a78-9209a74d29a6",
                                getNetworkType(), "开始下载");

                        AiolosAnalytics.get().startEvent("5efcbdfb-6c79-4541-907a-7b86d9f3536a", getNetworkType());
                    }

                    @Override
                    public void onDownloading(BaseDownloadInfo downloadInfo) {
                    }

                    @Override
                    public void onCompleted(BaseDownloadInfo downloadInfo) {
                        LogPao.addAdLog("语音----下载成功");
                        AiolosAnalytics.get().recordEvent("2cf1721c-3f28-4f2c-9a78-9209a74d29a6",
                                getNetworkType(), "下载成功");
                        AiolosAnalytics.get().endEvent("5efcbdfb-6c79-4541-907a-7b86d9f3536a");

                        // Unpacking runs on its own thread, so the listener callback returns
                        // without waiting for a large zip to be written out.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AiolosAnalytics.get().recordEvent("ad890f8a-d3b3-4ed2-a2d3-1aec1335ec98",
                                        "开始解压");
                                AiolosAnalytics.get().startEvent("c6df8083-3ca9-4773-b0f7-954ce9efb0d8");
                                AiolosAnalytics.get().startEvent("5383df4e-6190-41f8-938f-831f36764a0b");

                                // The zip is unpacked into the version folder, so its entries are
                                // expected to begin with the language folder that getVoiceDir
                                // later looks for.
                                String unZipPath = soundDir + md5 + ".zip";
                                String targetFilePath = soundDir + getAudioVersion();
                                try {
                                    // Every entry is checked before anything is extracted. If one
                                    // entry would land outside the version folder, nothing is
                                    // unzipped, the failure event is recorded, and the zip is left
                                    // in place. A failure midway removes the language folder, so a
                                    // partly unpacked folder never counts as downloaded.
                                    checkZipEntries(unZipPath, targetFilePath);
                                    ZipUtil.unzip(unZipPath, targetFilePath);

                                    AiolosAnalytics.get().recordEvent("ad890f8a-d3b3-4ed2-a2d3-1aec1335ec98",
                                            "解压成功");

                                    //清理下载包
                                    BBFileUtil.deleteFile(unZipPath);

                                    // The files are on disk either way. This flag only decides
                                    // which of the two timing events ends, depending on whether
                                    // the game had started before unpacking finished.
                                    if (gameEntered) {
                                        AiolosAnalytics.get().endEvent("5383df4e-6190-41f8-938f-831f36764a0b");
                                        LogPao.addAdLog("语音----进游戏，来不及应用语音");
                                    } else {
                                        AiolosAnalytics.get().endEvent("c6df8083-3ca9-4773-b0f7-954ce9efb0d8");
                                        LogPao.addAdLog("语音----进游戏，应用语音成功");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    BBFileUtil.removeDirectory(targetFilePath + "/" + UIUtil.getLanguage());

                                    AiolosAnalytics.get().recordEvent("ad890f8a-d3b3-4ed2-a2d3-1aec1335ec98",
                                            "解压失败");
                                }
                                // The flag is cleared after success or failure alike, so a later
                                // requestDownload can try again when no language folder was left.
                                downloading = false;

                            }
                        }).start();
                    }

                    @Override
                    public void onFailed(BaseDownloadInfo downloadInfo, int errorCode, String errorMsg) {

                        LogPao.addAdLog("语音----下载失败");
                        // After a failed download the flag is cleared at once. No cleanup happens
                        // here, because nothing has been unpacked.
                        downloading = false;

                        AiolosAnalytics.get().recordEvent("2cf1721c-3f28-4f2c-9a78-9209a74d29a6",
                                getNetworkType(), "下载失败");

                        AiolosAnalytics.get().endEvent("5efcbdfb-6c79-4541-907a-7b86d9f3536a");
                    }

                    @Override
                    public void onPause(BaseDownloadInfo downloadInfo) {
                    }
                });
    }


    /**
     * 检查压缩包内的条目都位于解压目录之内
     */
    private static void checkZipEntries(String zipPath, String targetPath) throws IOException {
        // The trailing separator stops a sibling folder from passing the test. With base
        // "/files/googlesound/1000/", a path like "/files/googlesound/10001/x/" fails the
        // startsWith check.
        String base = new File(targetPath).getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Canonical paths resolve "..". An entry "../x" under ".../1000" becomes
                // ".../googlesound/x/", which lies outside the base, so an IOException is thrown.
                String path = new File(targetPath, name).getCanonicalPath() + File.separator;
                if (!path.startsWith(base)) {
                    throw new IOException("Invalid zip entry: " + name);
                }
            }
        } finally {
            // The zip is closed in a finally block, so it is also closed when an entry is
            // rejected, before the exception reaches the unzip thread.
            zipFile.close();
        }
    }

    /**
     * 获取网络类型
     */
    private String getNetworkType() {
        // Any connection that NetUtil reports as mobile data is labelled "4g", and every other
        // case is labelled "wifi". This includes cases where the network is neither.
        if (NetUtil.isUseTraffic()) {
            return "4g";
        } else {
            return "wifi";
        }
    }
}
