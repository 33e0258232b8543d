/*
 * Runs main-screen tasks for MainActivity. It uploads stored click and news counts through DAO
 * classes, fetches an activity banner and asks the activity to show it, fetches the tab config to
 * show and rename tabs and set their icons and red dots, and shows the new-user dialog. Network
 * work uses asynchronous Retrofit calls whose callbacks change views the caller passed in or call
 * back into the activity. The helper holds the activity as both a MainActivity and a plain
 * Context.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ActivityBean;
import com.torsarix.nui.yhsuper.bean.MainTabConfig;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabController {
    private String tag="MainSuperYhPresenter";
    private MainActivity activity;
    private Context context;
    private  NativeUserInfoBean userInfo;
    /**
     * The same object is kept twice. activity is used for MainActivity calls such as
     * showActivityDialog and startActivityForResult, and context for everything else.
     */
    public TabController(MainActivity context){
        this.activity=context;
        this.context=context;
        // Read from DataCache once, at construction.
        userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
    }

    /**
     * 点击APP打点上传
     */
    public void uploadAppClickCounts(){
        // Each upload method builds a fresh DAO on the context and hands all the work to it.
        AppClickCountDao appClickCountDao = new AppClickCountDao(context);
        appClickCountDao.uploadAllClicks();
    }
    /*
     *应用启动打点
     */
    public void uploadAllClicks() {
        AdClickDao launchEventDao = new AdClickDao(context);
        launchEventDao.uploadAllClicks();
    }
    /*
 *点击和曝光上报
 */
    public void uploadAllNews() {
        NewsInfoDao newsInfoDao = new NewsInfoDao(context);
        newsInfoDao.uploadAllNews();
    }
    /**
     * 请求活动接口，弹出活动窗口
     */
    public void requestActivityBanner(NativeUserInfoBean bean) {
        // bean must be non-null; it supplies the user type and token. meid, version and channel
        // come from the shared user params, and the meid creation time comes from prefs.
        Map<String, String> map = new HashMap<>();
        Map<String, String> paramsMap = AdStatsHelper.buildUserParams(context);
        map.put("huodong_id", "0");
        map.put("old_user_type", bean.getUserType());
        map.put("access_token", bean.getAccessToken());
        map.put("meid", paramsMap.get("meid"));
        map.put("meid_create_time", PrefsUtil.getString(context, "SPKEY_NEWUSER_CREATETIME"));
        map.put("version", paramsMap.get("version"));
        map.put("channel", paramsMap.get("channel"));

        Call<ActivityBean> call = RetrofitClient.getServiceApi().requestActivity(map);
        call.enqueue(new Callback<ActivityBean>() {
            @Override
            public void onResponse(Call<ActivityBean> call, Response<ActivityBean> response) {
                if (response.isSuccessful()) {
                    ActivityBean bean = response.body();
                    // Only code 200 with both a link URL and a picture URL non-empty leads to the
                    // dialog. Every other outcome, including failure, shows nothing.
                    if (bean != null && bean.getCode() == 200) {
                        ActivityBean.DataBean data = bean.getData();
                        if (data != null) {
                            String url = data.getLink_url();
                            String picUrl = data.getPic_url();
                            if (TextUtils.isEmpty(url) || url == null || picUrl == null || TextUtils.isEmpty(picUrl)) {
                                return;
                            } else {
                                activity.showActivityDialog(url, picUrl);
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivityBean> call, Throwable t) {
            }
        });

    }
    /**
     * 给主页 Tab 加载图片
     */
    public void setupTabs(final List<RelativeLayout> layoutList, final List<RadioButton> buttonList, final List<ImageView> illustrationList) {
        // Gives each button's top compound drawable a 21dp square size and drops the other three,
        // so every button needs a top drawable.
        for (int i = 0; i < buttonList.size(); i++) {
            Drawable[] drawables = buttonList.get(i).getCompoundDrawables();
            Rect rect1 = new Rect(0, 0, ResourceUtil2.dpToPx(context, 21.0F), (ResourceUtil2.dpToPx(context, 21.0F)));
            drawables[1].setBounds(rect1);
            buttonList.get(i).setCompoundDrawables(null, drawables[1], null, null);
        }
        Call<MainTabConfig> call = RetrofitClient.getServiceApi().requestMainTabConfig();
        call.enqueue(new Callback<MainTabConfig>() {
            @Override
            public void onResponse(Call<MainTabConfig> call, Response<MainTabConfig> response) {
                if (response.isSuccessful()) {
                    try {
                        MainTabConfig mainTabConfig = response.body();
                        if (mainTabConfig.getCode() == 200) {
                            List<MainTabConfig.DataBean> data = mainTabConfig.getData();
                            // A config item is matched to the tab at index j when its id equals
                            // j+1, so id "2" drives the second layout and button. Tabs without a
                            // matching item keep their current visibility, because this code only
                            // ever makes tabs visible.
                            if (data != null && data.size() > 0) {
                                for (int i = 0; i < data.size(); i++) {
                                    MainTabConfig.DataBean dataBean = data.get(i);
                                    //根据请求回来的参数控制首页 Tab 的显示和隐藏
                                    for (int j = 0; j < layoutList.size(); j++) {
                                        if (dataBean.getId().equals((j + 1) + "")) {
                                            layoutList.get(j).setVisibility(View.VISIBLE);
                                            buttonList.get(j).setText(data.get(i).getName());
                                            // 如果是新闻
                                            if (dataBean.getId().equals("2")) {
                                                PrefsUtil.putString(context, "SPKEY_NEWS_URL", data.get(i).getLink());
                                                PrefsUtil.putInt(context, "SPKEY_NEWS_TYPE", Integer.parseInt(data.get(i).getOpen_type()));
                                                StateDrawableUtil.setButtonDrawablesFromUrl(context, data.get(i).getImage(), data.get(i).getLight_image(), buttonList.get(j));
                                            }
                                            // 如果是活动
                                            if (dataBean.getId().equals("3")) {
                                                PrefsUtil.putInt(context, "SPKEY_ACTIVITY_TYPE", Integer.parseInt(data.get(i).getOpen_type()));
                                                PrefsUtil.putString(context, "SPKEY_ACTIVITY_URL", data.get(i).getLink());
                                                StateDrawableUtil.setButtonDrawablesFromUrl(context, data.get(i).getImage(), data.get(i).getLight_image(), buttonList.get(j));
                                            }
                                            // 显示红点
                                            if (illustrationList.get(j) != null) {
                                                boolean discShowTime = TimeUtils.isShowTimeReached(context, "SPKEY_DISC_RED_SHOW_TIME", 1);
                                                boolean activityShowTime = TimeUtils.isShowTimeReached(context, "SPKEY_ACTIVITY_RED_SHOW_TIME", 1);
                                                if (data.get(i).getRed_flag() == 1) {
                                                    if (dataBean.getId().equals("2") && discShowTime) {
                                                        illustrationList.get(j).setVisibility(View.VISIBLE);
                                                    } else if (dataBean.getId().equals("3") && activityShowTime) {
                                                        illustrationList.get(j).setVisibility(View.VISIBLE);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<MainTabConfig> call, Throwable t) {

            }
        });

    }
    /**
     * 显示新用户弹窗
     */
    public void showNewUserDialog() {
        String isNewUser = PrefsUtil.getString(context, "SPKEY_IS_NEWUSER");
        final CommUtils agreementTips = new CommUtils();
        // The dialog shows when the new-user pref is "1" or when the user is not logged in.
        if (isNewUser.equals("1") || !agreementTips.isLoggedIn(context)) {
            final AlertDialog dialog = DialogUtil.createDialog(context, R.layout.dialog_daka_activity);

            // A tap outside the dialog dismisses it.
            dialog.setCanceledOnTouchOutside(true); // 外部点击取消
            dialog.show();
            TextView inputInviteCode = (TextView) dialog.findViewById(R.id.tv_input_invite_code);
            inputInviteCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user gets the invite code dialog, which is given this dialog.
                    // Anyone else is sent to login with a toast.
                    if (agreementTips.isLoggedIn(context)) {
                        CommUtils.showInviteCodeDialog(context, dialog);
                    } else {
                        LoginActivity.launch(context, false);
                        ToastUtils.show(context, "请先登录");
                    }

                }
            });
            View rlBg = dialog.findViewById(R.id.rl_hb_bg);
            rlBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users go to login with request code 100 through the activity, so
                    // MainActivity receives the result, and the dialog closes. Logged-in users
                    // open the sign page while the dialog stays up.
                    if (!agreementTips.isLoggedIn(context)) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("isShowOtherLogin", false);
                        activity.startActivityForResult(intent, 100);
                        dialog.dismiss();
                        ToastUtils.show(context, "请先登录");
                        return;
                    }
                    String token=PrefsUtil.getString(context, "SPKEY_IS_NEWUSER_JS");
                    // With the pref "1", the URL ends in "?is_new_user=1&new_card=1". The value is
                    // appended without encoding.
                    String url = ApiUrls.signIndexUrl + "?is_new_user="+token+"&new_card=1";
                    ArticleActivity.startArticle(context, url);
                }
            });
        }
    }
}
