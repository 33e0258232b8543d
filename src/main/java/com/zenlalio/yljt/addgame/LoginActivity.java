/*
 * Drives a phone-number login screen with two input modes, SMS code and password, plus third-party
 * login through ShareSDK for QQ, WeChat and Weibo. The base class calls createContentView,
 * initViews and initData to inflate the layout, bind listeners and register the SMS event handler,
 * and onClick then routes each tap. Code login asks the server for a code, keeps it with its send
 * time in SharedPreferences, and checks the typed value against it before calling checkSmsCode.
 * Password and third-party login first fetch a public key and RSA-encrypt the secret. Every
 * successful path stores the logged-in flag, returns the access token as the activity result,
 * broadcasts SK_LOGIN_SUCCESS and finishes, while one main-looper Handler runs both the resend
 * countdown and the delayed mode switch.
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
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputType;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torsarix.nui.yhsuper.bean.LoginConfigBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.PhoneMsgBean;
import com.torsarix.nui.yhsuper.bean.UserBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.RequestParamsHelper;
import com.zenlalio.yljt.download.PrivacyDialogHelper;
import com.zenlalio.yljt.download.VersionChecker;
import com.zenlalio.yljt.ui.addgame.UserAgreementActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that is its own click listener for every wired view and its own TextWatcher for the
 * account field only; the mode field decides whether the second input is read as an SMS code or as
 * a password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG5 = "NewLoginActivity";
    private TextView titleText, getCodeText, inviteCodeHintText, changeLoginWayText, userAgreementText, registerNowText, forgotPasswordText;
    private RelativeLayout reviseForgotLayout;
    private LinearLayout changeOtherLoginLayout, otherLoginWayLayout, otherLoginLayout, userAgreementLayout;
    private Button loginButton;
    private EditText inviteCodeEdit, accountEdit, pwdEdit;
    /**
     * Tracks whether the password is shown as plain text; togglePasswordVisibility flips it and
     * picks the icon and transformation method from it.
     */
    private boolean pwdVisible = false;
    private CheckBox protocolCheckBox;
    /**
     * Current input mode. initViews starts it in CODE and only the delayed runnables in
     * switchLoginWay change it, so between a switch request and its runnable the old mode still
     * applies to login().
     */
    private LoginMode mode;
    /**
     * Holds the code for each phone under MSG_CODE_ followed by the number, and its send time in
     * milliseconds under MSG_TIME_ followed by the number; onClick writes both and
     * loginWithSmsCode reads them.
     */
    private SharedPreferences prefs;
    /**
     * CODE treats the second field as an SMS verification code, PWD as a password that is
     * RSA-encrypted before it is sent.
     */
    public enum LoginMode {
        PWD, CODE
    }

    private ImageView backButton, cleanAccountButton, pwdVisibilityButton, qqLoginButton, wxLoginButton, wbLoginButton, threeLoginArrow;
    /**
     * Optional url extra from the starting intent, copied into the result intent on success so the
     * caller gets it back alongside the token.
     */
    private String redirectUrl;
    /**
     * Loaded from DataCache when the view is created and replaced with a bean built from the
     * server data after each successful login.
     */
    private NativeUserInfoBean userInfo;
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private ProgressDialog loadingDialog;
    /**
     * Shared request code for RegisterAndForgetActivity in both register and forgot-password
     * modes; onActivityResult only reacts to this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Starts the screen with only the isShowOtherLogin extra, so the layout title stays, no url is
     * returned with the result, and isFoldOtherLogin falls back to false.
     */
    public static void launch(Context context, boolean isShowOtherLogin) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isShowOtherLogin", isShowOtherLogin);
        context.startActivity(intent);
    }

    /**
     * Runs before initViews. It reads the cached user bean and opens the preference file that
     * holds SMS codes, using MODE_MULTI_PROCESS from Honeycomb on and MODE_PRIVATE before, then
     * inflates the layout without a parent.
     */
    @Override
    protected View createContentView() {
        DataCache cacheManager = DataCache.getInstance();
        userInfo = (NativeUserInfoBean) cacheManager.getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        prefs = mContext.getSharedPreferences(
                "MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        return LayoutInflater.from(mContext).inflate(R.layout.activity_new_login, null);
    }

    /**
     * Binds every view, wires the click listeners and the account watcher, applies the intent
     * extras, sets the login button's first state and builds the agreement text with two clickable
     * spans. The watcher is added before the saved number is filled in, so that setText fires
     * onTextChanged and the button is enabled for a returning user.
     */
    @Override
    protected void initViews() {
        titleText = findViewById(R.id.tv_toolbar);
        backButton = findViewById(R.id.iv_back);
        changeLoginWayText = findViewById(R.id.tv_change_login_way);
        accountEdit = findViewById(R.id.et_login_account_number);
        cleanAccountButton = findViewById(R.id.iv_clean_account_number);
        pwdEdit = findViewById(R.id.et_login_pwd);
        getCodeText = findViewById(R.id.tv_get_code);
        pwdVisibilityButton = findViewById(R.id.iv_visibility_pwd);
        loginButton = findViewById(R.id.bt_login);
        userAgreementLayout = findViewById(R.id.ll_user_agreement);
        userAgreementText = findViewById(R.id.tv_user_agreement);
        protocolCheckBox = findViewById(R.id.check_box_protocol);
        reviseForgotLayout = findViewById(R.id.rl_revise_and_forgot);
        registerNowText = findViewById(R.id.tv_register_now);
        forgotPasswordText = findViewById(R.id.tv_forgot_password);
        wxLoginButton = findViewById(R.id.iv_wx_login);
        qqLoginButton = findViewById(R.id.iv_qq_login);
        wbLoginButton = findViewById(R.id.iv_wb_login);
        otherLoginWayLayout = findViewById(R.id.ll_other_login_way);
        inviteCodeEdit = findViewById(R.id.et_invite_code);
        otherLoginLayout = findViewById(R.id.ll_other_login);
        changeOtherLoginLayout = findViewById(R.id.ll_change_other_login);
        threeLoginArrow = findViewById(R.id.iv_three_login_jt);
        inviteCodeHintText = findViewById(R.id.tv_click_input_invitecode);

        inviteCodeHintText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        changeOtherLoginLayout.setOnClickListener(this);
        changeLoginWayText.setOnClickListener(this);
        cleanAccountButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        pwdVisibilityButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerNowText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        wbLoginButton.setOnClickListener(this);

        accountEdit.addTextChangedListener(this);
        // Input type 2 is InputType.TYPE_CLASS_NUMBER, a digit keyboard for the SMS code that CODE
        // mode starts with; switchLoginWay sets the same value again when it returns to CODE.
        pwdEdit.setInputType(2);
        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        // A missing or empty title extra leaves the layout's default title in place.
        if (title != null && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        //登录完成后续回调 通知
        redirectUrl = intent.getStringExtra("url");
        // Third-party buttons show by default. launch lets a caller hide them, and the channel
        // check hides them whatever the extra says.
        boolean isShowOtherLogin = intent.getBooleanExtra("isShowOtherLogin", true);
        int subChannelId = VersionChecker.getInstance(mContext).getSubChannelId();       //subChannelId 为 8 时不显示三方登录
        Log.d(TAG5,"initView: subChId=" + subChannelId + "," + isShowOtherLogin);
        if (isShowOtherLogin && subChannelId != 8) {
            otherLoginWayLayout.setVisibility(View.VISIBLE);
        } else {
            otherLoginWayLayout.setVisibility(View.GONE);
        }
        // With isFoldOtherLogin, scale starts at 1 and the zero-length call below keeps the
        // third-party panel at full height. Without it, scale starts at 0 and the panel is
        // collapsed at once.
        boolean isFoldOtherLogin = intent.getBooleanExtra("isFoldOtherLogin", false);
        if (isFoldOtherLogin) {
            rotation = 360;
            scale = 1;
        }
        // Zero durations apply the starting panel state immediately. The call also flips scale, so
        // the first tap on ll_change_other_login does the opposite of this state.
        animateOtherLogin(0, 0);
        mode = LoginMode.CODE;
        // At this point the field holds only what the layout may prefill, so this usually disables
        // the button; the saved-number prefill below then enables it again through onTextChanged.
        String phoneNumber = accountEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNumber)) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.bt_bg_white_radius_selected);
        } else {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.bt_bg_qianblue_radius3dp_nomal);
        }

        // Number that login() saved under phoneKey on the last attempt. Restoring it and putting
        // the cursor at the end lets a returning user request a code straight away.
        String telephone = PrefsUtil.getString3(mContext, phoneKey);
        if (CommUtils.isNotEmpty(telephone)) {
            accountEdit.setText(telephone);
            accountEdit.setSelection(telephone.length());

        }
        // protocol_note must contain both the user_protocol and the privacy_police text. Otherwise
        // indexOf returns -1 and setSpan throws on the negative start.
        String content = mContext.getString(R.string.protocol_note);
        SpannableString spannableString = new SpannableString(content);
        int linkColor = getResources().getColor(R.color.app_toolbar);
        // Both spans come from PrivacyDialogHelper in the toolbar colour: the link span goes on
        // the privacy text and the url span on the protocol text.
        ClickableSpan privacySpan = PrivacyDialogHelper.createLinkSpan(mContext, linkColor, true);
        ClickableSpan protocolSpan = PrivacyDialogHelper.createUrlSpan(mContext, linkColor, true);
        String userProtocol = getString(R.string.user_protocol);
        int uPIndex = content.indexOf(userProtocol);
        spannableString.setSpan(protocolSpan, uPIndex, uPIndex + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String privacyPolice = getString(R.string.privacy_police);
        int priIndex = content.indexOf(privacyPolice);
        spannableString.setSpan(privacySpan, priIndex, priIndex + privacyPolice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans are drawn but ignore taps.
        userAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementText.setText(spannableString);
        //转折处加一个零宽空格
        userAgreementText.append("\u200B");
    }

    /* 弹出同意指引*/
    public boolean blockIfProtocolUnchecked() {
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            CommUtils.showGuideTip(mContext, protocolCheckBox);
            return true;
        }
        return false;
    }

    /**
     * Arrow angle moves through 0, 180 and 360. When it reaches 360 it is reset to 0 before the
     * next animation, so the arrow alternates between two headings and the value never grows.
     */
    private float rotation = 0;
    /**
     * Target vertical scale of the third-party panel, toggled between 0 and 1 by
     * animateOtherLogin.
     */
    private float scale = 0;
    /**
     * Animates the panel's scaleY to the value scale holds on entry and then flips scale, so
     * repeated calls alternate between collapse and expand. For example, scale 0 gives a target of
     * 0 and leaves 1 for the next call. The arrow animates from rotation to rotation + 180, and
     * rotation then advances by 180.
     */
    private void animateOtherLogin(long rotationDuration, long scaleDuration) {
        if (otherLoginLayout != null){
            if (scale == 0) {
                // Of the two chained scaleY calls, the later one sets the pending target, which
                // here is the current scale.
                ViewCompat.animate(otherLoginLayout).scaleY(scale + 1.0f).scaleY(scale).setDuration(scaleDuration).start();
                scale = 1;
            } else {
                ViewCompat.animate(otherLoginLayout).scaleY(scale - 1.0f).scaleY(scale).setDuration(scaleDuration).start();
                scale = 0;
            }
        }

        if (threeLoginArrow != null) {
            // Wrapping 360 back to 0 keeps the start angle of the next turn within one revolution.
            if (rotation == 360) {
                rotation = 0;
            }
            ViewCompat.animate(threeLoginArrow).rotation(rotation).rotation(rotation + 180).setDuration(rotationDuration).start();
            rotation += 180;
        }
    }

    /**
     * Registers the SMS event handler; onDestroy unregisters the same instance.
     */
    @Override
    protected void initData() {
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Routes taps by view id. Ids without a case fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_change_login_way:
                switchLoginWay();
                break;
            case R.id.iv_clean_account_number:
                accountEdit.getText().clear();
                break;
            case R.id.tv_get_code:
                // Checked first, so no request is made and no countdown starts while offline.
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("当前无网络连接");
                    return;
                }
                final String findPhone = accountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(findPhone)) {
                    showToast("手机号码不能为空");
                } else {
                    //进行手机号码的校验
                    if (PhoneUtils.isPhoneNumber(findPhone)) {
                        // Builds the request for the typed number. The countdown further down
                        // starts as soon as this request is queued, not when the reply arrives.
                        String phoneParam = RequestParamsHelper.getInstance().buildPhoneMsgParams(findPhone, 2, mContext);
                        RetrofitClient.getServiceApi().getPhoneMsg(phoneParam).enqueue(new Callback<PhoneMsgBean>() {
                            @Override
                            public void onResponse(Call<PhoneMsgBean> call, Response<PhoneMsgBean> response) {
                                if (response.isSuccessful()) {
                                    PhoneMsgBean pwdLoginBean = response.body();
                                    Log.d(TAG5, "pwdLoginBean = " + pwdLoginBean);
                                    if (pwdLoginBean != null) {
                                        int code = pwdLoginBean.getCode();
                                        // Code 200 with data carries the code itself, which is
                                        // saved locally for loginWithSmsCode to compare. 1000 and
                                        // 1001 show fixed messages, 1002 is only logged, and any
                                        // other code shows the server's own error text.
                                        switch (code) {
                                            case 200:
                                                //此处获取验证码成功后  进行验证码保存的流程
                                                PhoneMsgBean.DataBean phoneData = pwdLoginBean.getData();
                                                if (phoneData != null){
                                                    String  codeRight = phoneData.getCode();
                                                    if (!TextUtils.isEmpty(codeRight)) {
                                                        showToast("验证码已发送");
                                                        // Code and time are keyed by number, so codes
                                                        // requested for two numbers are both kept. A new
                                                        // request for the same number overwrites the old
                                                        // code and restarts its 30-minute window.
                                                        prefs.edit().putString("MSG_CODE_" + findPhone, codeRight).apply();
                                                        prefs.edit().putLong("MSG_TIME_" + findPhone, System.currentTimeMillis()).apply();
                                                    }else{
                                                        Log.d(TAG5,"code is empty");
                                                    }
                                                }else{
                                                    showToast("服务器异常,请重试");
                                                }
                                                break;
                                            case 1000:
                                                showToast("获取失败，请稍后再试");
                                                break;
                                            case 1001:
                                                showToast("今日获取验证码次数已达上限");
                                                break;
                                            case 1002:
                                                Log.d(TAG5,"已被注册。。。");
                                                break;
                                            default:
                                                showToast(pwdLoginBean.getError());
                                                break;
                                        }
                                    } else {
                                        Log.d(TAG5, "3333333");
                                        showToast("服务器异常,请重试");
                                    }
                                } else {
                                    // A failed HTTP status or a network failure shows a retry
                                    // toast; the countdown already started keeps running.
                                    Log.d(TAG5, "2222222");
                                    hideLoading();
                                    showToast("服务器异常,请重试");
                                }
                            }

                            @Override
                            public void onFailure(Call<PhoneMsgBean> call, Throwable t) {
                                hideLoading();
                                Log.d(TAG5, "onFailure " + t);
                                showToast("网络错误,请重试");
                            }
                        });

                        // Disables the button for the countdown and moves focus to the code field.
                        // The first handler message turns 60 into 59 and shows 59s.
                        getCodeText.setClickable(false);
                        pwdEdit.setFocusable(true);
                        pwdEdit.setFocusableInTouchMode(true);
                        pwdEdit.requestFocus();
                        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
                    } else {
                        showToast("请输入正确的手机号码!");
                    }
                }
                break;
            case R.id.iv_visibility_pwd:
                togglePasswordVisibility();
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.ll_change_other_login:
                // One-second durations make the panel toggle and the arrow turn run together.
                animateOtherLogin(1000, 1000);
                break;
            case R.id.tv_click_input_invitecode:
                // The invite code field stays hidden until this hint is tapped. Until then its
                // empty text is sent as the invite code.
                inviteCodeHintText.setVisibility(View.GONE);
                inviteCodeEdit.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_qq_login:
                loginWithPlatform(QQ.NAME);
                break;
            case R.id.iv_wx_login:
                loginWithPlatform(Wechat.NAME);
                break;
            case R.id.iv_wb_login:
                loginWithPlatform(SinaWeibo.NAME);
                break;
            case R.id.tv_register_now:
                // Register and forgot password both open RegisterAndForgetActivity with a type
                // extra and the shared REQUEST_CODE. onActivityResult fills in the account and
                // password it returns.
                Intent localintent = new Intent(mContext, RegisterAndForgetActivity.class);
                localintent.putExtra("title", "手机号注册");
                localintent.putExtra("type", "REGISTER");

                startActivityForResult(localintent, REQUEST_CODE);
                break;
            case R.id.tv_user_agreement:
                //启动用户协议，含隐私政策
                Intent intent = new Intent(mContext, UserAgreementActivity.class);
                intent.putExtra("urlLeft", ApiUrls.agreementUrl);//协议url
                intent.putExtra("urlRight", ApiUrls.privacyUrl);//隐私url
                intent.putExtra("toolbar", "用户协议");
                mContext.startActivity(intent);
                break;
            case R.id.tv_forgot_password:
                //忘记密码就是重置密码
                Intent intent1 = new Intent(mContext, RegisterAndForgetActivity.class);
                intent1.putExtra("title", "找回密码");
                intent1.putExtra("type", "FORGET");//重置
                startActivityForResult(intent1, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Starts third-party authorization only after the agreement is accepted. Any authorization
     * that is still valid is removed first so the user is asked again. The listener then receives
     * the profile map, and onComplete passes it, with the platform's user id, to
     * requestThirdPartyLogin.
     */
    private void loginWithPlatform(final String platformStr) {
        if (blockIfProtocolUnchecked()) {
            return;
        }
        final Platform sharePlatform = ShareSDK.getPlatform(platformStr);
        sharePlatform.SSOSetting(false);
        if (sharePlatform.isAuthValid()) {
            sharePlatform.removeAccount(true);
        }
        sharePlatform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, final HashMap<String, Object> userface) {
                if (userface == null) {
                    showToast("授权出错");
                } else {
                    // Posting to the main thread keeps the dialog call on the UI thread, whatever
                    // thread delivers onComplete.
                    ThreadPools.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });

                    // Read from the platform's local store after authorization and sent to the
                    // server as openid.
                    String uid = sharePlatform.getDb().getUserId();
                    requestThirdPartyLogin(platformStr, userface, uid, sharePlatform);

                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Clears a half-finished authorization so the next attempt starts fresh.
                if (sharePlatform.isAuthValid()) {
                    sharePlatform.removeAccount(true);
                }
                showToast("登录失败,请重试");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                showToast("取消登录");
            }
        });
        sharePlatform.showUser(null);
        sharePlatform.removeAccount(true);
    }

    /**
     * First step of third-party login. It fetches a public key and an app token, encrypts the
     * token with the key, then calls doThirdPartyLogin. Every failure branch removes the platform
     * authorization and hides the dialog shown in onComplete, and only the network-failure branch
     * also shows a toast.
     */
    private void requestThirdPartyLogin(String platformStr, Map<String, Object> userface, String uid, Platform thirdPlatForm) {
        RetrofitClient.getServiceApi().gainConfigToLogin().enqueue(new Callback<LoginConfigBean>() {
            @Override
            public void onResponse(Call<LoginConfigBean> call, Response<LoginConfigBean> response) {
                if (response.isSuccessful()) {
                    LoginConfigBean loginBean = response.body();
                    if (loginBean != null) {
                        // Key and token both come from the same config response's data.
                        String liRsa = loginBean.getData().getPublic_key();
                        //使用服务器下发的公钥加密 token
                        String apptk =  loginBean.getData().getToken();
                        String liToken = RsaUtil.encrypt(apptk, liRsa);
                        doThirdPartyLogin(platformStr, userface, liToken, uid, thirdPlatForm);
                    } else {
                        if (thirdPlatForm.isAuthValid()) {
                            thirdPlatForm.removeAccount(true);
                        }
                        hideLoading();
                    }
                } else {
                    if (thirdPlatForm.isAuthValid()) {
                        thirdPlatForm.removeAccount(true);
                    }
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<LoginConfigBean> call, Throwable t) {
                showToast("服务器异常，请重试");
                if (thirdPlatForm.isAuthValid()) {
                    thirdPlatForm.removeAccount(true);
                }
                hideLoading();
                String strinfo = t.toString();
                if (!TextUtils.isEmpty(strinfo) && strinfo != null) {
                    new Throwable("用户登录失败；来源=" + platformStr + ",--c错误信息==" + strinfo);
                }
            }
        });
    }

    /**
     * Maps each platform's own profile field names onto the server's common keys. QQ's
     * figureurl_2, WeChat's headimgurl and Weibo's profile_image_url all become head_img, and
     * WeChat's sex and the others' gender become sex. onClick only passes the three platform names
     * handled here, so one branch always builds the map.
     */
    private void doThirdPartyLogin(String platformStr, Map<String, Object> userface, String liToken, String uid, final Platform thirdPlatForm) {
        Map params = null;
        // Version code is sent as a decimal string in every branch, for example 42 becomes "42".
        int versionCode = ApkInfo.getPackageVersionCode(mContext, mContext.getPackageName());   //应用版本号
        if (TextUtils.equals(QQ.NAME, platformStr)) {
            params = new HashMap<>();
            params.put("openid", uid);         //openid
            params.put("from", platformStr);  //来源 qq Wechat   微博 SinaWeibo
            params.put("name", userface.get("nickname"));      //昵称
            params.put("head_img", userface.get("figureurl_2"));    //头像地址
            params.put("sex", userface.get("gender"));       //性别
            params.put("token", liToken);
            params.put("version", versionCode + "");
        } else if (TextUtils.equals(Wechat.NAME, platformStr)) {
            params = new HashMap<>();
            params.put("openid", uid);
            params.put("from", platformStr);
            params.put("name", userface.get("nickname"));
            params.put("head_img", userface.get("headimgurl"));
            params.put("sex", userface.get("sex"));
            params.put("token", liToken);
            params.put("version", versionCode + "");
        } else if (TextUtils.equals(SinaWeibo.NAME, platformStr)) {
            params = new HashMap<>();
            params.put("openid", uid);
            params.put("from", platformStr);
            params.put("name", userface.get("screen_name"));
            params.put("head_img", userface.get("profile_image_url"));
            params.put("sex", userface.get("gender"));
            params.put("token", liToken);
            params.put("version", versionCode + "");
        }

        RetrofitClient.getServiceApi().doLogin(params).enqueue(new Callback<UserBean>() {
            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                if (response.isSuccessful()) {
                    final UserBean userBean = response.body();
                    // Success needs an HTTP success, a body with code 200 and non-null data.
                    // Anything else counts as failure and revokes the platform authorization.
                    if (userBean != null && userBean.getCode() == 200 && userBean.getData() != null) {
                        UserBean.DataBean data = userBean.getData();
                        // platformFrom records the third-party source; the two phone login paths
                        // set it to an empty string.
                        data.setPlatformFrom(platformStr);
                        userInfo = new NativeUserInfoBean(data);
                        showToast("登录成功！");
                        // SPKEY_ISLONGIN is the stored logged-in flag, and all three login paths
                        // set it to true the same way.
                        PrefsUtil.putBoolean(mContext, "SPKEY_ISLONGIN", true);
                        hideLoading();

                        // The result intent carries the access token and the url, if one was
                        // given. The broadcast lets other screens refresh even when they did not
                        // start this activity for a result.
                        Intent intent = new Intent();
                        intent.putExtra("token", data.getAccess_token());
                        //用户登录成功，通知页面重新获取数据
                        if (redirectUrl != null) {
                            intent.putExtra("url", redirectUrl);
                        }
                        setResult(Activity.RESULT_OK, intent);
                        Intent intent1 = new Intent("SK_LOGIN_SUCCESS");
                        mContext.sendBroadcast(intent1);
                        finish();
                    } else {
                        if (thirdPlatForm.isAuthValid()) {
                            thirdPlatForm.removeAccount(true);
                        }
                        showToast("服务器异常,请重试");
                        hideLoading();
                        new Throwable("用户登录失败；来源=" + platformStr + ",--错误信息为userBean=null");
                    }
                } else {
                    if (thirdPlatForm.isAuthValid()) {
                        thirdPlatForm.removeAccount(true);
                    }
                    showToast("服务器异常,请重试");
                    hideLoading();
                    new Throwable("用户登录失败；来源=" + platformStr + ",--错误码为" + response.code());
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                if (thirdPlatForm.isAuthValid()) {
                    thirdPlatForm.removeAccount(true);
                }
                showToast("网络请求错误，请重试");
                hideLoading();
            }
        });
    }

    /**
     * Entry for the login button in both modes. It checks the agreement, requires both fields to
     * be non-empty and the number to be valid, then shows the dialog and saves the number before
     * dispatching. Every validation failure returns before the dialog appears, and every later
     * branch must call hideLoading.
     */
    private void login() {
        if (blockIfProtocolUnchecked()) {
            return;
        }

        final String username = accountEdit.getText().toString().trim();
        final String password = pwdEdit.getText().toString().trim();
        // The empty-field message names the code or the password depending on mode.
        boolean isEmtry = TextUtils.isEmpty(username) || TextUtils.isEmpty(password);
        if (isEmtry) {
            if (mode == LoginMode.CODE) {
                showToast("手机号码或验证码不能为空");
            } else {
                showToast("手机号码或密码不能为空");
            }
            return;
        }
        if (!PhoneUtils.isPhoneNumber(username)) {
            showToast("请输入正确的手机号码!");
            return;
        }
        showLoading();
        // Saved on every attempt that passes validation, even one that later fails, so initViews
        // prefills it next time.
        PrefsUtil.putString(mContext, phoneKey, username);
        //短信验证码登录逻辑
        if (mode == LoginMode.CODE) {
            loginWithSmsCode(username, password);
        } else {
            //密码登录，密码RSA加密
            encryptPasswordAndLogin(username, password);
        }
    }

    /**
     * Fetches the server's login config to get a public key, RSA-encrypts the typed password with
     * it and passes the cipher text to loginWithPassword. Every failure hides the dialog and shows
     * a toast without calling loginWithPassword.
     */
    private void encryptPasswordAndLogin(String username, final String password) {

        RetrofitClient.getServiceApi().gainConfigToLogin().enqueue(new Callback<LoginConfigBean>() {
            @Override
            public void onResponse(Call<LoginConfigBean> call, Response<LoginConfigBean> response) {
                if (response.isSuccessful()) {
                    LoginConfigBean logConfigBean = response.body();
                    if (logConfigBean != null) {
                        //使用公钥对密码加密
                        String publicKey = logConfigBean.getData().getPublic_key();
                        String liToken = RsaUtil.encrypt(password, publicKey);
                        loginWithPassword(username, liToken);
                    } else {
                        hideLoading();
                        showToast("服务器异常,请重试");
                    }
                } else {
                    hideLoading();
                    showToast("服务器异常,请重试");
                }
            }

            @Override
            public void onFailure(Call<LoginConfigBean> call, Throwable t) {
                hideLoading();
                showToast("网络错误,请重试");
            }
        });
    }

    /**
     * Sends the phone number, encrypted password, version code, invite code and stored new-user
     * flag. A body with a code other than 200 shows the server's error text, and code 200
     * completes login the same way as the other paths.
     */
    private void loginWithPassword(String username, String pwdEncryp) {

        int versionCode = ApkInfo.getPackageVersionCode(mContext, mContext.getPackageName());
        // Passed to the server as read from preferences, without interpretation here.
        String isNewUser = PrefsUtil.getString3(mContext, "SPKEY_IS_NEWUSER");
        String inviteCode = inviteCodeEdit.getText().toString().trim();

        RetrofitClient.getServiceApi().pwdLoginSK(username, pwdEncryp, versionCode + "", inviteCode, isNewUser).enqueue(new Callback<UserBean>() {
            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                if (response.isSuccessful()) {
                    final UserBean pwdLoginBean = response.body();
                    Log.d(TAG5, "pwdLoginBean = " + pwdLoginBean);
                    if (pwdLoginBean != null) {
                        int code=  pwdLoginBean.getCode();
                        if (code != 200) {   //errorcode
                            hideLoading();
                            showToast(pwdLoginBean.getError());
                        } else {
                            UserBean.DataBean data = pwdLoginBean.getData();
                            data.setPlatformFrom("");
                            userInfo = new NativeUserInfoBean(data);

                            PrefsUtil.putBoolean(mContext, "SPKEY_ISLONGIN", true);
                            showToast("登录成功");
                            hideLoading();
                            Intent intent = new Intent();
                            intent.putExtra("token", data.getAccess_token());
                            //用户登录成功，通知页面重新获取数据
                            if (redirectUrl != null) {
                                intent.putExtra("url", redirectUrl);
                            }
                            setResult(Activity.RESULT_OK, intent);
                            Intent intent1 = new Intent("SK_LOGIN_SUCCESS");
                            mContext.sendBroadcast(intent1);
                            finish();
                        }
                    } else {
                        hideLoading();
                        showToast("服务器异常,请重试");
                    }
                } else {
                    hideLoading();
                    showToast("服务器异常,请重试");
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                hideLoading();
                showToast("网络错误,请重试");
            }
        });
    }

    /**
     * Checks the typed code locally before calling checkSmsCode. It must equal the code saved for
     * this number, and that code must be no more than 30 whole minutes old.
     */
    private void loginWithSmsCode(String username, String code) {
        int versionCode = ApkInfo.getPackageVersionCode(mContext, mContext.getPackageName());
        String isNewUser = PrefsUtil.getString3(mContext, "SPKEY_IS_NEWUSER");
        String inviteCode = inviteCodeEdit.getText().toString().trim();
        String verifyCode = pwdEdit.getText().toString().trim();
        //从SharedPreferences获取验证码
        String mVerifyCode = prefs.getString("MSG_CODE_"+ username, "");
        long preCodeTime = prefs.getLong("MSG_TIME_" + username, 0);
        // Whole minutes elapsed, truncated. A code sent 30 min 59 s ago gives 1859000 / 60000 = 30
        // and passes; one sent 31 min 10 s ago gives 31 and is rejected.
        int diffTime = (int) ((System.currentTimeMillis() - preCodeTime) / (1000 * 60));
        Log.d(TAG5, "diffTime = " + diffTime);
        // preCodeTime 0 means no code was ever stored for this number, so the age check is
        // skipped. The empty stored code then cannot equal the non-empty input that login()
        // ensured, and the user sees 验证码错误.
        if (diffTime > 30 && preCodeTime != 0) {
            showToast("您输入的验证码已过期，请重新获取验证码！");
            hideLoading();
            return;
        }
        // code and verifyCode both hold the trimmed field text; the server receives code.
        if (TextUtils.equals(verifyCode, mVerifyCode)) {
            RetrofitClient.getServiceApi().checkSmsCode(username, code, versionCode+"", inviteCode, isNewUser).enqueue(new Callback<UserBean>() {
                @Override
                public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                    if (response != null){
                        Log.d(TAG5,"response " + response.code() + "\n" + response.body() + "\n" + response.errorBody() + "\n" + response.headers());
                    }

                    if (response.isSuccessful()) {
                        UserBean userBean = response.body();
                        if (userBean != null) {
                            int code = userBean.getCode();
                            // Code 200 completes login as in the other paths; any other code shows
                            // the server's error text.
                            if (code == 200) {
                                UserBean.DataBean data = userBean.getData();
                                data.setPlatformFrom("");
                                userInfo = new NativeUserInfoBean(data);
                                PrefsUtil.putBoolean(mContext, "SPKEY_ISLONGIN", true);
                                showToast("登录成功");
                                hideLoading();
                                Intent intent = new Intent();
                                intent.putExtra("token", data.getAccess_token());
                                //用户登录成功，通知页面重新获取数据
                                if (redirectUrl != null) {
                                    intent.putExtra("url", redirectUrl);
                                }
                                setResult(Activity.RESULT_OK, intent);
                                Intent intent1 = new Intent("SK_LOGIN_SUCCESS");
                                mContext.sendBroadcast(intent1);
                                finish();
                            } else {
                                hideLoading();
                                showToast(userBean.getError());
                            }
                        } else {
                            showToast("服务器异常，请重试");
                            hideLoading();
                        }
                    } else {
                        // The error body is read only for the log. If reading it fails, the
                        // exception is printed and the generic toast still shows.
                        ResponseBody error = response.errorBody();
                        try {
                            Log.d(TAG5, "onResponse:  + " + error.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        showToast("服务器异常，请重试");
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(Call<UserBean> call, Throwable t) {
                    showToast("网络请求错误，请重试");
                    hideLoading();
                }
            });
        } else {
            showToast("验证码错误");
            hideLoading();
        }
    }

    /**
     * Preference key for the last number, written by login() and read by initViews.
     */
    private String phoneKey = "SAVE_LOGIN_TEL";

    /**
     * HideReturnsTransformationMethod shows the text plainly and PasswordTransformationMethod
     * masks it. The icon always matches the new state, and setSelection afterwards puts the caret
     * after the last character.
     */
    private void togglePasswordVisibility() {
        if (!pwdVisible) {
            pwdVisibilityButton.setImageResource(R.drawable.icon_pwd_visible);
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdVisible = true;
        } else {
            pwdVisibilityButton.setImageResource(R.drawable.icon_pwd_invvisible);
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdVisible = false;
        }
        //设置光标位置
        int currentPosition = pwdEdit.getText().toString().length();
        pwdEdit.setSelection(currentPosition);
    }

    /**
     * Shows a loading dialog, then after one second on the main-looper handler swaps every view
     * between the two modes and clears the second field, so any typed code or password is dropped.
     * mode only changes inside the delayed runnable, which is why onActivityResult waits the same
     * second before filling in the password.
     */
    private void switchLoginWay() {
        LoadingDialog.show(mContext);
        //切换到密码登录
        if (mode == LoginMode.CODE) {
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setText("账号密码登录");
                    changeLoginWayText.setText("手机号登录");
                    pwdVisibilityButton.setVisibility(View.VISIBLE);
                    getCodeText.setVisibility(View.GONE);
                    reviseForgotLayout.setVisibility(View.VISIBLE);
                    pwdEdit.setHint("请输入密码");
                    // Text class with the web-password variation masks the input and allows
                    // letters, replacing the numeric type used for codes.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                    mode = LoginMode.PWD;
                    pwdEdit.getText().clear();
                    if (pwdVisible) {
                        pwdVisibilityButton.setImageResource(R.drawable.icon_pwd_invvisible);
                    }
                    LoadingDialog.dismiss();
                }
            }, 1000);
            //切换到验证码登录
        } else if (mode == LoginMode.PWD) {
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setText("手机号快捷登录");
                    changeLoginWayText.setText("账号密码登录");
                    pwdVisibilityButton.setVisibility(View.GONE);
                    getCodeText.setVisibility(View.VISIBLE);
                    reviseForgotLayout.setVisibility(View.GONE);
                    pwdEdit.setHint("请输入验证码");
                    // Back to the numeric keyboard used for SMS codes.
                    pwdEdit.setInputType(2);
                    mode = LoginMode.CODE;
                    pwdEdit.getText().clear();
                    LoadingDialog.dismiss();
                }
            }, 1000);
        } else {
            LoadingDialog.dismiss();
            Log.d(TAG5, "111");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only the account field has this watcher. Non-empty text shows the clear icon and makes the
     * login button clickable with the selected background, and empty text reverses both. The null
     * checks make it a no-op while the views are unbound.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s.toString())) {
            if (cleanAccountButton != null && loginButton != null) {
                cleanAccountButton.setVisibility(View.VISIBLE);
                loginButton.setClickable(true);
                loginButton.setBackgroundResource(R.drawable.bt_bg_white_radius_selected);
            }
        } else {
            if (cleanAccountButton != null && loginButton != null) {
                cleanAccountButton.setVisibility(View.GONE);
                loginButton.setClickable(false);
                loginButton.setBackgroundResource(R.drawable.bt_bg_qianblue_radius3dp_nomal);
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Takes the account and password returned by RegisterAndForgetActivity. In CODE mode,
     * switchLoginWay posts its runnable first with the same 1000 ms delay, so fillPwd, posted
     * after it, runs after the switch has cleared the field and set the password type. If the
     * order were reversed, the filled password would be wiped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled result leaves the fields untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            String username = data.getStringExtra("account");
            final String password = data.getStringExtra("pwd");
            accountEdit.setText(username);
            Runnable fillPwd = new Runnable() {
                @Override
                public void run() {
                    pwdEdit.setText(password);
                    pwdEdit.requestFocus();
                    pwdEdit.setSelection(pwdEdit.getText().length());
                }
            };
            //返回的是密码，验证码模式下先切到密码登录再填入
            if (mode == LoginMode.CODE) {
                switchLoginWay();
                countdownHandler.postDelayed(fillPwd, 1000);
            } else {
                fillPwd.run();
            }
        }
    }

    /**
     * Skips showing on a destroyed activity from API 17 on, where isDestroyed exists. The dialog
     * is built once and reused. When ResourceUtil2 resolves progress_ly to a non-zero id, that
     * layout is set after show() on every call.
     */
    private void showLoading() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mContext);
            String loadstr = "正在登录中。。。";
            loadingDialog.setMessage(loadstr);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        int idOfstr = ResourceUtil2.getLayoutId("progress_ly", mContext);
        if (idOfstr != 0) {
            loadingDialog.setContentView(idOfstr);
        }
    }

    /**
     * Does nothing if showLoading never built the dialog, so failure paths can call it
     * unconditionally.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private static final int MSG_COUNTDOWN = 0;
    /**
     * Seconds left before Get Code can be tapped again; reset to 60 when it reaches 0.
     */
    private int countdown = 60;
    /**
     * Main-looper handler shared by the countdown messages and the delayed runnables of
     * switchLoginWay and onActivityResult. Each MSG_COUNTDOWN message schedules the next one a
     * second later.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Decrements before showing. From 60, the first message shows 59s, and the
                    // 60th, about 59 seconds after the first, reaches 0, restores 重新获取, re-enables
                    // the button and resets to 60.
                    countdown--;
                    if (countdown <= 0) {
                        getCodeText.setText("重新获取");
                        countdown = 60;
                        getCodeText.setClickable(true);
                        // Drops any still-queued countdown message so the timer stops here.
                        countdownHandler.removeMessages(MSG_COUNTDOWN);
                    } else {
                        getCodeText.setText(countdown + "s");
                        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * SMSSDK callback registered in initData. A completed GET_VERIFICATION_CODE event shows a
     * toast. For any other result, data is cast to Throwable, and when result is 0 its message is
     * parsed as JSON into ErrorResponse; known codes map to toasts and unknown ones are ignored.
     */
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                // 根据回调类型来判断
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    showToast("发送验证码成功");
                }
            } else {
                Throwable throwable = (Throwable) data;
                throwable.printStackTrace();
                //result为0时候要解析处理返回的实体类
                if (result == 0) {
                    String message = throwable.getMessage();
                    if (message != null && !TextUtils.isEmpty(message)) {
                        try {
                            // Parse failures, including a null result that fails at getCode, are
                            // caught and only printed.
                            ErrorResponse er = GsonUtils.fromJson2(message, ErrorResponse.class);

                            switch (er.getCode()) {
                                case 400:
                                    showToast("客户端请求不能被识别");
                                    break;
                                case 462:
                                    showToast("每分钟发送短信的数量超过限制");
                                    break;
                                case 463:
                                    showToast("手机号码每天发送次数超限");
                                    break;
                                case 464:
                                    showToast("每台手机每天发送次数超限");
                                    break;
                                case 465:
                                    showToast("号码在App中每天发送短信的次数超限");
                                    break;
                                case 472:
                                    showToast("客户端请求发送短信验证过于频繁");
                                    break;
                                case 477:
                                    showToast("当前手机号发送短信的数量超过限额");
                                    break;
                                case 478:
                                    showToast("当前手机号发送超过限额");
                                    break;
                                case 500:
                                    showToast("服务器内部错误,请重试");
                                    break;
                                case 600:
                                    showToast("请求太频繁,请稍后重试");
                                    break;
                                case 601:
                                    showToast("短信发送受限");
                                    break;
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

    /**
     * Unregisters the handler added in initData so SMSSDK stops calling back into a finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
    }

    /**
     * Gson fills code and message from the SMS error JSON, and smsEventHandler switches on code.
     */
    private class ErrorResponse {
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


}
