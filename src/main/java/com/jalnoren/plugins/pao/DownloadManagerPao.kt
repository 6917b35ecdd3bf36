/*
 * Download helpers: one builds target paths and the other streams one url to a file, reporting
 * start, progress, completion or failure to a DownloadListener.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.bean.BaseDownloadInfo
import com.jalnoren.listeners.DownloadListener
import com.jalnoren.managers.ThreadManager
import com.jalnoren.utils.downloadutils.HttpClient
import okhttp3.Request
import java.io.File

/**
 * Description：下载管理
 * <br/>
 */
public object DownloadManagerPao {

    /**
     * 下载文件的保存路径：目录 + 文件名 + 后缀
     */
    @JvmStatic
    public fun getFilePath(url: String, postfix: String, name: String, dir: String): String {
        // Plain concatenation, so dir must end with a separator: dir "/a/", name "x" and postfix
        // ".apk" give "/a/x.apk".
        return dir + name + postfix
    }

    /**
     * 在工作线程下载 url 到 filePath，回调也在该线程
     */
    @JvmStatic
    public fun startSimpleDownload(url: String, filePath: String, isWifiOnly: Boolean, listener: DownloadListener) {
        val info = BaseDownloadInfo(url, filePath)
        ThreadManager.getInstance().run {
            listener.onStart(info)
            try {
                HttpClient.get().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        // Non-2xx answers report the HTTP code and message without creating the
                        // file.
                        listener.onFailed(info, response.code, response.message)
                        return@run
                    }
                    val body = response.body!!
                    val total = body.contentLength()
                    val file = File(filePath)
                    file.parentFile?.mkdirs()
                    // Data goes to a .tmp file first and is renamed only when complete, so the
                    // target path never holds a partial download.
                    val temp = File("$filePath.tmp")
                    body.byteStream().use { input ->
                        temp.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            while (true) {
                                val len = input.read(buffer)
                                if (len < 0) break
                                output.write(buffer, 0, len)
                                done += len
                                // Percent of the known length: 4096 of 16384 bytes gives 25; with
                                // unknown length (-1), progress stays unchanged until it is set to
                                // 100.
                                if (total > 0) info.progress = (done * 100 / total).toInt()
                                // Called once per read chunk of up to 8192 bytes.
                                listener.onDownloading(info)
                            }
                        }
                    }
                    if (!temp.renameTo(file)) {
                        listener.onFailed(info, -1, "rename failed")
                        return@run
                    }
                    info.progress = 100
                    listener.onCompleted(info)
                }
            } catch (e: Exception) {
                // Any exception, including network errors, reports code -1 with its message.
                listener.onFailed(info, -1, e.message)
            }
        }
    }
}
