/*
 * Builds the settings screen: createContentView loads the cached user info and inflates the
 * layout, initViews looks up views and wires their clicks, and initData sets the title and shows
 * or hides the update badge and account controls from stored flags. onClick routes every tap. The
 * update entry queries the server asynchronously and then shows either a download dialog or a
 * toast. Logout and cancellation both open the confirm dialog built by createDialog. When the
 * cached user came from QQ, Wechat or SinaWeibo, that platform's authorization is removed, and
 * then clearLoginState resets stored flags, hides the account controls and broadcasts the logout.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.torsarix.nui.ui.SystemPermissionActivity;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.Version_appBean;
import com.zenlalio.game.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutActivity";

    private TextView toolbarTitle;
    private ImageView backButton;
    private View rootView;
    private RelativeLayout updateLayout;
    private TextView aboutOurText;
    /**
     * Created on the first check that finds a newer version and reused by later checks, so
     * repeated taps share one UpdateAppUtil.
     */
    private UpdateAppUtil updateDialog;
    private LinearLayout updateRemindLayout;
    private Button logoutButton;
    private TextView cancellationText;

    /**
     * Read once in createContentView; the confirm handlers read its platformFrom to choose how to
     * log out, and clearLoginState calls cleanAll on this same instance.
     */
    private NativeUserInfoBean userInfo;

    @Override
    protected View createContentView() {
        // Looked up by the AppConfig.userInfo key and cast to NativeUserInfoBean; it must be
        // present by the time a logout or cancellation is confirmed, since those handlers call
        // getPlatformFrom on it directly.
        userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        // Inflated with no parent, so the root's XML layout params take effect only once the base
        // class attaches the returned view.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_about, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        toolbarTitle = (TextView) rootView.findViewById(R.id.tv_toolbar);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        aboutOurText = (TextView) rootView.findViewById(R.id.tv_about_about_our);
        updateRemindLayout = (LinearLayout) rootView.findViewById(R.id.ll_about_update_remind);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about_update);
        logoutButton = (Button) rootView.findViewById(R.id.bt_me_logout);
        rootView.findViewById(R.id.tv_grade).setOnClickListener(this);
        rootView.findViewById(R.id.tv_notice_setting).setOnClickListener(this);
        cancellationText = (TextView) rootView.findViewById(R.id.tv_cancellation);
        cancellationText.setOnClickListener(this);
        View tvSmp = findViewById(R.id.system_permission_manager);
        tvSmp.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("设 置");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        aboutOurText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // The flag reads as false when absent, so the update reminder stays hidden until
        // SPKEY_ISNEW_VERSION is stored as true.
        if (PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_ISNEW_VERSION")) {
            updateRemindLayout.setVisibility(View.VISIBLE);
        } else {
            updateRemindLayout.setVisibility(View.GONE);
        }
        // One login flag drives both account controls, so logout and cancellation always appear or
        // vanish together; clearLoginState later hides both and stores the flag as false.
        boolean isLongin = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_ISLONGIN");
        logoutButton.setVisibility(isLongin ? View.VISIBLE : View.GONE);
        cancellationText.setVisibility(isLongin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_about_update:  //检查应用更新
                // The local version code and name, both channel ids and the device IMEI are sent
                // as strings with the query; the arguments 1 and 64 are passed as they stand.
                final int versionCode1 = ApkInfo.getPackageVersionCode(mContext, mContext.getPackageName());
                final String versionName1 = ApkInfo.getApkVersionName(mContext);
                String cpsId = String.valueOf(ApkInfo.getMainChannel(mContext));
                String channelId = String.valueOf(ApkInfo.getSubChannel(mContext));
                String imei = DeviceInfo.getImeiAuto(mContext);
                Log.d(TAG, "initVolley: " + versionCode1 + ", " + versionName1 + ", "
                        + cpsId + ", " + channelId + ", " + imei);
                // enqueue returns at once and delivers the callback later on the main thread, so
                // the switch breaks immediately and the outcome arrives as a dialog or a toast.
                RetrofitClient.getServiceApi().getServerAppVersionCode(1,
                        mContext.getPackageName(), cpsId, channelId,
                        String.valueOf(versionCode1), versionName1,
                        String.valueOf(64), imei)
                        .enqueue(new Callback<Version_appBean>() {
                            @Override
                            public void onResponse(Call<Version_appBean> call, Response<Version_appBean> response) {
                                // A non-2xx HTTP status falls through to the else branch and shows
                                // the network error toast.
                                if (response.isSuccessful()) {
                                    Version_appBean bean = response.body();
                                    int versionCode = ApkInfo.getPackageVersionCode(mContext,
                                            mContext.getPackageName());
                                    // Versions are compared as integers parsed from the server
                                    // string, so "10" is newer than "9". An empty body or a
                                    // non-numeric version_code is reported as a request error.
                                    if (bean == null) {
                                        ToastUtils.showToast(mContext, "网络请求错误");
                                        return;
                                    }
                                    int serverVersionCode;
                                    try {
                                        serverVersionCode = Integer.parseInt(bean.getVersion_code());
                                    } catch (NumberFormatException e) {
                                        Log.w(TAG, "onResponse: invalid version_code", e);
                                        ToastUtils.showToast(mContext, "网络请求错误");
                                        return;
                                    }
                                    // Example: a server version_code of "12" against a local 11
                                    // gives 12 > 11 and opens the download dialog, while "11" or
                                    // "10" shows the already-latest toast.
                                    if (serverVersionCode
                                            > versionCode) {
                                        if (bean != null) {
                                            if (updateDialog == null) {
                                                updateDialog = new UpdateAppUtil(mContext);
                                            }
                                            updateDialog.showDownloadDialog(bean);
                                        }
                                    } else {
                                        ToastUtils.showToast(mContext, "当前已经是最新版本!");
                                    }
                                } else {
                                    ToastUtils.showToast(mContext, "网络请求错误");
                                }
                            }

                            @Override
                            public void onFailure(Call<Version_appBean> call, Throwable t) {
                                // Transport failures, such as having no connection, land here and
                                // show the same toast as a bad response.
                                ToastUtils.showToast(mContext, "网络请求错误");
                            }
                        });
                break;
            case R.id.tv_about_about_our:
                startActivity(new Intent(mContext, AboutOurActivity.class));
                break;

            case R.id.bt_me_logout:
                showLogoutDialog();
                break;

            case R.id.tv_cancellation:
                showCancellationDialog();
                break;
            // overridePendingTransition must follow startActivity so that the slide animations
            // apply to this launch.
            case R.id.system_permission_manager: {
                startActivity(new Intent(mContext, SystemPermissionActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
            break;
            case R.id.tv_grade: {
                //评分对话框：关闭、反馈或前往应用市场
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_grade, null);
                // show runs before window.setContentView because AlertDialog installs its own
                // content when first shown and would replace a layout set earlier.
                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                Window window = dialog.getWindow();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                window.setContentView(view);

                view.findViewById(R.id.iv_close_grade_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFeedback();
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.tv_goto_appstore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The market URI points to this package's store listing; if no app
                            // handles it, startActivity throws and the catch shows a toast
                            // instead.
                            Uri uri = Uri.parse("market://details?id=" + v.getContext().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // NEW_TASK lets the launch work from the view's context even when that
                            // context is not an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            v.getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("没找到应用市场！");
                        }
                        // Runs after both the success path and the catch, so the grade dialog
                        // always closes once the store button is tapped.
                        dialog.dismiss();
                    }
                });
            }
            break;
            case R.id.tv_notice_setting:
                Intent intent = new Intent(mContext, NoticeSettingActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    private void openFeedback() {
        Intent intent = new Intent(mContext, FeedbackListActivity.class);
        startActivity(intent);
    }

    /**
     * Reuses the logout dialog layout and replaces its message and both button labels with the
     * cancellation texts. Confirming runs the same platform branch as showLogoutDialog. The
     * cancellation success toast appears only when no platform matches; otherwise logoutPlatform
     * shows its own logout toast.
     */
    private void showCancellationDialog() {
        AlertDialog dialog = createDialog();
        if (dialog == null) {
            return;
        }
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
        content.setText(R.string.account_cancellation_hint);
        ok.setText(R.string.cancellation);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String platformFrom = userInfo.getPlatformFrom();
                // platformFrom is compared with the SDK NAME constants; any other value skips
                // platform logout and only clears the local state.
                if (platformFrom.equals(QQ.NAME)) {
                    logoutPlatform(QQ.NAME);
                } else if (platformFrom.equals(Wechat.NAME)) {
                    logoutPlatform(Wechat.NAME);
                } else if (platformFrom.equals(SinaWeibo.NAME)) {
                    logoutPlatform(SinaWeibo.NAME);
                } else {
                    clearLoginState();
                    ToastUtils.showToast(mContext, R.string.cancellation_of_success);
                }
                dialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        cancel.setText(R.string.think_again);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the dialog before reading and filling its window, for the same reason as the grade
     * dialog. Callers look up ok, cancle and dialog_content on the returned dialog, so those ids
     * must exist in dialog_logout_yh2. A null return makes callers return without wiring any
     * button.
     */
    private AlertDialog createDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        Window window = dialog.getWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_logout_yh2, null);
        if (view == null) {
            return null;
        }

        if (window != null) {
            window.setContentView(view);
        }
        return dialog;
    }

    /**
     * 退出dialog
     */
    private void showLogoutDialog() {
        // Keeps the layout's default texts and only attaches handlers, unlike
        // showCancellationDialog.
        final AlertDialog dialog = createDialog();
        if (dialog == null) {
            return;
        }

        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String platformFrom = userInfo.getPlatformFrom();
                if (platformFrom.equals(QQ.NAME)) {
                    logoutPlatform(QQ.NAME);
                } else if (platformFrom.equals(Wechat.NAME)) {
                    logoutPlatform(Wechat.NAME);
                } else if (platformFrom.equals(SinaWeibo.NAME)) {
                    logoutPlatform(SinaWeibo.NAME);
                } else {
                    clearLoginState();
                    ToastUtils.showToast(mContext, "退出成功");
                }
                dialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The account is removed only when ShareSDK reports a valid authorization, but local state is
     * cleared and the toast shown in either case.
     */
    private void logoutPlatform(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        clearLoginState();
        ToastUtils.showToast(mContext, "退出成功");
    }

    /**
     * 将设置为登陆状态的数据清除
     * 包括 登陆状态、用户信息（微博QQ微信）、是否绑定成功
     * 账号取消登录吗之后 重置以下数据
     */
    private void clearLoginState() {
        // Clears the cached user object in place, so any dialog opened later reads the emptied
        // instance.
        userInfo.cleanAll();

        PrefsUtil.putBoolean(mContext, "SPKEY_ISLONGIN", false);//清除登录信息 重置状态
        logoutButton.setVisibility(View.GONE);//隐藏退出登录按钮
        cancellationText.setVisibility(View.GONE);//隐藏注销按钮
        PrefsUtil.putBoolean(mContext, "SPKEY_BANNER_MODULE_SWITCH", true);//退出时重置banner
        PrefsUtil.putBoolean(mContext, "SPKEY_TWOAD_MODULE_SWITCH", true);//退出时重置广告banner
        PrefsUtil.putBoolean(mContext, "SPKEY_NEWS_MODULE_SWITCH", true);//退出时重置新闻
        PrefsUtil.putBoolean(mContext, "SPKEY_JPUSH_TAGS_SET_SUCCESS", false);//用户绑定是否成功,不论成功失败，下次都需要尝试绑定
        PrefsUtil.putBoolean(mContext, "SPKEY_JPUSH_ALIAS_SET_SUCCESS", false);//用户绑定是否成功,不论成功失败，下次都需要尝试绑定

        // Runs after every flag is written, so receivers of the SK_LOGOUT_SUCCESS broadcast
        // already see the logged-out preferences.
        new CommUtils().refreshUserInfo(mContext);
        mContext.sendBroadcast(new Intent("SK_LOGOUT_SUCCESS"));
    }

}
