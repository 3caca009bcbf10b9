/*
 * Hosts the app's main screen: a bottom radio-button tab bar whose tabs swap four fragments in one
 * container, plus push, location and service setup. Switching works by driving a
 * FragmentPagerAdapter by hand: instantiateItem shows the chosen fragment and hides all others,
 * and finishUpdate commits the adapter's pending transaction. Push payloads arrive two ways and
 * both go through handlePuchData: a permission-guarded broadcast while the activity is alive, or a
 * stored PushData checked once after the views exist. Results from the edit and returned-order
 * screens decide which tab is checked and how the pending list refreshes. initContentView
 * registers the EventBus subscriber, broadcast receiver and bound service, and onDestroy releases
 * all three.
 */
package com.velrelin.remotedetetion.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.EventBusBean;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.bean.PushData;
import com.velrelin.remotedetetion.fragment.CustomerServiceFragment;
import com.velrelin.remotedetetion.fragment.PendingSubmitFragment;
import com.velrelin.remotedetetion.fragment.SubmittedFragment;
import com.velrelin.remotedetetion.fragment.UserCenterFragment;
import com.velrelin.remotedetetion.service.BindToContext;
import com.velrelin.remotedetetion.util.AppUpdateUtil;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.Global;
import com.velrelin.remotedetetion.util.LoctionHelper;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.NetStatusUtils;
import com.velrelin.remotedetetion.webview.WebViewActivity;
import com.velrelin.remotedetetion.wiget.OperationActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends OperationActivity {
    /**
     * What value for the handler message that carries [alias, tags] to the JPush registration; the
     * retry in mAliasCallback reuses it.
     */
    private static final int MSG_SET_ALIAS_AND_TAGS = 1001;

    public static final String MESSAGE_RECEIVED_ACTION = "com.velrelin.remotedetetion.jpush.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "jpush_title";
    public static final String KEY_MESSAGE = "jpush_message";
    public static final String KEY_EXTRAS = "jpush_extras";

    /**
     * Request codes that onActivityResult uses to tell which child screen returned: 1 for the
     * evaluation editor, 2 for the returned-order screen.
     */
    public static final int REQUESTCODETOEDIT = 1;//回调
    public static final int REQUESTCODBACK = 2;//回调去填写退回原因

    private MainFragmentAdapter fragmentPagerAdapter; //Fragment的适配器
    private ArrayList<Fragment> fragmentList;//Fragment的数据源
    private FrameLayout mContainer;
    public RadioButton rb_pendingSubmit; //待提交
    public RadioButton rb_submitted;//已提交
    public RadioButton rb_customerService;//客服
    public RadioButton rb_my;//我的
    private SubmittedFragment submittedFragment;
    private UserCenterFragment userCenterragment;
    private CustomerServiceFragment customerServiceFragment;
    private PendingSubmitFragment pendingSubmitFragment;
    private LoctionHelper mLoctionHelper;

    public View mRedDot;

    private WebBack webBack;

    public RadioGroup rGroup;
    public RelativeLayout rel_start_editor; //开始编辑

    private WebView mWebView;
    //服务绑定
    BindToContext mBinder;
    private Handler mHandelr;

    /**
     * Setup order: location and layout first, then the splash flag, then the service is started
     * and bound, then push alias registration, the broadcast receiver and EventBus. The last three
     * are undone in onDestroy.
     */
    @Override
    protected void initContentView() {
        mLoctionHelper = new LoctionHelper();
        mLoctionHelper.startLocalize();
        LogUtil.logger("web", "mainAct当前线程：" + Thread.currentThread().getName());
        setContentView(R.layout.activity_main);
        BaseApplication.bSplashScreenDisplayed = true;
        mBinder = new BindToContext(this);
        mBinder.startService();
        mBinder.bind();
        pushWork();
        initMainActReceiver();
        EventBus.getDefault().register(this);
    }

    /**
     * Handles a push that was stored before this activity could receive broadcasts. Only the
     * "TYPE_JPUSH" type is processed, and it is cleared afterwards so the same push is not
     * replayed next time.
     */
    private void checkLocalPush(){
       PushData pushData =  PushData.getPushDataInstance();
        if(pushData != null){
            if(("TYPE_JPUSH").equals(pushData.getType())){
                handlePuchData(String.valueOf(pushData.getData()));
                PushData.getPushDataInstance().clear();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the flag set in initContentView, so it is true only while this activity exists.
        BaseApplication.bSplashScreenDisplayed = false;
        EventBus.getDefault().unregister(this);
        mBinder.unBind();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void getSavedInstanceData(Bundle bundle) {
    }

    @Override
    protected void initView() {
        // The back arrow is hidden because this screen is the root of the app.
        iv_back_op.setVisibility(View.INVISIBLE);
        mContainer = (FrameLayout) findViewById(R.id.framelayout_frag);
        rel_start_editor = (RelativeLayout) findViewById(R.id.rel_start_editor);
        rGroup = (RadioGroup) findViewById(R.id.rg_tab_main);
        rb_pendingSubmit = (RadioButton) findViewById(R.id.rb_pendingSubmit);
        rb_submitted = (RadioButton) findViewById(R.id.rb_submitted);
        rb_customerService = (RadioButton) findViewById(R.id.rb_customerService);
        rb_my = (RadioButton) findViewById(R.id.rb_my);
        mRedDot = findViewById(R.id.main_red_dot);
        initFragment();
        // Posting runs the pending-push check in a later main-thread message, after the current
        // setup call has returned, so tab buttons and fragments already exist when handlePuchData
        // checks a tab.
        rb_submitted.post(new Runnable() {
            @Override
            public void run() {
                checkLocalPush();
            }
        });

    }

    @Override
    protected void initData() {
        // The red dot reflects whether AppUpdateUtil already knows of a newer version;
        // checkVersionFirstIn then runs its own first-launch check.
        if (AppUpdateUtil.INSTANCE.haveNewVersion()) {
            mRedDot.setVisibility(View.VISIBLE);
        } else {
            mRedDot.setVisibility(View.GONE);
        }
        AppUpdateUtil.INSTANCE.checkVersionFirstIn(this);
    }

    @Override
    protected void setListener() {
        // Tab positions 0, 1 and 3 match the order of fragmentList. The customer-service tab has
        // no case here, so checking it leaves the current fragment showing.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pendingSubmit:
                        setFragmentInstance(0);
                        setTitle("待提交");
                        break;
                    case R.id.rb_submitted:
                        setFragmentInstance(1);
                        setTitle("已提交");
                        break;
                    case R.id.rb_my:
                        setFragmentInstance(3);
                        setTitle("我的");
                        break;
                    default:
                        break;
                }
                // finishUpdate commits the transaction that FragmentPagerAdapter opened in
                // instantiateItem. Without it, a newly added fragment would not be attached.
                fragmentPagerAdapter.finishUpdate(mContainer);
            }
        });
        // Returning true consumes every touch, so this radio button never becomes checked by a tap
        // and the previous tab stays selected. Only the release (ACTION_UP) opens the chat page in
        // WebViewActivity.
        rb_customerService.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url","http://support.example/mobile/talk.html");
                        intent.putExtra("from","chat");
                        startActivity(intent);
                        break;

                    default:
                        break;
                }

                return true;
            }
        });

        // Checking the first tab after the listener is attached fires it, which shows fragment 0
        // and sets its title on start.
        rb_pendingSubmit.setChecked(true);
        rel_start_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor for a result. onActivityResult reads its result code under
                // REQUESTCODETOEDIT.
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, EditEvaluationActivity.class);
                intent.putExtra("order_flag",1);
                startActivityForResult(intent, REQUESTCODETOEDIT);
            }
        });
    }

    /**
     * The adapter's instantiateItem shows this position's fragment and hides every other one.
     * setPrimaryItem then marks it as the current item.
     */
    private void setFragmentInstance(int position) {
        Fragment usingFragment = fragmentPagerAdapter.instantiateItem(
                mContainer, position);
        fragmentPagerAdapter.setPrimaryItem(mContainer, position, usingFragment);
    }

    /**
     * Nothing is written to outState and super is not called, so the fragment manager's state is
     * not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // The order in fragmentList sets the tab positions used by the listener and the adapter: 0
        // pending, 1 submitted, 2 customer service, 3 user center. The submitted and user-center
        // fragments get asset page URLs through their arguments.
        pendingSubmitFragment = new PendingSubmitFragment(); //待提交列表
        submittedFragment = new SubmittedFragment(); //已提交列表
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/index.html#/list");
        submittedFragment.setArguments(bundle);
        userCenterragment = new UserCenterFragment(); //用户中心
        Bundle bundleUser = new Bundle();
        bundleUser.putString("url", "file:///android_asset/index.html#/center");
        userCenterragment.setArguments(bundleUser);
        customerServiceFragment = new CustomerServiceFragment(); //客服
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(pendingSubmitFragment);
        fragmentList.add(submittedFragment);
        fragmentList.add(customerServiceFragment);
        fragmentList.add(userCenterragment);
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(pendingSubmitFragment);
        fragmentList.add(submittedFragment);
        fragmentList.add(customerServiceFragment);
        fragmentList.add(userCenterragment);
        // The adapter reads fragmentList directly, so the list must be filled before any position
        // is instantiated.
        fragmentPagerAdapter = new MainFragmentAdapter(getSupportFragmentManager());
    }

    /**
     * For edits, a save-local result only reloads drafts, while a submit result reloads and
     * uploads. A result from the returned-order screen triggers updateUploadAndBack. In every case
     * the pending tab is checked first, so that list is visible.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUESTCODETOEDIT == requestCode) {
            if (resultCode == EditEvaluationActivity.RESULTCODE_SERVICE) {//返还数据到客服界面
                rb_customerService.setChecked(true);
            } else if (resultCode == EditEvaluationActivity.RESULTCODE_SAVE_LOCAL) {//返回更新草稿箱列表
                rb_pendingSubmit.setChecked(true);
                pendingSubmitFragment.onlyUpdateDraft();
            } else if (resultCode == EditEvaluationActivity.RESULTCODE_SUBMIT) {//返回更新草稿箱列表,并上传数据
                rb_pendingSubmit.setChecked(true);
                pendingSubmitFragment.updateDraftAndUpLoad();
            }
        } else if (REQUESTCODBACK == requestCode) {//返回退回的详细数据
            if (resultCode == ReturnedActivity.RESULTCODE_BACK_SUBMIT) {
                rb_pendingSubmit.setChecked(true);
                pendingSubmitFragment.updateUploadAndBack();
            }
        }

    }

    /**
     * Lets a page-style screen intercept Back; back() returns true when it handled the press
     * itself.
     */
    public interface WebBack {
        boolean back();
    }

    @Override
    public void onBackPressed() {
        // The default Back runs when no handler is set or when the handler reports it did not
        // consume the press.
        if (webBack == null) {
            super.onBackPressed();
        } else if (!webBack.back()) {
            super.onBackPressed();
        }
    }

    /**
     * The left button only does something on the "my" tab, where it posts event id 1001 to
     * subscribers.
     */
    @Override
    protected void setOnLeftClick() {
        if (rb_my.isChecked()) {
            EventBus.getDefault().post(new EventBusBean(1001, null));
        }
    }

    /**
     * Priority 1000 and the JPUSH_MESSAGE permission mean only senders holding that permission can
     * deliver this action. The receiver is unregistered in onDestroy.
     */
    private void initMainActReceiver() {
        mReceiver = new MainPushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mReceiver, intentFilter, com.velrelin.remotedetetion.Manifest.permission.JPUSH_MESSAGE, null);
    }

    MainPushReceiver mReceiver;

    class MainPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any exception from reading or handling the extras is caught here, so a bad payload
            // never reaches the receiver's caller.
            if (MainActivity.MESSAGE_RECEIVED_ACTION.equals(action)) {

                try {
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    handlePuchData(extras);
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * Brings this task to the front, then parses the extras as JSON. Example:
     * {"type":"order_back","order_id":7,"picture":"p1"} checks the pending tab and opens
     * ReturnedActivity with an OrderBean of server id 7 and back picture "p1". "order_finish" only
     * checks the submitted tab. optInt gives 0 when order_id is absent, and a parse failure is
     * swallowed after the task was already moved forward.
     */
    private void handlePuchData(String extras) {
        LogUtil.i("", "puch extras" + extras);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(getTaskId(), 0);
        try {
            JSONObject json = new JSONObject(extras);
            int order_id = json.optInt("order_id");
            json.optString("order_status");
            String type = json.optString("type");
            String picture = json.optString("picture"); //退回的附件ID
            if ("order_back".equals(type)) {
                rb_pendingSubmit.setChecked(true);
                Intent intent = new Intent();
                intent.setClass(this, ReturnedActivity.class);
                OrderBean orderBean = new OrderBean();
                orderBean.setBack_picture(picture);
                orderBean.setServerOrderId(order_id);
                intent.putExtra("orderBean", orderBean);
                startActivityForResult(intent, REQUESTCODBACK);

            } else if ("order_finish".equals(type)) { //审核通过
                rb_submitted.setChecked(true);
                LogUtil.i("", "puch type" + type);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The alias is the stored username and there is one fixed tag. Sending through mHandler keeps
     * first registration and the timed retry on the same code path.
     */
    private void pushWork() {
        // 极光推送
        Set<String> tags = new HashSet<String>();
        tags.add("BIZ_GROUP");
        String alias = CurrentUserSPFUtil.INSTANCE.getCurrentUsername(); //设置为用户名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS_AND_TAGS, new Object[]{alias, tags}));
    }

    /**
     * msg.obj is the two-element array built in pushWork or the retry: index 0 is the alias
     * String, index 1 is the tag Set.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case MSG_SET_ALIAS_AND_TAGS:
                    Log.d(TAG, "Set alias and tags in handler.");
                    Object[] params = (Object[]) msg.obj;
                    String alias = (String) params[0];
                    Set<String> tags = (Set<String>) params[1];
                    JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Code 0 is success. Code 6002 (timeout) re-sends the same alias and tags after 60 * 1000 =
     * 60000 ms, but only if a network is connected at callback time; otherwise it gives up. Every
     * other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (NetStatusUtils.isNetworkConnected(BaseApplication.getInstance())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS_AND_TAGS, new Object[]{alias, tags}), 60 * 1000);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }

    };

    /**
     * A login failure closes this screen and opens the asset web start page in WebViewActivity
     * instead, so the user returns to the web flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(EventBusBean event){
        if (event.getEventId() == Global.EVENT_ID_LOGIN_FAIL_10){
            finish();
            Intent i = new Intent(this,WebViewActivity.class);
            i.putExtra("from","main");
            i.putExtra("url","file:///android_asset/index.html");
            startActivity(i);
        }
    }

    /**
     * Used without a ViewPager: positions are shown by hiding and showing fragments, not by
     * paging. destroyItem hides rather than removes, so fragments keep their state between tab
     * switches.
     */
    private class MainFragmentAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;

        public MainFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;

        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);

        }

        @Override
        public int getCount() {
            // Guards the case where the adapter is asked for a count before initFragment has built
            // the list.
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            // super adds or reattaches the fragment inside the adapter's own pending transaction.
            // The separate transaction here hides every other fragment the manager holds and shows
            // this one, and commit schedules it asynchronously.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment other : fm.getFragments()) {
                if (other != fragment) transaction.hide(other);
            }
            transaction.show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragmentList.get(position);
            fm.beginTransaction().hide(fragment).commit();
        }

    }



}
