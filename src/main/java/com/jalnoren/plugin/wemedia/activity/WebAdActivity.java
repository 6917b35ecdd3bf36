/*
 * Full-screen ad page whose only view is a WebView; it logs the ad place, vertiser and url on open
 * and destroys the WebView when the activity ends.
 */
package com.jalnoren.plugin.wemedia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnoren.plugins.pao.LogPao;

/**
 * 广告网页：WebView 加载 url，标题取 position；没有 url 时直接关闭
 */
public class WebAdActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            // Returning here leaves webView null, which is why onDestroy checks it before
            // destroying.
            return;
        }
        String title = getIntent().getStringExtra("position");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
        LogPao.addAdLog("web ad " + getIntent().getStringExtra("adPlace") + " " + getIntent().getStringExtra("vertiser") + " " + url);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
