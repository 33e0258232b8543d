/*
 * Collects helpers used across the app: opening QQ through deep links, opening pages in
 * ArticleActivity, membership and login checks based on the NativeUserInfoBean cached in DataCache
 * under AppConfig.userInfo, several dialogs, bitmap scaling, MD5 hex digests and a timed popup
 * tip. Two methods need an instance. refreshUserInfo reports to the callback field set through
 * setCallback, and handleAdClick routes an ad click by its numeric type while keeping per-ad badge
 * data in preferences. Most dialog and network code reads the cached user object at the moment it
 * runs rather than holding a copy.
 */
package com.zenlalio.yljt.addgame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.DakaReceiveInviteBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.UserBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.ResourceUtil2;
import com.zenlalio.yljt.ara40lhg.style.ViewUtils;

import java.security.MessageDigest;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommUtils {
    private static final String TAG = "CommUtils";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Created on the first type 4 or 5 ad click with that click's context, then reused for later
     * clicks on the same instance.
     */
    private AdActionHandler shortcutHelper;

    /**
     * 通过QQ群二维码的key打开QQ加群页面
     */
    public static boolean openQqQrCode(Context context, String key) {
        Intent intent = new Intent();
        // The key is appended to an already URL-encoded query without any further encoding.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // When no installed app handles the scheme, startActivity throws; the exception is caught,
        // a toast is shown and false is returned.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtils.show(context, "未安装手Q或安装的版本不支持");
        }
        return false;
    }

    /**
     * 使用QQ手机版开启一个聊天会话
     */
    public static void openQqChat(Context context, String qq) {
        try {

            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;//uin是发送过去的qq号码

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();

            ToastUtils.show(context, "未安装手Q或安装的版本不支持");
        }
    }

    public static void openWebPage(Context context, String url) {
        ArticleActivity.startArticle(context, url);
    }


    /**
     * Receives the result of refreshUserInfo; while it is null, results are dropped.
     */
    public UserInfoCallback callback;

    public void setCallback(UserInfoCallback callback) {
        this.callback = callback;
    }

    public void refreshUserInfo(final Context context) {
        // MODE_MULTI_PROCESS is chosen from API 11 onward so that other processes of the app see
        // these preference changes.
        SharedPreferences userInfoSp = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String accessToken = userInfoSp.getString("access_token", "");
        // A token left in the legacy "userInfo" preferences causes those preferences to be wiped
        // and the login flag to be cleared; the token used below always comes from the cached user
        // object instead.
        if (!TextUtils.isEmpty(accessToken)) {
            userInfoSp.edit().clear().commit();
            PrefsUtil.putBoolean(context, "SPKEY_ISLONGIN", false);

        }
        // A one-element array lets the anonymous callback replace the user object while the
        // captured variable stays effectively final.
        final NativeUserInfoBean[] nativeUser = {(NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class)};
        accessToken = nativeUser[0].getAccessToken();
        int i = ApkInfo.getPackageVersionCode(context, context.getPackageName());

        Log.d(TAG, "versionCode = " + i);
        // The package version code is sent as a decimal string alongside the token.
        Call<UserBean> userBeanCall = RetrofitClient.getServiceApi().openappAccountInfo(accessToken, i + "");
        userBeanCall.enqueue(new Callback<UserBean>() {
            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                Log.d(TAG, "response = " + response.toString());
                if (response != null) {
                    Log.d(TAG, "response result = " + response.isSuccessful() + ", body = " + response.body() + ", code = " + response.code());
                }
                if (response.isSuccessful()) {
                    UserBean body = response.body();
                    Log.d(TAG, "userBean = " + body.toString());
                    // Success needs both a successful HTTP response and a body code of 200. The
                    // platformFrom value is copied from the cached user into the new data before
                    // the data is wrapped in a NativeUserInfoBean.
                    if (body.getCode() == 200) {
                        UserBean.DataBean dataBean = body.getData();
                        dataBean.setPlatformFrom(nativeUser[0].getPlatformFrom());
                        nativeUser[0] = new NativeUserInfoBean(dataBean);
                        if (callback != null) {
                            callback.onUserInfoLoaded(body);
                        }
                        return;
                    }

                }
                // Any unsuccessful HTTP response or non-200 body code ends up here and reports
                // null.
                if (callback != null) {
                    callback.onUserInfoLoaded(null);
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                Log.d(TAG, "onFailure = " + t.getMessage() + ", call = " + call);
                if (callback != null) {
                    callback.onUserInfoLoaded(null);
                }
            }
        });
    }

    /**
     * Reads the grade from the cached user: "3" gives true, while "0", "-1" or a non-numeric grade
     * give false.
     */
    public static boolean isVip() {
        String grade = ((NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class)).getGrade();

        int intGrade;
        try {
            intGrade = Integer.parseInt(grade);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        if (intGrade > 0) {
            return true;
        }
        return false;
    }

    public static void showPrivacySpaceMemberDialog(final Context context) {
        final AlertDialog dialog = DialogUtil.createDialog(context, R.layout.dialog_basic_view);
        // Touching outside closes the dialog; the cancel button closes it as well.
        dialog.setCanceledOnTouchOutside(true);

        TextView tvDesc = (TextView) dialog.findViewById(R.id.tv_basic_dialog_desc);
        tvDesc.setText("私密空间为会员功能\n前往查看功能详情");
        tvDesc.setTextSize(18);

        TextView cancel = (TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);
        ok.setText("立即前往");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read when the button is clicked, not when the dialog is built, so a
                // login in between is picked up.
                NativeUserInfoBean nativeUserInfoBean = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
                String accessToken = nativeUserInfoBean.getAccessToken();
                openWebPage(context, ApiUrls.memberUrl + accessToken);
                dialog.dismiss();
            }
        });

    }

    /**
     * 按大小缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / oldWidth;
        float scaleHeight = ((float) newHeight) / oldHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBm = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight,
                matrix, true);
        return newBm;
    }

    /**
     * LinkedHashMap keeps insertion order, so the display labels come back in the order listed,
     * with "推荐" first. Each value is the category id paired with its label.
     */
    public static LinkedHashMap<String, String> getNewsCategories() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("推荐", "__all__");
        map.put("热点", "news_hot");

        map.put("社会", "news_society");
        map.put("娱乐", "news_entertainment");
        map.put("军事", "news_military");
        map.put("游戏", "news_game");
        map.put("房产", "news_house");
        map.put("旅游", "news_travel");
        map.put("职场", "news_career");

        return map;
    }

    /**
     * Any exception from the check is treated as notifications being enabled.
     */
    @SuppressLint("NewApi")
    public static boolean areNotificationsEnabled2(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {}
        return true;
    }

    /**
     * Returns true only for a non-null, non-empty string.
     */
    public static boolean isNotEmpty(String str) {
        if (str != null) {
            try {
                return !TextUtils.isEmpty(str);
            } catch(Exception e) {

            }
        }
        return false;
    }

    public boolean isLoggedIn(Context context) {
        NativeUserInfoBean mNativeUserInfoBean = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        // Both the stored login flag and a non-empty cached token are required; either one alone
        // yields false.
        boolean isLogin = PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISLONGIN") && !TextUtils.isEmpty(mNativeUserInfoBean.getAccessToken());
        return isLogin;
    }

    public static void showInviteCodeDialog(final Context context, final AlertDialog parentDialog) {
        final AlertDialog inviteCodeDialog = DialogUtil.createDialog(context, R.layout.dialog_input_daka_invitecode);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog bring up the soft
        // keyboard.
        inviteCodeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        inviteCodeDialog.setCanceledOnTouchOutside(true);
        inviteCodeDialog.show();
        final EditText codeInput = (EditText) inviteCodeDialog.findViewById(R.id.et_invite_code);
        inviteCodeDialog.findViewById(R.id.bt_get_daka_hb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeUserInfoBean userInfoBean = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);

                String newUserStr = PrefsUtil.getString3(context, "SPKEY_IS_NEWUSER_JS");

                // The typed code is trimmed before it is sent, together with the cached token and
                // the stored new-user value.
                Call<DakaReceiveInviteBean> bean = RetrofitClient.getServiceApi().receiveDakaInvite(userInfoBean.getAccessToken(), codeInput.getText().toString().trim(), newUserStr);
                bean.enqueue(new Callback<DakaReceiveInviteBean>() {
                    @Override
                    public void onResponse(Call<DakaReceiveInviteBean> call, Response<DakaReceiveInviteBean> response) {
                        if (response.isSuccessful()) {
                            try {

                                DakaReceiveInviteBean inviteBean = response.body();

                                if (inviteBean != null) {
                                    // A non-200 code shows the server's error text and keeps both
                                    // dialogs open.
                                    if (inviteBean.getCode() != 200) {
                                        ToastUtils.show(context, inviteBean.getError());
                                    } else {
                                        DakaReceiveInviteBean.DataBean data = inviteBean.getData();

                                        if (data != null) {
                                            // Only a 200 response that carries data opens the
                                            // activity page and closes both the parent dialog and
                                            // this one.
                                            ArticleActivity.startArticle(context, data.getBack_url());// 跳转到活动页
                                            if (parentDialog != null) {
                                                parentDialog.dismiss();
                                            }
                                            inviteCodeDialog.dismiss();
                                        } else {
                                            ToastUtils.show(context, "数据错误,请重试~");
                                        }
                                    }
                                } else {
                                    ToastUtils.show(context, "数据错误,请重试~");
                                }
                            } catch (Exception e) {
                                ToastUtils.show(context, "数据错误,请重试~");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DakaReceiveInviteBean> call, Throwable t) {
                        ToastUtils.show(context, "请求失败,请重试~");
                    }
                });
            }
        });
    }

    public void handleAdClick(Context context, ADBean.DataBean.ListBean bean, String pageName, String positionId, TextView dotView) {
        if (dotView != null) {
            // The click time is stored under a key built from the position, the ad id and the
            // title, as the date string AdStatsHelper.updateAdBadge reads back.
            PrefsUtil.putString(context,positionId+bean.getId()+bean.getTitle(), DateUtils.getCurrentTime());
            // The badge is counted only when it is visible at click time: it is hidden, and its
            // show count goes up.
            if(dotView.getVisibility() == View.VISIBLE) {
                dotView.setVisibility(View.GONE);
                int showCount = PrefsUtil.getInt2(context,"SPKEY_AD_BADGE_SHOWCOUNT"+positionId+bean.getId());
                // A stored value of -1 is treated as "no count yet", so -1 becomes 1, and an
                // existing 2 becomes 3.
                if (showCount == -1) {
                    showCount = 1;

                } else {
                    showCount = showCount + 1;
                }
                PrefsUtil.putInt(context,"SPKEY_AD_BADGE_SHOWCOUNT"+positionId+bean.getId(), showCount);
            }
        }
        // The click is reported before the type-specific action runs, so every type is reported,
        // including unknown ones.
        AdStatsHelper.reportAdClick(false, context, pageName, positionId, bean.getId(), "0", "2", -1);
        // The type decides the action: 2 opens an article with a back URL, 3 opens the link
        // through an ACTION_VIEW intent, 4 and 5 go to the shortcut helper (5 also passes a
        // package name), 10 opens AppChangeActivity, 11 opens the privacy space, and 12 switches
        // MainActivity to tab 1. Any other value asks the user to upgrade.
        int type = Integer.parseInt(bean.getType());
        switch (type) {
            case 2: {
                ArticleActivity.startArticleWithBack(context, bean.getLink(), bean.getPic(), bean.getDescribe(), bean.getBack_url(), true);
                break;
            }
            case 3: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(bean.getLink());
                intent.setData(content_url);
                context.startActivity(intent);
                break;
            }
            case 4: {
                if (shortcutHelper == null) {
                    shortcutHelper = new AdActionHandler(context);
                }
                shortcutHelper.showDialog(bean.getTitle(), bean.getLink());
                break;
            }
            case 5: {
                if (shortcutHelper == null) {
                    shortcutHelper = new AdActionHandler(context);
                }
                shortcutHelper.showDialogWithPkg(bean.getTitle(), bean.getLink(), bean.getPkg_name());
                break;
            }
            case 10:{
                context.startActivity(new Intent(context, AppChangeActivity.class));
                break;
            }
            case 11: {
                // PrivSpaceActivity opens only when the guide-seen flag is set and the user is a
                // member; in every other case PrivacyGuideActivity opens.
                if (PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISLOOK_PRIV_SPAC_GUIDE") && isVip()) {
                    if(!isVip()){
                        CommUtils.showPrivacySpaceMemberDialog(context);
                    }else {
                        context.startActivity(new Intent(context, PrivSpaceActivity.class));
                    }
                } else {
                    Intent intent = new Intent(context, PrivacyGuideActivity.class);
                    context.startActivity(intent);
                }
                break;
            }
            case 12:{
                // The cast requires that type 12 ads are clicked from a MainActivity context.
                MainActivity activity = (MainActivity) context;
                activity.selectTab(1);
                break;
            }
            default: {
                ToastUtils.show(context, "请先升级最新版本哦~");
            }
        }
    }

    public static String md5(String data) {
        StringBuffer buffer = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(data.getBytes());
            byte[] result = digest.digest();
            for (int i = 0; i < result.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255, and single digits get a
                // leading zero (0x0a becomes "0a"), so the result is always 32 lowercase hex
                // characters. Null is returned only when the digest cannot be created.
                int temp = result[i] & 0xff;
                String tempHex = Integer.toHexString(temp);
                if (tempHex.length() < 2) {
                    buffer.append("0" + tempHex);
                } else {
                    buffer.append(tempHex);
                }
            }
            return buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在指定view下方弹出隐私提示，5秒后自动关闭
     */
    public static void showGuideTip(Context mContext, View att) {
        // Without an anchor view there is nothing to position against, so nothing is shown.
        if (att == null) {
            return;
        }
        final PopupWindow popupWindow = new PopupWindow(mContext);
        View contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.text_hint_layout, null);
        TextView guideText = (TextView) contentView.findViewById(R.id.guide_text);
        View triangleView = contentView.findViewById(R.id.guide_triangle_view);
        // The triangle is 12dp by 6dp and is placed 5dp from the left edge.
        int triangleLeftMargin = ResourceUtil2.dpToPx(mContext, 5.0F);
        int color = mContext.getResources().getColor(R.color.color_3f3f3f);
        guideText.setText(R.string.toast_for_agree_privacy);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ResourceUtil2.dpToPx(mContext, 12.0F), ResourceUtil2.dpToPx(mContext, 6.0F));
        layoutParams.leftMargin = triangleLeftMargin;
        triangleView.setLayoutParams(layoutParams);
        TriangleDrawable triangle = new TriangleDrawable(color, 48);

        ViewUtils.setBgDrawable(triangleView, triangle, "guide_triangle_view");

        popupWindow.setContentView(contentView);
        // A transparent background drawable is set together with outside-touchable, so a tap
        // outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        try {
            // The content is measured with UNSPECIFIED specs before the popup is shown; any
            // failure is only logged.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupWindow.showAsDropDown(att, 0, 0);
        // The popup is dismissed on the main thread 5000 ms after it is shown.
        ThreadPools.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 5000L);
    }

    public interface UserInfoCallback {
        /**
         * Receives the loaded UserBean, or null when the request failed or returned a non-200
         * code.
         */
        void onUserInfoLoaded(UserBean youtuberBean);
    }

}
