package com.jalnoren.plugin.wemedia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnoren.plugin.wemedia.R;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.ToastUtil;

/**
 * 广告网页：WebView 加载 url，标题取 position；没有 url 时直接关闭，没网时提示并关闭
 */
public class WebAdActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastShort(getString(R.string.bb_network_error));
            finish();
            return;
        }
        String title = getIntent().getStringExtra("position");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
        LogPao.addAdLog("web ad " + getIntent().getStringExtra("adPlace") + " " + getIntent().getStringExtra("vertiser") + " " + url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
