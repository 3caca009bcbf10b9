/*
 * Hosts an H5 page in a JavaScript-enabled WebView and turns messages from the page into changes
 * to the host MainActivity's title bar and bottom navigation. A "DataTrans" object exposed to the
 * page holds the fragment's Handler and the code 100. Message 100 shows the title bar with the
 * sent title and hides the navigation; 102 brings the navigation back. An EventBus event with id
 * 1001 steps the page back and restores the navigation. origenHight carries the WebView's height
 * from hiding the navigation to showing it, so the page grows into the freed space and later
 * shrinks back.
 */
package com.velrelin.remotedetetion.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.base.BaseFragment;
import com.velrelin.remotedetetion.bean.EventBusBean;
import com.velrelin.remotedetetion.util.AppUpdateUtil;
import com.velrelin.remotedetetion.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 承载 H5 页面的 Fragment，并根据页面消息切换底部导航的显示
 */
public class WebViewFragment extends BaseFragment implements MainActivity.WebBack {
    public WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;
    private Handler mHandler;
    private Bundle bundle;

    /**
     * WebView height recorded just before the navigation is hidden and reused as its height when
     * the navigation returns; it stays 0 until the first hide.
     */
    private int origenHight ;

    @Override
    protected View loadXml(LayoutInflater inflater) {
        // Subscribes so onEventBusMsg gets events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_normal_webview, null);
    }

    public WebView getmWebView() {
        return mWebView;
    }

    @Override
    protected void initData() {
    	// The fragment must be created with arguments, or the next line throws; a missing "url"
    	// leaves mUrl null and nothing is loaded.
    	bundle = getArguments();
    	mUrl = bundle.getString("url");
        // The no-argument Handler binds to the looper of the thread running initData, so messages
        // sent from other threads are handled there, where the activity's views may be changed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    // Code 100 carries the title to show under the bundle key "title".
                    String title = msg.getData().getString("title");
                    MainActivity activity = ((MainActivity) getActivity());
                    activity.titleRela.setVisibility(View.VISIBLE);
                    activity.tv_title_op.setText(title);
                    setBottomNavigationGone();
                } else if(msg.what == 102) {
                    setBottomNavigationVisible();
                }
            }
        };
        // Runs after mHandler exists, because DataTrans is given it.
        initWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusBean eventBusBean) {
        //处理Msg
        if (eventBusBean.getEventId() == 1001) {
            back();
            setBottomNavigationVisible();
        }
    }

    @Override
    protected void findViews(View v) {
        mWebView = (WebView) v.findViewById(R.id.webview);
        mProgressBar = (ProgressBar) v.findViewById(R.id.web_progressbar_line);
    }

    @Override
    protected void setListener() {

    }

    private void initWebView() {

        WebSettings ws = mWebView.getSettings();
        // 控制H5可以使用js
        ws.setJavaScriptEnabled(true);
        // 控制H5可以缓存
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        //控制显示全部
        ws.setUseWideViewPort(false);
        ws.setDomStorageEnabled(true);


        // Every URL is only logged and left to the WebView; returning false keeps links opening
        // inside this WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 不要控制该函数的返回值， 即 总是返回false
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.logger("web", "shouldOverrideUrlLoading不知道 url" + url);
                return false;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.logger("web", "onLoadResource架子啊" + url);
                super.onLoadResource(view, url);
            }



            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                LogUtil.logger("web", "intercept拦截");
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.logger("web", "onPageStarted url" + url);
            };
        });

        /**
         * 不设置该类， 不能使用 webview 的window.alert( WebView 子类没有打开对话框)等函数
         */
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        DataTrans dataTrans = new DataTrans(getActivity(), mWebView, mHandler, 100);
        // Page scripts reach the bridge as the global "DataTrans".
        mWebView.addJavascriptInterface(dataTrans, "DataTrans");

        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }

    }

    @Override
    public boolean getUserVisibleHint() {
        // Reloads the page on every query of the hint, before returning the stored value.
        mWebView.reload();
        LogUtil.logger("web", "isVisble: ");
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set before findViews runs, so the reload waits for a WebView.
        if (isVisibleToUser && mWebView != null) {
            mWebView.reload();
            LogUtil.logger("web", "isVisble: " + isVisibleToUser );
        }
    }

    @Override
    public boolean back() {
        boolean isWebBack = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            isWebBack = true;
        }
        return isWebBack;
    }


    private void setBottomNavigationVisible() {
        MainActivity activity = ((MainActivity) getActivity());
        activity.tv_title_op.setText("我的");
        // The red dot is only ever shown here; setBottomNavigationGone hides it.
        if(AppUpdateUtil.INSTANCE.haveNewVersion()) {
            activity.mRedDot.setVisibility(View.VISIBLE);
        }

        // Acts only when the navigation is hidden: shows it again and puts the WebView back to the
        // saved height.
        if(activity.rGroup.isShown() == false ) {
            activity.rGroup.setVisibility(View.VISIBLE);
            activity.rel_start_editor.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, origenHight);
            mWebView.setLayoutParams(params);
        }
        activity.iv_back_op.setVisibility(View.GONE);
    }

    private void setBottomNavigationGone() {
        MainActivity activity = ((MainActivity) getActivity());
        if(activity.mRedDot.isShown()) {
            activity.mRedDot.setVisibility(View.GONE);
        }


        if(activity.rGroup.isShown()) {
            // For example, a 1500 px WebView and a 150 px rGroup give a new height of 1650 px;
            // rGroup's height is read after it is set GONE but still returns 150 until the next
            // layout pass.
            origenHight = mWebView.getHeight();
            activity.rGroup.setVisibility(View.GONE);
            activity.rel_start_editor.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, origenHight+activity.rGroup.getHeight());
            mWebView.setLayoutParams(params);
        }
        activity.iv_back_op.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
