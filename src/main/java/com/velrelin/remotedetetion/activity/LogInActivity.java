/*
 * Hosts a login screen built around a WebView. initContentView sets the layout and initView looks
 * the WebView up into mWebView. Nothing in this class loads a page or configures the view, and the
 * other BaseActivity hooks are empty.
 */
package com.velrelin.remotedetetion.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseActivity;

public class LogInActivity extends BaseActivity {

    private WebView mWebView;
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_login_layout);
    }

    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.webview_login_activity);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }
}
