/*
 * Exposes native functions to WebView pages through @JavascriptInterface methods. Login and
 * password-change data arrive as JSON strings and are stored through CurrentUserSPFUtil. The host
 * Activity is then finished and MainActivity started; logout instead reopens the bundled login
 * page. Other calls return tokens, base URLs and version info. Title and user-centre requests
 * become Handler messages whose codes depend on the host's tag, 100 or 101.
 */
package com.velrelin.remotedetetion.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.tendcloud.tenddata.TCAgent;
import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.customview.CustomAlertDialog;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.util.AppUpdateUtil;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.TalkingDataUtil;

public class DataTrans {
    private WebView webview;
    private Context context;
    private Handler hanler;
    private WebView webView;
    private MainActivity activity;
    private int tag;

    /**
     * Several methods cast context to Activity, so it must be one; tag selects the message codes
     * sent to hanler.
     */
    DataTrans(Context context, WebView webView, Handler hanler , int tag) {
        this.context = context;
        this.webView = webView;
        this.hanler = hanler;
        this.webView = webView;
        this.tag = tag;
    }

    //修改密码
    @JavascriptInterface
    public void chagePassword(String info) {
        // Expects name and password fields; they are saved only when the user confirms the dialog.
        JSONObject obj = JSONObject.parseObject(info);
        String name = obj.getString("name");
        String password = obj.getString("password");
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle("提醒");
        builder.setMessage("密码修改成功");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CurrentUserSPFUtil.INSTANCE.saveCurrentUsername(name);
                CurrentUserSPFUtil.INSTANCE.saveCurrentPassword(password);
                // Saves the new credentials before calling RequestData.asyncLogin, then replaces
                // this screen with a fresh MainActivity.
                RequestData.asyncLogin();
                Activity acitity = (Activity) context;
                acitity.finish();
                Intent intent = new Intent(context, MainActivity.class);
                acitity.startActivity(intent);
            }
        });
        builder.show();
    }

    @JavascriptInterface
    public void login(String raw) {
        LogUtil.logger("token", "接受数据");
        String name;
        String password;
        String token;
        try {
            // A malformed payload is logged and ignored, leaving the stored session as it was.
            JSONObject obj = JSONObject.parseObject(raw);
            name = obj.getString("name");
            password = obj.getString("password");
            token = obj.getString("token");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Only a non-null name counts as success; a null password or token is passed on unchanged.
        if (name != null) {
            CurrentUserSPFUtil.INSTANCE.whenLoginSucc(name, password, token);
            Activity acitity = (Activity) context;
            acitity.finish();
            LogUtil.logger("web","login执行线程"+Thread.currentThread().getName());
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            //--------------------------------TalkingData数据统计-----------------------------------------
            //设置talkingdata全局数据
            TCAgent.setGlobalKV("username", CurrentUserSPFUtil.INSTANCE.getCurrentUsername());//统计成功登录用户名
            TalkingDataUtil.INSTANCE.talkingLogin(context);//成功登录埋点
        }
        //--------------------------------------------------------------------------------
    }

    //退出登录
    @JavascriptInterface
    public void logout() {
        CurrentUserSPFUtil.INSTANCE.whenLogout();
        Activity acitity = (Activity) context;
        acitity.finish();
        Intent intent = new Intent(context, WebViewActivity.class);
        // A non-null "from" stops WebViewActivity from forwarding straight to MainActivity, which
        // it does when a username is stored and no "from" is given.
        intent.putExtra("from", "main");
        intent.putExtra("url", "file:///android_asset/index.html");
        context.startActivity(intent);
    }

    //获取token
    @JavascriptInterface
    public String getToken() {
        String token = CurrentUserSPFUtil.INSTANCE.getAppToken();
        LogUtil.logger("token", "本地token");
        return token;
    }

    //获取baseurl
    @JavascriptInterface
    public String getBaseUrl() {
        return CurrentUserSPFUtil.INSTANCE.getBaseUrl();
    }

    //检查更新
    @JavascriptInterface
    public void checkUpdate() {
        AppUpdateUtil.INSTANCE.checkVersion(context);
    }

    //获取tokenurl
    @JavascriptInterface
    public String getTokenUrl() {
        return CurrentUserSPFUtil.INSTANCE.getAppTokenBaseUrl();
    }


    //返回逻辑
    @JavascriptInterface
    public void setBack() {
        Activity acitity = (Activity) context;
        if (acitity != null) {
            acitity.finish();
        }
    }

    //通知页面显示标题
    @JavascriptInterface
    public void hideBottomNavigation(String title) {
        LogUtil.logger("web","hidebottomNavigation测试");
        // Tag 100 sends message 100 and tag 101 sends message 101; any other tag or a null Handler
        // drops the title. WebViewActivity handles only 101.
        if (hanler != null) {
            if(tag == 100) {
                createMessage(title, 100);
            } else if(tag == 101) {
                createMessage(title,101);
            }
        }
    }
     private void createMessage( String title , int what) {
        // obtainMessage targets hanler, so the Bundle with key "title" reaches its handleMessage.
        Message msg = hanler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        msg.setData(bundle);
        msg.what = what;
        hanler.sendMessage(msg);
    }

    /**
     * 返回当前版本号和是否有新版本
     * @return JSON：{"version":"1.2.3","change":true}
     */
    @JavascriptInterface
    public String getVersion() {
        String version = BaseApplication.getInstance().getCurrentVersion();
        boolean change = AppUpdateUtil.INSTANCE.haveNewVersion();
        // Built by concatenation: version "2.0.1" with no update gives
        // {"version":"2.0.1","change":false}.
        return "{\"version\":\""+version+"\",\"change\":"+change+"}";
    }

    //前往个人中心
    @JavascriptInterface
    public void enterUserCenter() {
        if (hanler != null) {
            if( tag == 100) {
                // Only a host created with tag 100 can open the user centre, by sending empty
                // message 102.
                hanler.sendEmptyMessage(102);
            }
        }
    }
}
