/*
 * Hosts web pages in a WebView, by default the bundled login page. A DataTrans named "DataTrans"
 * with tag 101 bridges them to native code. initContentView reads the "from" and "url" extras and
 * forwards an already logged-in user to MainActivity. initData then loads the passed URL or the
 * local page. Titles sent through the bridge show the title bar, and back navigation walks the
 * WebView history before leaving.
 */
package com.velrelin.remotedetetion.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tendcloud.tenddata.TCAgent;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.TalkingDataUtil;
import com.velrelin.remotedetetion.wiget.OperationActivity;

public class WebViewActivity extends OperationActivity {

    private static final String LOGIN_URL_LOCAL = "file:///android_asset/index.html";
    private WebView webView;
    private ImageView img;
    private String url;//web的url地址
    private Handler handler;
    private Intent intent;//用来获取intent传过来的值
    private ProgressBar progressBar;
    private String from;

    @Override
    protected void initContentView() {
        intent = getIntent();
        // DataTrans.logout sets "from" to "main", so the forward below is skipped after logging
        // out.
        from = intent.getStringExtra("from");
        getUrl();
        //--------------------------已登录则直接进入主页------------------------------------------------
        if (CurrentUserSPFUtil.INSTANCE.getCurrentUsername() != null && from == null) {
            //--------------------------------TalkingData数据统计-----------------------------------------
            //设置talkingdata全局数据
            TCAgent.setGlobalKV("username", CurrentUserSPFUtil.INSTANCE.getCurrentUsername());//统计成功登录用户名
            // A stored username with no "from" extra resumes the session: the login event is
            // reported again and MainActivity replaces this screen.
            TalkingDataUtil.INSTANCE.talkingLogin(this);//成功登录埋点
            //--------------------------------------------------------------------------------
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from", "");
            startActivity(intent);
            finish();
        }
        // The title bar starts hidden and appears only when a page sends a title.
        titleRela.setVisibility(View.GONE);
        setContentView(R.layout.activity_normal_webview);
    }

    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar_line);
        if (url == null) {
            // Stays hidden until loading reaches 100%, so a half-rendered login page is never
            // shown.
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 101 is handled, matching the tag given to DataTrans below.
                if (msg.what == 101) {
                    String text = msg.getData().getString("title");
                    iv_back_op.setVisibility(View.VISIBLE);
                    titleRela.setVisibility(View.VISIBLE);
                    tv_title_op.setText(text);
                }
            }
        };

        // Must follow the Handler's creation, since initWebView passes handler to DataTrans.
        initWebView();
        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(LOGIN_URL_LOCAL);
        }
    }

    /**
     * 获取首页activity传过来的url
     */
    private void getUrl() {
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for pages to call the DataTrans bridge.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {//监听webview的加载状态
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtil.logger("web", "测试" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {       //点击超链接的时候通过重写这个函数可以继续请求，而不是跳转到其他浏览器
                // Returning false keeps link navigation inside this WebView instead of another
                // app.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Undoes the INVISIBLE set in initView once a page has fully loaded.
                if (newProgress == 100) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        DataTrans dataTrans = new DataTrans(this, webView, handler, 101);
        webView.addJavascriptInterface(dataTrans, "DataTrans");//写一个类作为接口，类里面写你当前类的方法
    }


    @Override
    protected void setOnLeftClick() {
        // Steps back only within page history; on the first page this click does nothing.
        if (webView.canGoBack()) {      //表示按返回键时的操作
            webView.goBack();   //后退
            titleRela.setVisibility(View.GONE);
        }
    }




    //webview类中的处理方法
    @Override
    public void onBackPressed() {
        // Hides any page title and goes back one page; only with no history left does the Activity
        // close normally.
        if (webView.canGoBack()) {      //表示按返回键时的操作
            titleRela.setVisibility(View.GONE);
            webView.goBack();   //后退

        } else {
            super.onBackPressed();
        }


    }
}
