/*
 * Drives the gesture-lock screen in three modes picked from intent extras: setting a new pattern
 * (isSetPwd), closing the lock (isClose), or verifying the saved pattern, which also loads an ad
 * for slot 19. initViews reads the extras, shapes the UI for the mode and wires GestureLockView
 * callbacks that update prompts and, on success, write or clear the SPKEY_* preference keys.
 * navigateByTarget routes to the next screen by startTarget and finishes; the safe-number dialog
 * and onDestroy both reuse it. pwdPending records whether the screen ends without verification, so
 * onDestroy can still continue the forget-password route.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ADBean;
import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.game.R;
import com.zenlalio.yljt.app.gesture.GestureLockListener;
import com.zenlalio.yljt.app.gesture.GestureLockView;
import com.zenlalio.yljt.download.ImageLoader2;

import java.util.List;

public class SignPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra naming where to go once the lock is passed: TARGET_SET_PWD, TARGET_FORGET_PWD
     * or TARGET_CLOSE_PWD; -1 when absent.
     */
    public static final String EXTRA_START_TARGET = "START_TARGET";
    public static final int TARGET_SET_PWD = 1;
    public static final int TARGET_FORGET_PWD = 2;
    public static final int TARGET_CLOSE_PWD = 3;
    private LinearLayout contentLayout, redrawAndOkLayout;
    private TextView notificationText, handleText, titleText, redrawText, saveText, forgetPwdText, hintText;
    private ImageView backButton, adImage;
    private View rootView;
    private GestureLockView gestureLockView;
    /**
     * pwdPending stays true until a pattern is verified or the safe number matches;
     * onActivityResult sets it true again after saving, so onDestroy can continue the
     * forget-password route.
     */
    private boolean isSetPwd, isClose, isForgetPwd, pwdPending = true;
    private int startTarget = -1;
    private AdActionHandler adHandler;
    /**
     * Created on the thread that builds the activity, so the delayed prompt posted through it runs
     * on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected View createContentView() {
        //init ui
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_gesture_lock, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        contentLayout = rootView.findViewById(R.id.ll_content);
        notificationText = rootView.findViewById(R.id.tv_notification01);
        backButton = rootView.findViewById(R.id.iv_back);
        handleText = rootView.findViewById(R.id.tv_handle);
        titleText = rootView.findViewById(R.id.tv_title);
        redrawAndOkLayout = rootView.findViewById(R.id.ll_redrawAndok);
        redrawText = rootView.findViewById(R.id.tv_signpwd_redraw);
        saveText = rootView.findViewById(R.id.tv_signpwd_save);
        hintText = rootView.findViewById(R.id.tv_signpwd_hint);
        forgetPwdText = rootView.findViewById(R.id.tv_forget_sign_pwd);
        adImage = rootView.findViewById(R.id.iv_sign_pwd_ad);
        handleText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        redrawText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);

        isSetPwd = getIntent().getBooleanExtra("isSetPwd", false);
        isClose = getIntent().getBooleanExtra("isClose", false);
        isForgetPwd = getIntent().getBooleanExtra("isForgetPwd", false);
        // The explicit target is read after the mode flags; close mode then overrides it with
        // TARGET_CLOSE_PWD so navigateByTarget takes the close branch.
        startTarget = getIntent().getIntExtra(EXTRA_START_TARGET, -1);
        if (isClose) {
            hintText.setVisibility(View.INVISIBLE);
            notificationText.setText("请绘制您的手势密码");
            backButton.setVisibility(View.VISIBLE);
            handleText.setVisibility(View.GONE);
            titleText.setText("关闭密码");
            startTarget = TARGET_CLOSE_PWD;
            // The forgot-password link appears only when a safe number is stored under
            // SIGN_PWD_SAFE_NUM.
            if (CommUtils.isNotEmpty(PrefsUtil.getString3(mContext, "SIGN_PWD_SAFE_NUM"))) {
                forgetPwdText.setVisibility(View.VISIBLE);
            }
        } else if (!isSetPwd) {
            // Verify mode hides ll_content, the back arrow and the handle text.
            contentLayout.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.GONE);
            handleText.setVisibility(View.GONE);
            titleText.setText("验证密码");
            if (CommUtils.isNotEmpty(PrefsUtil.getString3(mContext, "SIGN_PWD_SAFE_NUM"))) {
                forgetPwdText.setVisibility(View.VISIBLE);
            }

            //加载广告
            AdPresenter adPresenter = new AdPresenter(mContext, this);
            // Slot 19 with its own show-type, position and count keys; showAdImage displays an ad
            // and reports clicks under the same slot tag.
            adPresenter.loadAd("19", "SPKEY_AD_SHOWTYPE19", "SPKEY_ADLIST_POSITION19", "SPKEY_AD_SHOW_COUNT19");
        }
        //初始化手势锁控件
        gestureLockView = rootView.findViewById(R.id.gustureLock);
        if (gestureLockView != null) {
            // Tells the view whether it records a new pattern or checks a drawing against the
            // saved one.
            gestureLockView.setIsSetPwd(isSetPwd);
            gestureLockView.setGuestureLockListener(new GestureLockListener() {
                @Override
                public void onPwdSetComplete() {
                    if (notificationText != null) {
                        notificationText.setText("您的新手势密码");
                        // Save becomes usable once the confirming draw completes, and is tinted
                        // blue to show it.
                        saveText.setEnabled(true);
                        saveText.setTextColor(Color.parseColor("#2196f3"));
                    }
                }

                @Override
                public void onSaveFailed() {
                    ToastUtils.show(mContext, "保存失败，请重试!!!");
                }

                @Override
                public void onDrawStart() {
                    if (notificationText != null) {
                        notificationText.setText("完成后松开手指");
                    }
                }

                @Override
                public void onFirstPatternRecorded() {
                    if (notificationText != null) {
                        notificationText.setText("已记录图案");
                        // The first draw is acknowledged at once, then after 500 ms the prompt
                        // asks for a confirming draw and the redraw/save row appears.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notificationText.setText("再次绘制图案进行确认");
                                redrawAndOkLayout.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                }

                @Override
                public void onTooFewPoints() {
                    if (notificationText != null) {
                        notificationText.setText("至少需要连接四个点，请重试");
                    }
                }

                @Override
                public void onRequestSafeQuestion() {
                    // Request code 100 is handled in onActivityResult, which commits the drafted
                    // pattern once the safe-question screen returns RESULT_OK.
                    startActivityForResult(new Intent(mContext, SafeQuestionActivity.class), 100);
                }

                @Override
                public void onPatternMismatch() {
                    if (notificationText != null) {
                        notificationText.setText("两次绘制的密码不一样");
                    }
                }

                @Override
                public void onVerifySuccess() {
                    // Clearing pwdPending first keeps onDestroy from navigating a second time
                    // after this navigation finishes the activity.
                    pwdPending = false;
                    // In close mode the lock flags and stored pattern are wiped and
                    // click_back=true is returned; otherwise navigation follows startTarget.
                    if (SignPwdActivity.this.isClose) {
                        ToastUtils.show(mContext, "您的手势密码已关闭");
                        PrefsUtil.putBoolean(mContext, "SPKEY_HAVE_PWD", false);
                        PrefsUtil.putBoolean(mContext, "SPKEY_PWD", false);
                        PrefsUtil.putString(mContext, "SPKEY_PWD_CONTENT", "");
                        Intent in2 = new Intent();
                        in2.putExtra("click_back", true);
                        setResult(RESULT_OK, in2);
                        SignPwdActivity.this.finish();
                    } else {
                        navigateByTarget(false);
                    }
                }

                @Override
                public void onVerifyFailed() {
                    ToastUtils.show(mContext, "验证失败");
                }
            });
        }
    }

    /**
     * val is true only when reached through the safe-number dialog. TARGET_SET_PWD opens
     * MainActivity and, through the dialog, also a fresh set-pattern screen; TARGET_FORGET_PWD
     * either restarts this screen in set mode carrying gameid, gamelib and user, or opens
     * ShortCutActivity with those extras and isNeedPwd=1; TARGET_CLOSE_PWD clears the lock and
     * returns click_back=true. Any other target, such as -1, just finishes.
     */
    private void navigateByTarget(boolean val) {
        if (startTarget == TARGET_SET_PWD) {//设置/验证密码
            startActivity(new Intent(SignPwdActivity.this.mContext, MainActivity.class));
            if (val) {
                Intent intent = new Intent(SignPwdActivity.this, SignPwdActivity.class);
                intent.putExtra("isSetPwd", true);
                startActivity(intent);
            }
        } else if (startTarget == TARGET_FORGET_PWD) {//忘记手势密码
            if (val) {
                Intent in = new Intent(SignPwdActivity.this.mContext, SignPwdActivity.class);
                // The relaunched screen carries isForgetPwd and target 2, so if the user leaves it
                // without saving, its onDestroy still opens ShortCutActivity.
                in.putExtra(EXTRA_START_TARGET, 2);
                in.putExtra("isSetPwd", true);
                in.putExtra("isForgetPwd", true);
                in.putExtra("gameid", getIntent().getStringExtra("gameid"));
                in.putExtra("gamelib", getIntent().getStringExtra("gamelib"));
                in.putExtra("user", getIntent().getIntExtra("user", 0));
                startActivity(in);
            } else {
                Intent in = new Intent(SignPwdActivity.this, ShortCutActivity.class);
                in.putExtra("gameid", getIntent().getStringExtra("gameid"));
                in.putExtra("gamelib", getIntent().getStringExtra("gamelib"));
                in.putExtra("user", getIntent().getIntExtra("user", 0));
                in.putExtra("isNeedPwd", 1);
                startActivity(in);
            }
        } else if (startTarget == TARGET_CLOSE_PWD) {//关闭手势密码
            ToastUtils.show(mContext, "您的手势密码已关闭");
            PrefsUtil.putBoolean(mContext, "SPKEY_HAVE_PWD", false);
            PrefsUtil.putBoolean(mContext, "SPKEY_PWD", false);
            PrefsUtil.putString(mContext, "SPKEY_PWD_CONTENT", "");
            Intent in2 = new Intent();
            in2.putExtra("click_back", true);
            setResult(RESULT_OK, in2);
        }
        // Runs for every target, including -1, so this screen never stays beneath the one it
        // opened.
        this.finish();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Promotes the draft in SPKEY_DRAW_PWD_CONTENT to SPKEY_PWD_CONTENT, turns both lock
            // flags on, empties the draft and returns click_back=false; pwdPending is set true so
            // that, in forget mode with target 2, onDestroy then opens ShortCutActivity.
            if (requestCode == 100) {
                pwdPending = true;
                String content = PrefsUtil.getString3(mContext, "SPKEY_DRAW_PWD_CONTENT");
                PrefsUtil.putString(mContext, "SPKEY_PWD_CONTENT", content);
                PrefsUtil.putBoolean(mContext, "SPKEY_HAVE_PWD", true);
                PrefsUtil.putString(mContext, "SPKEY_DRAW_PWD_CONTENT", "");
                PrefsUtil.putBoolean(mContext, "SPKEY_PWD", true);
                ToastUtils.show(mContext, "保存成功");
                Intent in = new Intent();
                in.putExtra("click_back", false);
                setResult(RESULT_OK, in);
                SignPwdActivity.this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving via back clears a half-set pattern and reports click_back=true; in close
                // mode the lock stays on until the pattern is verified.
                if (!isClose) {
                    PrefsUtil.putBoolean(mContext, "SPKEY_HAVE_PWD", false);
                    PrefsUtil.putString(mContext, "SPKEY_PWD_CONTENT", "");
                    Intent in2 = new Intent();
                    in2.putExtra("click_back", true);
                    setResult(RESULT_OK, in2);
                }
                SignPwdActivity.this.finish();
                break;
            case R.id.tv_forget_sign_pwd:
                showForgetPwdDialog();
                break;
            case R.id.tv_handle:
                if (gestureLockView != null)
                    gestureLockView.notifyStatus();
                break;
            case R.id.tv_signpwd_redraw:
                // Redraw resets the view and erases both the draft and any stored pattern,
                // returning to the first-draw prompt with the redraw/save row hidden.
                if (notificationText != null) {
                    notificationText.setText("绘制解锁图案，请至少连接4个点");
                    gestureLockView.clearPattern();
                    redrawAndOkLayout.setVisibility(View.GONE);
                    PrefsUtil.putBoolean(mContext, "SPKEY_HAVE_PWD", false);
                    PrefsUtil.putString(mContext, "SPKEY_DRAW_PWD_CONTENT", "");
                    PrefsUtil.putString(mContext, "SPKEY_PWD_CONTENT", "");
                }
                break;
            // Save, like tv_handle, defers to gestureLockView.notifyStatus; save is enabled in
            // onPwdSetComplete.
            case R.id.tv_signpwd_save:
                if (gestureLockView != null) {
                    gestureLockView.notifyStatus();
                }
                break;
        }
    }

    private void showForgetPwdDialog() {
        final AlertDialog dialog = DialogUtil.createDialog(mContext, R.layout.dialog_input_sign_safepwd_layout);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside the
        // AlertDialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final EditText text = dialog.findViewById(R.id.et_safe_num);
        dialog.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed; an empty entry does nothing, a mismatch with SIGN_PWD_SAFE_NUM
                // shows a toast and keeps the dialog open, and a match wipes the lock and calls
                // navigateByTarget(true).
                String num = text.getText().toString().trim();
                if (CommUtils.isNotEmpty(num)) {
                    if (TextUtils.equals(num, PrefsUtil.getString3(mContext, "SIGN_PWD_SAFE_NUM"))) {
                        pwdPending = false;
                        PrefsUtil.putBoolean(mContext, "SPKEY_HAVE_PWD", false);
                        PrefsUtil.putBoolean(mContext, "SPKEY_PWD", false);
                        PrefsUtil.putString(mContext, "SPKEY_PWD_CONTENT", "");
                        navigateByTarget(true);
                    } else {
                        showToast("密码不匹配");
                    }
                }
            }
        });
    }

    public void showAdImage(List<ADBean.DataBean.ListBean> mList, int flag, int pos) {
        // pos must be a valid index into mList; the chosen entry is captured so the click listener
        // reports that ad under slot 19.
        final ADBean.DataBean.ListBean bean = mList.get(pos);
        adImage.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(mContext, bean.getPic(), adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(bean, "", "19");
            }
        });
    }

    public void onAdClick(ADBean.DataBean.ListBean listBean, String keyType, String adShowTag) {
        // The click is reported before routing, so unsupported types are counted too; the type
        // string is parsed as an int, and a non-numeric value throws NumberFormatException before
        // any branch runs.
        AdStatsHelper.reportAdClick(false, mContext, keyType, adShowTag, listBean.getId(), "0", "2", -1);
        switch (Integer.parseInt(listBean.getType())) {
            case 2:
                ArticleActivity.startArticleWithBack(mContext, listBean.getLink(), listBean.getPic(), listBean.getDescribe(), listBean.getBack_url(), true);
                break;
            case 3:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(listBean.getLink());
                intent.setData(content_url);
                mContext.startActivity(intent);
                break;
            case 4:
                // Types 4 and 5 share one AdActionHandler, created on first use; type 5 also
                // passes the package name.
                if (adHandler == null) {
                    adHandler = new AdActionHandler(mContext);
                }
                adHandler.showDialog(listBean.getTitle(), listBean.getLink());
                break;
            case 5:
                if (adHandler == null) {
                    adHandler = new AdActionHandler(mContext);
                }
                adHandler.showDialogWithPkg(listBean.getTitle(), listBean.getLink(), listBean.getPkg_name());
                break;
            case 10:
                Intent intent2 = new Intent(mContext, AppChangeActivity.class);
                startActivity(intent2);
                break;
            case 11:
                //进入隐私空间
                if (PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_ISLOOK_PRIV_SPAC_GUIDE") && CommUtils.isVip()) {//引导页看过后
                    if (CommUtils.isVip()) {
                        mContext.startActivity(new Intent(mContext, PrivSpaceActivity.class));
                    } else {
                        //非VIP
                        CommUtils.showPrivacySpaceMemberDialog(mContext);
                    }
                } else {
                    Intent intent22 = new Intent(SignPwdActivity.this.mContext, PrivacyGuideActivity.class);
                    mContext.startActivity(intent22);
                }
                break;
            default:
                // Any other type, e.g. 7, ends in a toast asking the user to upgrade.
                showToast("请先升级最新版本哦~");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isSetPwd) {//设置密码界面返回时清除密码
            PrefsUtil.putBoolean(mContext, "SPKEY_HAVE_PWD", false);
            PrefsUtil.putString(mContext, "SPKEY_PWD_CONTENT", "");
            // Reports click_back=true, the same result the back arrow gives outside close mode.
            Intent in2 = new Intent();
            in2.putExtra("click_back", true);
            setResult(RESULT_OK, in2);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The draft pattern is always discarded so a half-drawn setup never carries over to the
        // next visit.
        PrefsUtil.putString(mContext, "SPKEY_DRAW_PWD_CONTENT", "");
        // Only an unfinished forget-password screen continues: with target 2 it opens
        // ShortCutActivity through navigateByTarget(false), and pwdPending is cleared so this
        // happens once.
        if (pwdPending && isForgetPwd) {
            if (startTarget == TARGET_FORGET_PWD) {
                navigateByTarget(false);
            }
            pwdPending = false;
        }
    }
}
