/*
 * Drives one screen that either registers a phone account or resets its password, chosen by the
 * "type" intent extra. Tapping get-code asks the server to send an SMS code. It caches the code
 * from the response and a timestamp in shared preferences keyed by phone, and starts a 60-second
 * countdown on the button. Submitting validates the inputs, compares the typed code with the
 * cached one and checks its age, then fetches an RSA public key, encrypts the password and calls
 * the register or reset endpoint. On success the phone and typed password go back to the caller as
 * the activity result. An SMSSDK event handler, registered in initData and unregistered in
 * onDestroy, turns SDK error codes into toasts.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torsarix.nui.yhsuper.bean.LoginConfigBean;
import com.torsarix.nui.yhsuper.bean.PhoneMsgBean;
import com.torsarix.nui.yhsuper.bean.RegisterNumberBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.RequestParamsHelper;
import com.zenlalio.yljt.download.PrivacyDialogHelper;
import com.zenlalio.yljt.ui.addgame.UserAgreementActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册账号与找回密码页面
 */
public class RegisterAndForgetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the get-code and submit flows.
     */
    private static final String TAG4 = "RegisterAndForgetActivity";
    private TextView toolbarTitle;
    private ImageView backButton;
    private EditText accountInput;
    private EditText smsCodeInput;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private TextView getCodeButton;
    private ImageView clearAccountButton;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private TextView agreementText;
    private CheckBox protocolCheckBox;
    private LinearLayout agreementLayout;
    /**
     * Seconds left on the get-code countdown. countdownHandler decrements it and puts it back to
     * 60 when it reaches zero, so every new countdown starts from 60.
     */
    private int countdownSeconds = 60;
    /**
     * Default for a missing "MSG_TIME_" entry; validateAndSubmit reads it as "no timestamp stored"
     * and then skips the expiry check.
     */
    private static final int DEFAULT_FLAG = 0;
    /**
     * Holds "MSG_CODE_<phone>" and "MSG_TIME_<phone>", written when the server returns a code and
     * read on submit. It is opened in createContentView, before any click can use it.
     */
    private SharedPreferences cachePrefs;

    /**
     * Set in initData from the intent; onClick, validateAndSubmit and encryptAndSubmit switch on
     * it to choose the request type, the protocol check and the endpoint.
     */
    private Mode mode;

    /**
     * REGISTER creates an account; FORGER resets the password of an existing one.
     */
    public enum Mode {
        REGISTER, FORGER
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler added in initData so the SDK stops calling into this activity once
        // it is destroyed.
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
    }

    /**
     * Receives SMSSDK results. Success only shows a toast for the get-verification-code event. On
     * error, data is treated as a Throwable whose message is JSON carrying a numeric code, and
     * that code is mapped to a message below.
     */
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                // 发送验证码成功
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    showToast("发送验证码成功");
                }
            } else {
                ((Throwable) data).printStackTrace();
                if (result == SMSSDK.RESULT_ERROR) {
                    String thr = ((Throwable) data).getMessage();
                    if (thr != null && !TextUtils.isEmpty(thr)) {
                        try {
                            // Parsed into ErrorBody and only its code is used: a code of 462, for
                            // example, shows the per-minute limit toast. A message that does not
                            // parse is caught and only printed.
                            ErrorBody errorBody = GsonUtils.fromJson2(thr, ErrorBody.class);
                            int status = errorBody.getCode();
                            switch (status) {
                                case 400: {
                                    showToast("客户端请求不能被识别");
                                    break;
                                }
                                case 462: {
                                    showToast("每分钟发送短信的数量超过限制");
                                    break;
                                }
                                case 463: {
                                    showToast("手机号码每天发送次数超限");
                                    break;
                                }
                                case 464: {
                                    showToast("每台手机每天发送次数超限");
                                    break;
                                }
                                case 465: {
                                    showToast("号码在App中每天发送短信的次数超限");
                                    break;
                                }
                                case 472: {
                                    showToast("客户端请求发送短信验证过于频繁");
                                    break;
                                }
                                case 477: {
                                    showToast("当前手机号发送短信的数量超过限额");
                                    break;
                                }
                                case 478: {
                                    showToast("当前手机号发送超过限额");
                                    break;
                                }
                                case 500: {
                                    showToast("服务器内部错误,请重试");
                                    break;
                                }
                                case 600: {
                                    showToast("请求太频繁,请稍后重试");
                                    break;
                                }
                                case 601: {
                                    showToast("短信发送受限");
                                    break;
                                }
                                // Codes not listed above show nothing.
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };


    @Override
    protected View createContentView() {
        // MODE_MULTI_PROCESS exists from API level 11, so older devices fall back to MODE_PRIVATE;
        // both branches open the same file name.
        if (Build.VERSION.SDK_INT < 11) {
            cachePrefs = mContext.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        } else {
            cachePrefs = mContext.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_MULTI_PROCESS);
        }
        // Inflated with a null root and returned to the base activity as the screen's view.
        return LayoutInflater.from(mContext).inflate(R.layout.activity_register_and_forget, null);
    }

    @Override
    protected void initViews() {
        // The title and back button are looked up inside the toolbar layout rather than the whole
        // window.
        RelativeLayout toolbar = findViewById(R.id.tool_bar);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar);
        backButton = toolbar.findViewById(R.id.iv_back);
        accountInput = findViewById(R.id.et_register_account_number);
        clearAccountButton = findViewById(R.id.iv_clean_account_number_register);
        smsCodeInput = findViewById(R.id.et_register_smscode);
        getCodeButton = findViewById(R.id.tv_get_code);
        passwordInput = findViewById(R.id.et_register_pwd);
        passwordToggle = findViewById(R.id.iv_visibility_pwd);
        submitButton = findViewById(R.id.bt_now_register);
        agreementText = findViewById(R.id.tv_user_agreement);
        agreementLayout = findViewById(R.id.ll_user_agreement);
        protocolCheckBox = findViewById(R.id.check_box_protocol);

        // Builds the agreement note with two clickable ranges, both in the toolbar color. The
        // user-protocol substring gets the URL span and the privacy-policy substring gets the link
        // span. Each range is located by indexOf on the note text, so both strings must appear in
        // it.
        SpannableString spanString = new SpannableString(mContext.getString(R.string.protocol_note));
        int color = getResources().getColor(R.color.app_toolbar);
        ClickableSpan getClick = PrivacyDialogHelper.createLinkSpan(mContext, color, true);
        ClickableSpan motionSpan = PrivacyDialogHelper.createUrlSpan(mContext, color, true);
        String str = getString(R.string.user_protocol);
        String motionStr = spanString.toString();
        int start = motionStr.indexOf(str);
        spanString.setSpan(motionSpan, start, start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String privacyPolicyStr = getString(R.string.privacy_police);
        start = motionStr.indexOf(privacyPolicyStr);
        spanString.setSpan(getClick, start, start + privacyPolicyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spanString);
        // Appending a zero-width space makes the text end with a character outside either span.
        agreementText.append("\u200B");
    }

    //如果没有选中协议 返回true 否则返回false
    public boolean needAgreeProtocol() {
        // An unchecked box shows a guide tip anchored on it before returning true. A missing
        // checkbox never blocks submission.
        if (protocolCheckBox != null) {
            if (!protocolCheckBox.isChecked()) {
                CommUtils.showGuideTip(mContext, protocolCheckBox);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initData() {
        // Registered here, before any get-code tap can happen, and unregistered in onDestroy.
        EventHandler eventHandler = smsEventHandler;
        SMSSDK.registerEventHandler(eventHandler);
        // Only the strings "REGISTER" and "FORGET" set mode; any other value only logs.
        String type = getIntent().getStringExtra("type");
        if (type.equals("REGISTER")) {
            mode = Mode.REGISTER;
        } else if (type.equals("FORGET")) {
            mode = Mode.FORGER;
        } else {
            Log.d("---", "-==-=");
        }

        // An optional title replaces the toolbar text from the layout.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            toolbarTitle.setText(title);
        }

        // Register mode shows the agreement row that validateAndSubmit checks. Forget mode hides
        // it, and validateAndSubmit skips the protocol check in that mode.
        switch (mode) {
            case REGISTER:
                agreementLayout.setVisibility(View.VISIBLE);
                submitButton.setText("立即注册");
                break;
            case FORGER:
                agreementLayout.setVisibility(View.GONE);
                submitButton.setText("修改密码");
                break;
        }

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        // The initial submit state follows the account field, because the watcher below fires only
        // on later edits.
        if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.bt_bg_qianblue_radius3dp_nomal);
        } else {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.bt_bg_white_radius_selected);
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, spaces included, shows the clear button and enables submit;
                // emptying the field reverses both.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (clearAccountButton != null && submitButton != null) {
                        clearAccountButton.setVisibility(View.VISIBLE);
                        submitButton.setClickable(true);
                        submitButton.setBackgroundResource(R.drawable.bt_bg_white_radius_selected);
                    }
                } else {
                    if (clearAccountButton != null && submitButton != null) {
                        clearAccountButton.setVisibility(View.GONE);
                        submitButton.setClickable(false);
                        submitButton.setBackgroundResource(R.drawable.bt_bg_qianblue_radius3dp_nomal);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click listener set in initData by view id.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clean_account_number_register:
                // Clearing fires the text watcher with empty text, which hides this button and
                // disables submit.
                accountInput.getText().clear();
                break;
            case R.id.tv_get_code:
                // The checks run in order (network, non-empty phone, phone format), and the first
                // one that fails shows its toast; nothing is sent then.
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    String phone = accountInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone)) {
                        if (PhoneUtils.isPhoneNumber(phone)) {
                            // Request type sent to the server: 1 for register, 3 for password
                            // reset.
                            int type = 0;
                            switch (mode) {
                                case REGISTER:
                                    type = 1;
                                    break;
                                case FORGER:
                                    type = 3;
                                    break;
                            }
                            Log.d(TAG4, "postion = " + type);
                            // The helper builds the request body from phone, type and context. The
                            // call is asynchronous, so the statements after enqueue run at once.
                            String requestParams = RequestParamsHelper.getInstance().buildPhoneMsgParams(phone, type, mContext);
                            RetrofitClient.getServiceApi().getPhoneMsg(requestParams).enqueue(new Callback<PhoneMsgBean>() {
                                @Override
                                public void onResponse(Call<PhoneMsgBean> call, Response<PhoneMsgBean> response) {
                                    // A non-2xx response and a null body both end in the generic
                                    // server-error toast.
                                    if (response.isSuccessful()) {
                                        PhoneMsgBean pwdLoginBean = response.body();
                                        Log.d(TAG4, "pwdLoginBean = " + pwdLoginBean);
                                        if (pwdLoginBean != null) {

                                            // Code 200 with a non-empty data code caches that
                                            // code. Codes 1000 to 1003 map to fixed messages, for
                                            // example 1002 (phone already registered) and 1003
                                            // (phone not registered). Any other code shows the
                                            // server's error text.
                                            switch (pwdLoginBean.getCode()) {
                                                case 200: {
                                                    PhoneMsgBean.DataBean dataBean4 = pwdLoginBean.getData();
                                                    if (dataBean4 != null) {
                                                        String code = dataBean4.getCode();
                                                        if (!TextUtils.isEmpty(code)) {
                                                            showToast("验证码已发送");
                                                            // The code and the send time are stored under the
                                                            // phone number. Requesting with one number and then
                                                            // editing the field to another finds no cached code,
                                                            // and the comparison on submit fails. The two values
                                                            // are applied as separate edits.
                                                            cachePrefs.edit().putString("MSG_CODE_" + phone, code).apply();
                                                            cachePrefs.edit().putLong("MSG_TIME_" + phone, System.currentTimeMillis()).apply();
                                                        } else {
                                                            Log.d(TAG4, "code is empty");
                                                        }
                                                    } else {
                                                        showToast("服务器异常,请重试");
                                                    }
                                                    break;
                                                }
                                                case 1000: {
                                                    showToast("获取失败，请稍后再试");
                                                    break;
                                                }
                                                case 1001: {
                                                    showToast("今日获取验证码次数已达上限");
                                                    break;
                                                }
                                                case 1002: {
                                                    showToast("当前手机号已被注册");
                                                    break;
                                                }
                                                case 1003: {
                                                    showToast("手机号未注册，请注册后使用");
                                                    break;
                                                }
                                                default: {
                                                    showToast(pwdLoginBean.getError());
                                                    break;
                                                }
                                            }
                                        } else {
                                            Log.d(TAG4, "3333333");
                                            showToast("服务器异常,请重试");
                                        }
                                    } else {
                                        Log.d(TAG4, "2222222");

                                        // dismissProgress does nothing when no dialog was ever
                                        // created; the get-code flow never shows one itself.
                                        dismissProgress();
                                        showToast("服务器异常,请重试");
                                    }
                                }

                                @Override
                                public void onFailure(Call<PhoneMsgBean> call, Throwable t) {
                                    // After a network failure the countdown started below keeps
                                    // running, so the button stays disabled until it ends.
                                    dismissProgress();
                                    Log.d(TAG4, "onFailure " + t);
                                    showToast("网络错误,请重试");
                                }
                            });
                            // These lines run right after enqueue without waiting for a response:
                            // the button is disabled and focus moves to the code field whatever
                            // the request's outcome.
                            getCodeButton.setClickable(false);
                            smsCodeInput.setFocusable(true);
                            smsCodeInput.setFocusableInTouchMode(true);
                            smsCodeInput.requestFocus();
                            // Message 0 starts countdownHandler; the first tick runs at once and
                            // shows "59s".
                            countdownHandler.sendEmptyMessage(0);
                        } else {
                            showToast("请输入正确的手机号码!");
                        }
                    } else {
                        showToast("手机号码不能为空");
                    }
                } else {
                    showToast("当前无网络连接");
                }
                break;
            case R.id.iv_visibility_pwd:
                togglePasswordVisibility();
                break;
            // 立即注册按钮
            case R.id.bt_now_register: {
                // Every check and the network submission happen there; this case only forwards the
                // tap.
                validateAndSubmit();
                break;
            }
            case R.id.tv_user_agreement: {
                // Opens the agreement screen with both the agreement and privacy URLs and a fixed
                // toolbar title.
                Intent intent = new Intent(mContext, UserAgreementActivity.class);
                intent.putExtra("urlLeft", ApiUrls.agreementUrl);
                intent.putExtra("urlRight", ApiUrls.privacyUrl);
                intent.putExtra("toolbar", "用户协议");
                mContext.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }


    /**
     * 修改密码
     *
     * @param phone       手机号
     * @param oldPassword 用户输入的密码
     * @param pwd         加密后的密码
     */
    private void resetPassword(String phone, String oldPassword, String pwd) {
        // The server gets the phone and the encrypted password; oldPassword is used only in the
        // result intent. On code 200 the activity returns RESULT_OK with "account" and "pwd", the
        // typed unencrypted password, and finishes. Every other path dismisses the dialog and
        // shows a toast.
        RetrofitClient.getServiceApi().forgetPwd(phone, pwd).enqueue(new Callback<RegisterNumberBean>() {
            @Override
            public void onResponse(Call<RegisterNumberBean> call, Response<RegisterNumberBean> response) {
                if (response.isSuccessful()) {
                    RegisterNumberBean forgetPwdBean = response.body();
                    if (forgetPwdBean != null) {
                        if (forgetPwdBean.getCode() != 200) {
                            dismissProgress();
                            showToast(forgetPwdBean.getError());
                        } else {
                            showToast("修改成功");
                            dismissProgress();
                            Intent intent = new Intent();
                            intent.putExtra("account", phone);
                            intent.putExtra("pwd", oldPassword);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        dismissProgress();
                        showToast("服务器异常,请重试");
                    }
                } else {
                    dismissProgress();
                    showToast("服务器异常,请重试");
                }
            }

            @Override
            public void onFailure(Call<RegisterNumberBean> call, Throwable t) {
                dismissProgress();
                showToast("网络错误,请重试");
            }
        });
    }

    /**
     * 注册账号
     */
    private void registerAccount(String phone, String oldPassword, String pwd) {
        // Handles the response the same way as resetPassword, but against the register endpoint.
        RetrofitClient.getServiceApi().registerNumber(phone, pwd).enqueue(new Callback<RegisterNumberBean>() {
            @Override
            public void onResponse(Call<RegisterNumberBean> call, Response<RegisterNumberBean> response) {
                if (response.isSuccessful()) {
                    RegisterNumberBean registerBean = response.body();
                    if (registerBean != null) {
                        if (registerBean.getCode() != 200) {
                            dismissProgress();
                            showToast(registerBean.getError());
                        } else {
                            // The success toast takes its text from the bean's error field, as the
                            // failure branch does.
                            showToast(registerBean.getError());
                            dismissProgress();
                            Intent intent = new Intent();
                            intent.putExtra("account", phone);
                            intent.putExtra("pwd", oldPassword);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        dismissProgress();
                        showToast("服务器异常,请重试");
                    }
                } else {
                    dismissProgress();
                    showToast("服务器异常,请重试");
                }
            }

            @Override
            public void onFailure(Call<RegisterNumberBean> call, Throwable t) {
                dismissProgress();
                showToast("网络错误,请重试");
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: protocol (register
     * only), phone present, phone format, code present, password present, length 6 to 16, then
     * letters and digits only. Only after all of them pass is the typed code compared with the
     * cache.
     */
    private void validateAndSubmit() {

        //找回密码时协议栏隐藏，不再要求勾选
        if (mode == Mode.REGISTER && needAgreeProtocol()) {
            return;
        }

        String phone = accountInput.getText().toString().trim();
        String code = smsCodeInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            if (PhoneUtils.isPhoneNumber(phone)) {
                if (!TextUtils.isEmpty(code)) {
                    if (!TextUtils.isEmpty(pwd)) {
                        // The length check comes before the regex so a wrong length gets its own
                        // message. "abc12" (5 characters) fails here; "abc_123" (7) passes here
                        // and then fails the regex.
                        if (pwd.length() >= 6 && pwd.length() <= 16) {

                            // 判断是否是数字字母组成
                            String regx = "^[0-9a-zA-Z]{6,16}$";
                            if (pwd.matches(regx)) {
                                // Missing entries read as an empty string and DEFAULT_FLAG.
                                String oldMsgCode = cachePrefs.getString("MSG_CODE_" + phone, "");
                                long oldTime = cachePrefs.getLong("MSG_TIME_" + phone, DEFAULT_FLAG);
                                long currentTime = System.currentTimeMillis();
                                // Whole minutes since the code was cached, with the remainder
                                // dropped. 30 min 59 s gives 30 and is accepted; 31 min gives 31
                                // and is rejected.
                                int diffTime = (int) ((currentTime - oldTime) / 1000 / 60);
                                Log.d(TAG4, "diffTime = " + diffTime);
                                // With no stored time the expiry check is skipped. The stored code
                                // is then empty, and a non-empty typed code never equals it, so
                                // the result is the wrong-code toast.
                                if (diffTime > 30 && oldTime != DEFAULT_FLAG) {
                                    showToast("您输入的验证码已过期，请重新获取验证码！");
                                } else {
                                    // TextUtils.equals compares exactly, and the typed code has
                                    // already been trimmed.
                                    if (TextUtils.equals(code, oldMsgCode)) {
                                            encryptAndSubmit(phone, pwd);
                                    } else {
                                        showToast("验证码错误");
                                    }
                                }
                            } else {
                                showToast("密码只能有数字和字母组成");
                            }
                        } else {
                            showToast("密码长度最低不少于6位，最高不超过16位。");
                        }
                    } else {
                        showToast("密码不能为空");
                    }
                } else {
                    showToast("验证码不能为空");
                }
            } else {
                showToast("请输入正确的手机号码");
            }
        } else {
            showToast("手机号码不能为空");
        }
    }

    /**
     * 加密并提交数据
     */
    private void encryptAndSubmit(String phone, String pwd) {
        // Every failure path in this method dismisses the dialog shown here; on the success path
        // registerAccount or resetPassword dismisses it.
        showProgress();
        // 获取登录配置
        RetrofitClient.getServiceApi().gainConfigToLogin().enqueue(new Callback<LoginConfigBean>() {
            @Override
            public void onResponse(Call<LoginConfigBean> call, Response<LoginConfigBean> response) {
                String encryptedPwd;
                if (response.isSuccessful()) {
                    LoginConfigBean loginConfigBean = response.body();

                    if (loginConfigBean != null) {
                        String publickKey = loginConfigBean.getData().getPublic_key();
                        // The encrypted value goes to the server; the plain password is passed
                        // along only for the result intent.
                        encryptedPwd = RsaUtil.encrypt(pwd, publickKey);
                        switch (mode) {
                            case REGISTER:
                                registerAccount(phone, pwd, encryptedPwd);
                                break;
                            case FORGER:
                                resetPassword(phone, pwd, encryptedPwd);
                                break;
                        }
                    } else {
                        dismissProgress();
                        showToast("服务器异常,请重试");
                    }
                } else {
                    dismissProgress();

                    showToast("服务器异常,请重试");
                }
            }

            @Override
            public void onFailure(Call<LoginConfigBean> call, Throwable t) {
                dismissProgress();
                showToast("网络错误,请重试");
            }
        });
    }

    /**
     * Tracks which transformation the password field currently uses; it starts masked.
     */
    private boolean passwordVisible = false;

    /**
     * Switches the field between plain and masked text and swaps the eye icon to match.
     */
    private void togglePasswordVisibility() {
        if (!passwordVisible) {
            passwordToggle.setImageResource(R.drawable.icon_pwd_visible);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisible = true;
        } else {
            passwordToggle.setImageResource(R.drawable.icon_pwd_invvisible);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisible = false;
        }
        // Moves the cursor to the end, because replacing the transformation method resets the
        // selection.
        int length = passwordInput.getText().toString().length();
        passwordInput.setSelection(length);
    }

    /**
     * The dialog is created once and reused; touches outside it do not cancel it. Its message
     * reads as registering in both modes.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在注册中。。。");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        // The custom layout is set after show(), because the dialog builds its own view when first
        // shown and would replace an earlier content view. If the lookup returns 0, the default
        // dialog with its message stays.
        int layoutId = ResourceUtil2.getLayoutId("progress_ly", mContext);
        if (layoutId != 0) {
            progressDialog.setContentView(layoutId);
        }
    }

    private void dismissProgress() {
        // Does nothing if showProgress has never run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Gson target for the JSON in SMSSDK error messages; smsEventHandler reads only code.
     */
    private class ErrorBody {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Runs the get-code countdown on the main thread. Each message 0 decrements countdownSeconds,
     * shows it and posts the next tick one second later. At zero it shows "重新获取", resets to 60 and
     * re-enables the button. Starting from 60, the label counts from 59s down to 1s before the
     * button becomes usable again.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                countdownSeconds--;
                if (countdownSeconds <= 0) {  // 倒计时结束
                    getCodeButton.setText("重新获取");
                    countdownSeconds = 60;
                    getCodeButton.setClickable(true);
                    // Drops any pending tick so nothing decrements the reset counter until the
                    // next get-code tap.
                    countdownHandler.removeMessages(0);
                } else {
                    getCodeButton.setText(countdownSeconds + "s");
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);  // 每秒 更新一次
                }
            }
        }
    };
}
