/*
 * Confirms a phone number with an SMS code before the safe-lock password is stored or reset. The
 * isSetting extra picks the mode: when false the user types a new number, and a successful check
 * saves the password from the pwd extra along with that number; when true the previously saved
 * number is used, and a successful check clears the password and opens SafePasswordActivity.
 * requestSmsCode asks the server for a code, and the reply itself carries the code, which is
 * stored with its send time under keys built from the number; verifyCode later compares the typed
 * code with that stored value. A Handler drives a 60-second countdown on the get-code button.
 * initViews must run before initData, which reads every view field it fills.
 */
package com.zenlalio.yljt.addgame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.PhoneMsgBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.RequestParamsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SafePhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The only what-value the countdown handler reacts to; the handler both sends and removes it.
     */
    private static final int MSG_COUNTDOWN = 0;
    private static final String TAG = "SafePhoneActivity";
    private TextView discText;
    private TextView getCodeText;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView toolbarTitle;
    private TextView safePhoneText;
    private Button confirmButton;
    private ImageView backButton;
    private RelativeLayout inputLayout;
    private ImageView clearPhoneButton;
    /**
     * Preferences file holding the last received code and its send time for each number, under the
     * keys MSG_CODE_ plus the number and MSG_TIME_ plus the number.
     */
    private SharedPreferences prefs;
    /**
     * False for first-time number registration, true for resetting the password with the already
     * saved number; read once in initData and consulted by onClick and verifyCode.
     */
    private boolean isSettingMode;
    /**
     * Password handed over in the pwd extra; it is written to preferences only after a first-time
     * verification succeeds, and is null if the extra is absent.
     */
    private String password;
    /**
     * Seconds left before the get-code button is clickable again; the handler resets it to 60 when
     * it reaches zero.
     */
    private int countdownSeconds = 60;
    /**
     * Created with no looper argument, so it is tied to the thread that constructs the activity
     * and its messages run there, where touching views is allowed.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Each tick decrements first, so a fresh countdown from 60 shows 59s right
                    // away and reaches 0 after 60 ticks, about one per second.
                    countdownSeconds--;
                    if (countdownSeconds <= 0 ) {
                        getCodeText.setText("重新获取");
                        countdownSeconds = 60;
                        getCodeText.setClickable(true);
                        // Removes any queued tick so the countdown stops; the next requestSmsCode
                        // starts it again from 60.
                        countdownHandler.removeMessages(MSG_COUNTDOWN);
                    }else {
                        getCodeText.setText(countdownSeconds + "s");
                        // Schedules the next tick one second later; the chain continues only
                        // through this call.
                        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN,1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected View createContentView() {
        getWindow().setSoftInputMode(32);
        prefs = mContext.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.activity_safe_phone, null);
        return inflate;
    }

    @Override
    protected void initViews() {
        discText = (TextView) findViewById(R.id.tv_safe_disc);
        inputLayout = (RelativeLayout) findViewById(R.id.rl_input_safephone);
        phoneInput = (EditText) findViewById(R.id.et_safephone_number);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_clean_phone_number);
        safePhoneText = (TextView) findViewById(R.id.tv_safe_phone_num);
        codeInput = (EditText) findViewById(R.id.et_sms_code);
        getCodeText = (TextView) findViewById(R.id.tv_get_sms_code);
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        confirmButton = (Button) findViewById(R.id.bt_safephone_affirm);
    }

    @Override
    protected void initData() {
        String mTitle = getIntent().getStringExtra("title");
        // Defaults to first-time mode when the extra is missing.
        isSettingMode = getIntent().getBooleanExtra("isSetting",false);
        password = getIntent().getStringExtra("pwd");
        // Without a title extra the toolbar keeps whatever text the layout gives it.
        if (mTitle != null) {
            toolbarTitle.setText(mTitle);
        }
        backButton.setVisibility(View.VISIBLE);

        // First-time mode shows the number input; setting mode hides it and shows the saved number
        // instead, which is the number codes are later sent to and checked against.
        if (!isSettingMode) {
            discText.setText("首次使用需要验证手机号码，方便忘记密码时找回");
            inputLayout.setVisibility(View.VISIBLE);
            safePhoneText.setVisibility(View.GONE);
        }else {
            discText.setText("为了您的隐私安全，请验证手机号码");
            safePhoneText.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            // Two font spans: a grey label followed by the saved number in blue, rendered by
            // Html.fromHtml.
            String parsePhoneStr = "<font size='15' color='#4a4a4a' >您的安全手机     </font>"
                    + "<font size='15' color='#2196f3' >"
                    + PrefsUtil.getString3(mContext,"SPKEY_SAFE_LOCK_PHONENUM") + "</font>";
            safePhoneText.setText(Html.fromHtml(parsePhoneStr));
        }

        backButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the clear button only while the number field has text, so it disappears
                // whenever the field is emptied, including by the clear button itself.
                if (clearPhoneButton != null) {
                    if (!TextUtils.isEmpty(charSequence.toString())) {
                        clearPhoneButton.setVisibility(View.VISIBLE);
                    }else {
                        clearPhoneButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

    }


    @Override
    public void onClick(View v) {
        String phoneNum;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_safephone_affirm:
                // Both the number and the code must be present, and the number must pass
                // PhoneUtils.isPhoneNumber, before verifyCode runs; verifyCode then looks up the
                // stored code under this typed number.
                if (!isSettingMode) {  //设置安全锁手机号

                    phoneNum = phoneInput.getText().toString().trim();
                    String smsCode = codeInput.getText().toString().trim();
                    if ((TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(smsCode))) {
                        showToast("手机号码或验证码不能为空");
                    }else {
                        if (PhoneUtils.isPhoneNumber(phoneNum)) {
                            verifyCode(phoneNum);
                        }else {
                            showToast("请输入正确的手机号码!");
                        }
                    }
                }else { // 修改安全锁解锁密码
                    // Only the code is typed here; verification uses the saved number, so the code
                    // must have been requested for that same number.
                    String code = codeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        verifyCode(PrefsUtil.getString3(mContext,"SPKEY_SAFE_LOCK_PHONENUM"));
                    }else {
                        showToast("验证码不能为空");
                    }
                }
                break;
            case R.id.iv_clean_phone_number:
                // Clearing the text fires the watcher, which then hides this button.
                phoneInput.getText().clear();
                break;
            case R.id.tv_get_sms_code:
                // No request is made while offline, so the countdown is not started either.
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    if (!isSettingMode) { // 输入号码
                        phoneNum = phoneInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(phoneNum)) {
                            if (PhoneUtils.isPhoneNumber(phoneNum)) {
                                requestSmsCode(phoneNum);
                            }else {
                                showToast("请输入正确的手机号码!");
                            }
                        }else {
                            showToast("手机号码不能为空");
                        }

                    }else {
                        // The saved number is sent without the format check applied to typed
                        // numbers.
                        String phoneStr = PrefsUtil.getString3(mContext,"SPKEY_SAFE_LOCK_PHONENUM");
                        requestSmsCode(phoneStr);
                    }

                }else {
                    showToast("当前无网络连接");
                }
                break;
        }
    }
    
    /**
     * Checks the typed code against the one stored by requestSmsCode for this number. A code whose
     * stored send time is more than 30 whole minutes old is rejected before comparing. A match
     * either finishes first-time setup or clears the password for a reset, and in both cases
     * closes this activity.
     */
    private void verifyCode(String phone) {
        String smsCode = codeInput.getText().toString().trim();
        String originCode = prefs.getString("MSG_CODE_" + phone, "");
        long msgTime = prefs.getLong("MSG_TIME_" + phone, 0);
        long nowTime = System.currentTimeMillis();
        // Whole minutes since the code was sent, rounded down: a gap of 1,859,000 ms gives 30 and
        // still passes, while 1,860,000 ms gives 31 and is expired.
        int diffTime = (int) ((nowTime - msgTime) / 60000);
        Log.d(TAG, "diffTime = " + diffTime);
        // A send time of 0 is the default when nothing was stored for this number, so the age
        // check is skipped and the comparison below decides.
        if (diffTime > 30 && msgTime != 0) { // 30分钟过期
            showToast("您输入的验证码已过期，请重新获取验证码！");
        }else {
            // TextUtils.equals compares content and treats two nulls as equal.
            if (TextUtils.equals(smsCode,originCode)) { // 相等
                if (!isSettingMode) {
                    // Writes the password, the flag that a safe password exists and the typed
                    // number, then opens the private space; setting mode later reads the number
                    // key back through PrefsUtil.getString3.
                    PrefsUtil.putString(mContext, "SPKEY_SAFE_LOCK_PWD", password);
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISSETTING_SAFE_PWD", true);
                    PrefsUtil.putString(mContext, "SPKEY_SAFE_LOCK_PHONENUM", phoneInput.getText().toString().trim());
                    startActivity(new Intent(mContext,PrivSpaceActivity.class));
                    showToast("设置成功");
                    finish();
                }else {
                    // Clears the stored password and its flag before SafePasswordActivity opens
                    // with revise set to true.
                    PrefsUtil.putString(mContext, "SPKEY_SAFE_LOCK_PWD", "");
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISSETTING_SAFE_PWD", false);
                    Intent intent = new Intent(mContext, SafePasswordActivity.class);
                    intent.putExtra("revise", true);
                    mContext.startActivity(intent);
                    finish();
                }
            }else { // 不相等
                showToast("验证码错误");
            }
        }
        
    }

    /**
     * Queues a request for a code to the given number and starts the button countdown at once,
     * without waiting for the reply. On a 200 reply with a non-empty code, that code and the
     * current time are stored under keys built from this number, which verifyCode reads; any other
     * outcome only shows a toast or writes a log line.
     */
    private void requestSmsCode(final String phoneNum) {
        String jsonString = RequestParamsHelper.getInstance().buildPhoneMsgParams(phoneNum, 4, mContext);
        Call<PhoneMsgBean> phoneMsg = RetrofitClient.getServiceApi().getPhoneMsg(jsonString);
        phoneMsg.enqueue(new Callback<PhoneMsgBean>() {
            @Override
            public void onResponse(Call<PhoneMsgBean> call, Response<PhoneMsgBean> response) {
                // A non-2xx HTTP status and a missing body are both reported with the same
                // server-error toast.
                if (response.isSuccessful()) {
                    PhoneMsgBean pwdLoginBean = response.body();
                    Log.d(TAG, "pwdLoginBean = " + pwdLoginBean);
                    if (pwdLoginBean != null) {
                        int code = pwdLoginBean.getCode();
                        // 200 is the success code inside the body, separate from the HTTP status
                        // checked above.
                        if (code == 200) {
                            PhoneMsgBean.DataBean data = pwdLoginBean.getData();
                            if (data != null) {
                                String smsCode = data.getCode();
                                if (!TextUtils.isEmpty(smsCode)) {
                                    showToast("验证码已发送");
                                    // Two separate edits, each applied asynchronously; the code
                                    // and its time go under the same number key so verifyCode can
                                    // pair them.
                                    prefs.edit().putString("MSG_CODE_" + phoneNum, smsCode).apply();
                                    prefs.edit().putLong("MSG_TIME_" + phoneNum, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d(TAG, "code is empty");
                                }
                            }else {
                                showToast("服务器异常,请重试");
                            }
                        } else {
                            // Known failure codes get fixed messages; 1002 only logs, so the user
                            // sees nothing, and any other code shows the server's own error text.
                            switch (code) {
                                case 1000:
                                    showToast("获取失败，请稍后再试");
                                    break;
                                case 1001:
                                    showToast("今日获取验证码次数已达上限");
                                    break;
                                case 1002:
                                    Log.d(TAG, "已被注册。。。");
                                    break;
                                default:
                                    showToast(pwdLoginBean.getError());
                            }
                        }
                    }else {
                        Log.d(TAG, "3333333");
                        showToast("服务器异常,请重试");
                    }
                }else {
                    Log.d(TAG, "2222222");
                    showToast("服务器异常,请重试");
                }
            }

            @Override
            public void onFailure(Call<PhoneMsgBean> call, Throwable t) {
                Log.d(TAG, "onFailure " + t);
                showToast("网络错误,请重试");
            }
        });
        // Starting the countdown here disables the button for 60 seconds whatever the server
        // replies.
        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
        getCodeText.setClickable(false);
        // Moves focus to the code field so the user can type the code as soon as it arrives.
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Plain holder pairing an int with a string through getters and setters.
     */
    private class ValueHolder {
        private int number;
        private String text;
        public int getNumber() {
            return number;
        }
        public void setNumber(int number) {
            this.number = number;
        }
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
    }

}
