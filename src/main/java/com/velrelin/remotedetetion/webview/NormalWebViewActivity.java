/*
 * Shows a single web page in a WebView, with the title bar text and the URL taken from the
 * launching Intent. The title and url fields must be read in getSavedInstanceData before
 * initContentView sets the title and before initData loads the page into the WebView found by
 * initView. Back navigation, from the title bar's left button or the system back key, first walks
 * the page history and closes the screen only when the history is empty.
 */
package com.velrelin.remotedetetion.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.wiget.OperationActivity;

/**
 * 普通网页(公告、培训教程详情)
 * 传入 "title"：标题栏文字，"url"：网页地址
 */
public class NormalWebViewActivity extends OperationActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String title;
    private String url;

    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {
        // A missing extra leaves its field null; with a null url, initData loads nothing.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_normal_webview);
        setTitle(title);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar_line);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled. LOAD_DEFAULT serves cached responses while they
        // are valid and otherwise fetches from the network.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接在本页面中打开
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar hides once progress reaches 100 and shows again when the next page
                    // starts loading.
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }
        });
        if (url != null) {
            LogUtil.logger("web", "NormalWebView url " + url);
            webView.loadUrl(url);
        }
    }

    /**
     * 网页能后退时先后退，否则关闭页面
     */
    @Override
    protected void setOnLeftClick() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as setOnLeftClick.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
