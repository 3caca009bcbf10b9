/*
 * Lets the user set a new password for the phone number passed in the intent, by requesting a
 * verification code and submitting it with the new password. sendCode and checkInput check the
 * stored mobile, not the masked text on screen, then start requests through RequestData, whose
 * callbacks only post messages to handler. handler drives the send-code button: it is disabled
 * while sending, counts down 60 seconds after success and is re-enabled on error. After the
 * password is set, the "忘记密码" title shows a confirmation dialog that saves the password and logs
 * in again; any other title saves it through whenPswChanged and closes the screen.
 */
package com.velrelin.remotedetetion.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.customview.CustomAlertDialog;
import com.velrelin.remotedetetion.customview.CustomProgressDialog;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.ToastUtils;
import com.velrelin.remotedetetion.wiget.OperationActivity;

public class ChangePasswordActivity extends OperationActivity implements View.OnClickListener {


    private Button btn_commit;
    private Button btn_send_code;
    private EditText et_phone_num;
    private EditText et_code;
    private EditText et_new_password;
    private CustomProgressDialog loading;
    private String title;
    //默认重新发送时间
    private final int DEFAULT_TIME = 60;
    /**
     * Message codes for handler; what 0 is used for countdown ticks, so these start at 1.
     */
    private static final int GET_CODE_SUCCESS = 1;
    private static final int GET_CODE_ERROR = 2;
    private static final int SET_PASS_SUCCESS = 3;
    private static final int SET_PASS_ERRO = 4;
    private String mobile;

    @Override
    public void initContentView() {

        setContentView(R.layout.activity_change_password);
    }

    @Override
    public void initView() {

        loading = new CustomProgressDialog(this,"请稍后...");

        // title is shown on screen and also decides what happens after success in handler; mobile
        // is the number every request uses.
        title = getIntent().getStringExtra("title");
        mobile = getIntent().getStringExtra("mobile");
        setTitle(title);

        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);

        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_code = (EditText) findViewById(R.id.et_code);
        et_new_password = (EditText) findViewById(R.id.et_new_password);

