/*
 * Shows the logged-in user's name, user name and head picture above a fixed list of six account
 * actions. User info is fetched through RequestData, parsed with ParseJson and handed to the
 * handler, which fills the header; a failed request or an unparseable reply schedules another
 * fetch five seconds later, repeating until info arrives or the fragment is destroyed. Taps are
 * dispatched by row position, so the order of entries built in initData must match the cases in
 * the click switch. Logging out clears the saved user, closes the host activity and opens a
 * bundled web page.
 */
package com.velrelin.remotedetetion.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.AboutActivity;
import com.velrelin.remotedetetion.activity.AnnounceListActivity;
import com.velrelin.remotedetetion.activity.ChangePasswordActivity;
import com.velrelin.remotedetetion.adapter.UserCenterListAdapter;
import com.velrelin.remotedetetion.base.BaseFragment;
import com.velrelin.remotedetetion.bean.UserFunction;
import com.velrelin.remotedetetion.bean.UserInfoBean;
import com.velrelin.remotedetetion.customview.CustomAlertDialog;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.parse.ParseJson;
import com.velrelin.remotedetetion.util.AppUpdateUtil;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends BaseFragment {
    private ListView lv_functions;
    private TextView tv_name;
    private TextView tv_username;
    private ImageView iv_head;
    /**
     * Entries in display order; each index is the position the click listener switches on.
     */
    private List<UserFunction> usreFunctions;
    private static final int WHAT_LOAD_SUCCESS = 1;
    private static final int WHAT_LOAD_RETRY = 0;
    private UserInfoBean userInfo;
    /**
     * WHAT_LOAD_SUCCESS carries the parsed bean in obj, and a null bean goes to loadRetry;
     * WHAT_LOAD_RETRY starts a new request. Created with the fragment, so it runs on the looper of
     * the thread that built it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOAD_SUCCESS:
                    // Stored before the null check, so the change-password entry and loadRetry see
                    // the latest result.
                    userInfo = (UserInfoBean) msg.obj;
                    if (userInfo != null) {
                        loadSuccess();
                    } else {
                        loadRetry();
                    }
                    break;
                case WHAT_LOAD_RETRY:
                    getUserInfo();
                    break;

            }
        }
    };

    @Override
    protected View loadXml(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_centre, null);
    }

    @Override
    protected void findViews(View v) {
        lv_functions = (ListView) v.findViewById(R.id.lv_functions);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_username = (TextView) v.findViewById(R.id.tv_username);
        iv_head = (ImageView) v.findViewById(R.id.iv_head);
    }

    @Override
    protected void initData() {
        // Six entries; positions 0 to 5 here are cases 0 to 5 in setListener.
        usreFunctions = new ArrayList<UserFunction>();
        usreFunctions.add(new UserFunction("公告", R.drawable.user_centre_announce,
                true, false));
        usreFunctions.add(new UserFunction("培训教程", R.drawable.user_centre_tutorial,
                false, true));
        usreFunctions.add(new UserFunction("修改密码", R.drawable.user_centre_new_password,
                true, false));
        usreFunctions.add(new UserFunction("检查新版本", R.drawable.user_centre_check_version,
                false, false));
        usreFunctions.add(new UserFunction("关于", R.drawable.user_centre_about,
                false, false));
        usreFunctions.add(new UserFunction("退出", R.drawable.user_centre_quit,
                false, true));

        lv_functions.setAdapter(new UserCenterListAdapter(usreFunctions, mActivity));
        // First fetch; its result, or any retry, reaches the fragment through handler.
        getUserInfo();

    }

    @Override
    protected void setListener() {
        lv_functions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions 0 and 1 open the same list activity, told apart only by the title
                // extra.
                switch (position) {
                    case 0:/*公告*/
                        Intent intent = new Intent();
                        intent.putExtra("title", "公告");
                        intent.setClass(mActivity, AnnounceListActivity.class);
                        startActivity(intent);

                        break;
                    case 1:/*培训教程*/
                        Intent in = new Intent();
                        in.putExtra("title", "培训教程");
                        in.setClass(mActivity, AnnounceListActivity.class);
                        startActivity(in);

                        break;
                    case 2:/*修改密码*/
                        // Without loaded user info there is no mobile number to pass, so the tap
                        // does nothing.
                        if (userInfo != null) {
                            Intent intent2 = new Intent();
                            intent2.putExtra("title", "修改密码");
                            intent2.putExtra("mobile", userInfo.getMobile());
                            intent2.setClass(mActivity, ChangePasswordActivity.class);
                            startActivity(intent2);
                        }
                        break;
                    case 3:/*检查新版本*/
                        AppUpdateUtil.INSTANCE.checkVersion(mActivity);
                        break;
                    case 4:/*关于*/
                        Intent intent3 = new Intent();
                        intent3.setClass(mActivity, AboutActivity.class);
                        startActivity(intent3);
                        break;
                    case 5:/*退出*/
                        quit();
                        break;

                }

            }
        });
    }

    /**
     * Schedules a retry only while no user info is stored; the handler null check stops retries
     * after onDestroy. Synchronized because the network failure callback calls it as well as
     * handleMessage.
     */
    private synchronized void loadRetry() {
        if (userInfo == null) {
            if (handler != null)
                handler.sendEmptyMessageDelayed(WHAT_LOAD_RETRY, 5000);
        }
    }

    private void loadSuccess() {
        tv_name.setText(userInfo.getName());
        tv_username.setText("用户名:  " + userInfo.getUsername());
        // With no picture name the head image is left as it is.
        if (userInfo.getPic() != null && userInfo.getPic().length() > 0) {
            // URL example: picture base B, pic a.jpg and a view 120 pixels wide give
            // B/a.jpg?imageView2/2/w/120.
            ImageLoader.getInstance().displayImage(
                    CurrentUserSPFUtil.INSTANCE.getPictureUrl() + "/"
                            + userInfo.getPic() + "?imageView2/2/w/" + iv_head.getWidth(),
                    iv_head, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // A failed or cancelled load falls back to the default head drawable.
                            iv_head.setImageResource(R.drawable.default_head);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            iv_head.setImageBitmap(loadedImage);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            iv_head.setImageResource(R.drawable.default_head);
                        }
                    });

        }


    }

    private void getUserInfo() {
        RequestData.getUserInfo(new OkHttpUtils.AsyncCallback() {

            @Override
            public void onSuccess(int code, String msg, String data) {
                // handler is null once the fragment is destroyed, so a late reply is dropped.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = WHAT_LOAD_SUCCESS;
                    message.obj = ParseJson.getInstance().getUserInfoBean(data);
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {

                // Failures go straight to loadRetry, which schedules the next attempt.
                loadRetry();

            }

        });
    }

    private void quit() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                mActivity);
        builder.setTitle("退出");
        builder.setMessage("您是否要退出当前账号?");
        // The positive button only closes the dialog; logging out sits on the negative button.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clears the current user, ends the host activity, then opens the bundled index
                // page in WebViewActivity marked as coming from main.
                CurrentUserSPFUtil.INSTANCE.whenLogout();
                mActivity.finish();
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("from", "main");
                intent.putExtra("url", "file:///android_asset/index.html");
                mActivity.startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending retry or result and nulls the handler, which ends the retry loop
            // and makes later callbacks skip sending.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