        // The field is disabled and shows only a masked form of the number; a mobile that is null
        // or not 11 characters leaves it blank.
        et_phone_num.setEnabled(false);
        String maskNumber = "";
        if (mobile!=null&&mobile.length() == 11) {
            // Keeps characters 0–2 and 7–10 and puts "****" over the middle four.
            maskNumber = mobile.substring(0,3) + "****" + mobile.substring(7,mobile.length());
        }
        et_phone_num.setText(maskNumber);
    }

    @Override
    protected void setListener() {

        btn_commit.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
    }


    /**
     * Used only in the forgot-password flow. Outside touches and back cannot close it, so the user
     * must confirm, which saves the new password from the field, calls asyncLogin and finishes.
     */
    private void successDialog(){
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("密码修改成功");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CurrentUserSPFUtil.INSTANCE.saveCurrentPassword(et_new_password.getText().toString());
                RequestData.asyncLogin();
                finish();
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.setCanceledOnBack(false);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                sendCode();
                break;
            case R.id.btn_commit:
                checkInput();
                break;
        }
    }

    /**
     * Pairs with setButtonUnEnable: red text when the button is enabled, gray when it is disabled.
     */
    private void setButtonEnable(String btn_text){
        btn_send_code.setEnabled(true);
        btn_send_code.setText(btn_text);
        btn_send_code.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.red_theme));
    }


    private  void setButtonUnEnable(String btn_text){
        btn_send_code.setEnabled(false);
        btn_send_code.setText(btn_text);
        btn_send_code.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.gray_text));
    }

    private void sendCode(){
        final String phone_num = mobile;
        // A missing number is reported with the phone field's hint as the toast text.
        if (phone_num == null || phone_num.length() == 0) {
            ToastUtils.showLongToast(et_phone_num.getHint().toString());
        } else {
            // Only 11-character numbers starting with "1" pass. The button is disabled at once, so
            // further taps cannot send another request until handler re-enables it.
            if (phone_num.length() == 11 && phone_num.startsWith("1")) {
                setButtonUnEnable("发送中...");
                requstCode(phone_num);
            } else {
                ToastUtils.showLongToast("请输入正确的手机号");
            }
        }

    }

    /**
     * Checks run in order: mobile, non-blank code, non-blank password, trimmed length of at least
     * 8, then the pattern; the first failure shows a toast and nothing is sent.
     */
    private void checkInput(){
        final String phone_num = mobile;
        if (phone_num == null || phone_num.trim().length() == 0) {
            ToastUtils.showLongToast(et_phone_num.getHint().toString());
        } else {
            if (phone_num.length() == 11 && phone_num.startsWith("1")) {
                String code = et_code.getText().toString();
                if (code.trim().length() == 0) {
                    ToastUtils.showLongToast(et_code.getHint().toString());
                }else {
                    String new_password = et_new_password.getText().toString();
                    if (new_password.trim().length() == 0) {
                        ToastUtils.showLongToast("请输入新密码");
                    } else {
                        // The length is counted after trimming, but the pattern below tests the
                        // untrimmed text, so leading or trailing spaces still fail there.
                        if (new_password.trim().length()<8){
                            ToastUtils.showLongToast("请输入至少8位密码");
                        }else {
                            // Allows only 8 to 100 letters and digits, and the lookaheads reject
                            // all-digit or all-letter input: "abc12345" passes, while "12345678",
                            // "abcdefgh" and "abc_1234" all fail with this toast.
                            if (!new_password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,100}$")) {
                                ToastUtils.showLongToast("密码必须包含数字和字母");
                            }else {
                                requstSetPassword(phone_num, code, new_password);
                            }
                        }
                    }
                }
            } else {
                ToastUtils.showLongToast("请输入正确的手机号");
            }
        }
    }

    /**
     * Seconds left in the countdown, shared across ticks and reset to DEFAULT_TIME when a
     * countdown ends.
     */
    int seconds = DEFAULT_TIME;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CODE_SUCCESS:
                    ToastUtils.showLongToast("验证码已发送");
                    break;
                case GET_CODE_ERROR:
                    setButtonEnable("重新获取");
                    String erromsg1 = (String) msg.obj;
                    if (erromsg1 != null && erromsg1.length() > 0) {
                        ToastUtils.showLongToast(erromsg1);
                    }
                    break;
                // Each tick shows the current value, schedules the next tick in 1000 ms, then
                // decrements. The button shows 60 first and 1 last, and the tick that finds 0
                // re-enables it and resets the count, so it stays disabled for about 60 seconds.
                case 0:
                    btn_send_code.setEnabled(false);
                    if (seconds > 0) {
                        btn_send_code.setText(seconds + "秒后重新发送");
                        handler.sendEmptyMessageDelayed(0, 1000);
                        seconds--;
                    } else {
                        setButtonEnable("重新获取");
                        seconds = DEFAULT_TIME;
                    }
                    break;
                case SET_PASS_SUCCESS:
                    // loading was shown by requstSetPassword and is dismissed on both success and
                    // failure.
                    if(loading!=null){
                        loading.dismiss();
                    }
                    // The screen title alone picks the flow: forgot-password confirms through a
                    // dialog, and any other title saves the password, shows a toast and closes.
                    if (title.equals("忘记密码")) {
                        successDialog();
                    }else {
                        ToastUtils.showLongToast("密码修改成功");
                        CurrentUserSPFUtil.INSTANCE.whenPswChanged(et_new_password.getText().toString());
                        finish();
                    }
                    break;
                case SET_PASS_ERRO:
                    if(loading!=null){
                        loading.dismiss();
                    }
                    String erromsg2 = (String) msg.obj;
                    if (erromsg2 != null && erromsg2.length() > 0) {
                        ToastUtils.showLongToast(erromsg2);
                    }
                    break;
            }
        }
    };



    private void requstCode(String phone_num){
        RequestData.getCode(phone_num, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // Success queues the toast and then the first countdown tick; the button has been
                // disabled since sendCode.
                handler.sendEmptyMessage(GET_CODE_SUCCESS);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                Message m = handler.obtainMessage();
                m.what = GET_CODE_ERROR;
                // The server's error text goes into obj, and handler shows it only if it is
                // non-empty after putting the button back to "重新获取".
                m.obj = errorInfo.getMsg();
                handler.sendMessage(m);

            }
        });
    }

    private void requstSetPassword(String phone_num,String code, String new_password){
        // The progress dialog opens before the request and is closed by handler when either
        // callback posts its message.
        loading.show();
        RequestData.requstSetPassword(phone_num, code, new_password, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                Message m = handler.obtainMessage();
                m.what = SET_PASS_SUCCESS;
                handler.sendMessage(m);
            }

            @Override
            public void onMixFailure(ResponseErrorInfo errorInfo) {
                Message m = handler.obtainMessage();
                m.what = SET_PASS_ERRO;
                m.obj = errorInfo.getMsg();
                handler.sendMessage(m);

            }
        });
    }
}
