/*
 * Decides which of a fixed set of recommended installed apps to offer the user, and shows a dialog
 * that adds the chosen packages through the fragment held in view. Fetches ad configurations from
 * the remote service and routes either one ad or a whole list to the fragment's slots by site id,
 * falling back to the last cached response when a request yields nothing. Also polls the unread
 * message count to toggle a red dot, refreshes the account state from the server, and builds
 * dialogs for membership renewal and for switching off a screen module. Every network call is
 * queued asynchronously with Retrofit and reports back to the fragment from its callback.
 * loadCandidateApps has to run before checkAddApps, because the dialog and both of its add buttons
 * read the candidateApps list that it fills.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.AppInfoBean;
import com.torsarix.nui.yhsuper.bean.MessageNumBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.torsarix.nui.yhsuper.bean.UserBean;
import com.google.gson.Gson;
import com.zenlalio.game.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommAppPresenter {

    /**
     * Taken once from the fragment at construction, and used afterwards for the package manager,
     * preferences, dialogs and broadcasts.
     */
    private Context context;
    /**
     * The fragment that receives every result; all callbacks and dialog buttons report back
     * through it.
     */
    private CommonAppFragment view;
    /**
     * Filled by loadCandidateApps and capped there at three entries; read by checkAddApps, by the
     * dialog adapter and by both add buttons.
     */
    private List<AppInfoBean> candidateApps = new ArrayList<>();

    /**
     * Maps a package name to the description shown under it; a key counts only when it equals an
     * installed package name exactly.
     */
    private Map<String, String> appDescMap = new HashMap<>();

    private String tag = "CommAppPresenter";

    private Runnable pendingTask;

    /**
     * Account bean shared between methods: replaced when a refresh returns code 200, and loaded
     * from DataCache by showCloseModuleDialog if it is still null.
     */
    private NativeUserInfoBean userInfo;

    /**
     * Reads view.context only here, so the presenter keeps that context for its whole lifetime.
     */
    public CommAppPresenter(CommonAppFragment view) {
        this.view = view;
        context = view.context;
    }

    /**
     * Compares each installed non-system app against every key of appDescMap, and builds a bean
     * with icon, label, package and description for each match. It keeps matches only while fewer
     * than three are held, so which three win depends on the order of the installed-app list, not
     * on the order of the map. It then removes any candidate whose package is already in the
     * view's used-app list.
     */
    public void loadCandidateApps() {
        //推荐的APP及其描述
        appDescMap.put("com.tencent.mm", "多个微信，工作生活两不误");
        appDescMap.put("com.tencent.mobileqq", "同时在线，想聊就聊");
        appDescMap.put("com.sina.weibo", "看到不一样的世界");
        appDescMap.put("com.smile.gifmaker", "记录不同的世界");
        appDescMap.put("com.tencent.karaoke", "麦当劳全系统支持，就是我");
        appDescMap.put("com.tencent.tmgp.pubgmhd", "不同帐号，资金流转更安全");
        appDescMap.put("com.baidu.netdisk", "两个帐号，更大的空间");
        appDescMap.put("com.tencent.tmgp.sgame", "无处不团，好友齐聚");

        PackageManager pm = context.getPackageManager();
        // Apps already in the user's list; the second loop below uses them to drop candidates.
        List<SkNativeInfoBean2> userNetbarUsedApps = view.getUseApps();
        // User-installed apps, plus possibly one extra package appended by getNonSystemApps.
        List<ApplicationInfo> apps = getNonSystemApps();

        //将已安装的推荐APP（最多3个）加入候选列表
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo appInfo = apps.get(i);
            String packageName = appInfo.packageName;
            Set<Map.Entry<String, String>> entries = appDescMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (TextUtils.equals(packageName, entry.getKey())) {
                    // Icon and label are loaded only for a matching package, so unmatched
                    // installed apps cost just a string comparison.
                    Drawable appIcon = appInfo.loadIcon(pm);
                    String appName = appInfo.loadLabel(pm).toString();
                    AppInfoBean bean = new AppInfoBean();
                    bean.appIcon = appIcon;
                    bean.appName = appName;
                    bean.appPackageName = entry.getKey();
                    bean.appDesc = entry.getValue();
                    // The bean is built before this size check, so a fourth match is created and
                    // then dropped. For example, with five recommended apps installed, only the
                    // first three met in the installed list are kept.
                    if (candidateApps.size() < 3) {
                        candidateApps.add(bean);
                        Log.d(tag, candidateApps.size() + "..");
                    }
                }
            }
        }

        //遍历已在常用列表中的APP，从候选列表排除
        for (int i = 0; i < userNetbarUsedApps.size(); i++) {
            String packageName = userNetbarUsedApps.get(i).getAppPackageName();
            for (int i1 = 0; i1 < candidateApps.size(); i1++) {
                if (TextUtils.equals(candidateApps.get(i1).appPackageName, packageName)) {
                    candidateApps.remove(i1);
                }
            }
        }
    }

    /**
     * With at least one candidate it opens the dialog; otherwise it records the check as done and
     * asks the view to update its guide. Both dialog buttons also set SPKEY_ISCHECKED_ADDAPP, so
     * each way of finishing the check stores the flag.
     */
    public void checkAddApps() {
        if (candidateApps.size() > 0) {
            showAddAppsDialog();
        } else {
            PrefsUtil.putBoolean(context, "SPKEY_ISCHECKED_ADDAPP", true);
            view.updateGuide();
        }
    }

    private void showAddAppsDialog() {
        AlertDialog dialog = DialogUtil.createDialog(context, R.layout.first_dialog);
        // The dialog is shown before its child views are looked up below, so findViewById runs on
        // a dialog whose content has already been created.
        dialog.show();

        ListView lv_addApps = (ListView) dialog.findViewById(R.id.lv_commapp_first_addApps);

        Button bt_addAllapps = (Button) dialog.findViewById(R.id.bt_comm_addAllApps);
        // Add-all collects every candidate's package name in list order and passes them to the
        // view in one addAppsToDb call, after dismissing the dialog and notifying AddAppHelper.
        bt_addAllapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                AddAppHelper.onAddApps(context);
                List<String> packageNames = new ArrayList<>();
                for (int i = 0; i < candidateApps.size(); i++)
                    packageNames.add(candidateApps.get(i).appPackageName);

                view.addAppsToDb(packageNames);

                PrefsUtil.putBoolean(context, "SPKEY_ISCHECKED_ADDAPP", true);
            }
        });

        // The adapter reads candidateApps directly, so each row shows whatever the list holds when
        // that row is bound.
        lv_addApps.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // The count is never more than three, because loadCandidateApps caps additions at
                // three and afterwards only removes.
                return candidateApps == null ? 0 : candidateApps.size();
            }

            @Override
            public Object getItem(int position) {
                return candidateApps.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions double as ids, because the list is not reordered while the dialog is
                // open.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is not reused; with at most
                // three rows this stays small. The local name view shadows the presenter field of
                // the same name.
                View view = LayoutInflater.from(context).inflate(R.layout.item_first_showapp, null);
                ImageView iv_appIcon = (ImageView) view.findViewById(R.id.iv_appIcon);
                TextView tv_appName = (TextView) view.findViewById(R.id.tv_appName);
                TextView tv_appDesc = (TextView) view.findViewById(R.id.tv_appDesc);
                Button bt_addApp = (Button) view.findViewById(R.id.bt_addApp);

                AppInfoBean appInfoBean = candidateApps.get(position);
                iv_appIcon.setImageDrawable(appInfoBean.appIcon);
                tv_appName.setText(appInfoBean.appName);
                tv_appDesc.setText(appInfoBean.appDesc);

                // Adds only the app in this row. It captures the row position and reads the
                // package from candidateApps when the button is clicked.
                bt_addApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //添加该APP到数据库表中
                        List<String> poList = new ArrayList<>();
                        poList.add(candidateApps.get(position).appPackageName);
                        // The qualified CommAppPresenter.this.view is needed here because the
                        // local row variable named view hides the fragment field.
                        CommAppPresenter.this.view.addAppsToDb(poList);
                        dialog.dismiss();
                        AddAppHelper.onAddApps(context);
                        PrefsUtil.putBoolean(context, "SPKEY_ISCHECKED_ADDAPP", true);
                    }
                });
                return view;
            }
        });

        // Consumes the back key so the dialog cannot be closed with it and the user has to answer
        // through one of the buttons; returning false for every other key leaves those keys to
        // default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns null when the package manager is null; otherwise it keeps the installed apps whose
     * system flag is clear. GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but
     * still keep their data directory.
     */
    public List<ApplicationInfo> getNonSystemApps() {
        PackageManager pm = context.getPackageManager();
        if (null == pm) {
            Log.d(tag, "pm is null");
            return null;
        }

        List<ApplicationInfo> cacheApp = new ArrayList<>();

        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (int i = 0; i < apps.size(); i++) {
            // A set FLAG_SYSTEM bit means a system image app, and updated system apps keep that
            // bit too, so both kinds are left out.
            if ((apps.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                cacheApp.add(apps.get(i));
        }

        // Only when at least one non-system app was found does it look for one fixed package in
        // the full installed list, so a copy flagged as system also counts as present. If that
        // package is absent from the list but the package manager still resolves a launch intent
        // for it, its ApplicationInfo is fetched and appended.
        if (cacheApp.size() > 0) {
            boolean isContainMangoTv = false;
            for (ApplicationInfo info : apps) {
                if ("com.unionpay".equals(info.packageName)) {
                    isContainMangoTv = true;
                    break;
                }
            }
            Log.d(tag, "checkCacheApp: contains = " + isContainMangoTv);
            if (!isContainMangoTv) {
                // A non-null intent means some launcher activity resolves for that package name.
                Intent intent = pm.getLaunchIntentForPackage("com.unionpay");
                Log.d(tag, "checkCacheApp: intent = " + intent);
                if (null != intent) {
                    ApplicationInfo mangoApplicationInfo = null;
                    try {
                        // Flags 0 request the basic ApplicationInfo. If the lookup throws
                        // NameNotFoundException, the stack trace is printed and the variable stays
                        // null when it is added.
                        mangoApplicationInfo = pm.getApplicationInfo("com.unionpay", 0);
                        Log.d(tag, "checkCacheApp: applicationInfo = " + mangoApplicationInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    cacheApp.add(mangoApplicationInfo);
                }
            }
        }
        Log.d(tag, "getAllAppInfo: ");
        return cacheApp;
    }

    /**
     * Builds the request parameters for site id "7" through AdStatsHelper and forwards six of them
     * to fetchAdList in the order that method expects.
     */
    public void loadAdByConfig() {
        Map<String, String> params = AdStatsHelper.buildAdParams(context, "7");

        String adSiteId = params.get("ad_site_id");
        String meid = params.get("meid");
        String version = params.get("version");
        String appCount = params.get("app_count");
        String channel = params.get("channel");
        String meidCreateTime = params.get("meid_create_time");

        fetchAdList(adSiteId, meid, appCount, version, channel, meidCreateTime);
    }

    /**
     * Takes the access token from the user bean held in DataCache and the new-user flag from
     * preferences, then queues getAdShowConfig. Network failures are ignored, and a non-successful
     * response also leaves the view untouched.
     */
    public void fetchAdList(String adSiteId, String meid, String appCount, String version,
                            String channel, String meidCreateTime) {
        Log.d(tag, "ad_site_id= " + adSiteId + ",meid= " + meid + ",app_count" + appCount
                + ",channel=" + channel);

        NativeUserInfoBean nuib = (NativeUserInfoBean)
                DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);

        String isNewUser = PrefsUtil.getString3(context, "SPKEY_IS_NEWUSER");

        RetrofitClient.getServiceApi()
                .getAdShowConfig(nuib.getAccessToken(), adSiteId, meid, version, appCount,
                        channel, meidCreateTime, isNewUser)
                .enqueue(new Callback<ADBean>() {
                    @Override
                    public void onResponse(Call<ADBean> call, Response<ADBean> response) {
                        if (response.isSuccessful()) {
                            ADBean adBean = response.body();
                            // Becomes null when the body or its data is missing, and it then
                            // reaches the view through the else branch below.
                            List<ADBean.DataBean.ListBean> adList = (adBean == null || adBean.getData() == null)
                                    ? null : adBean.getData().getList();
                            if (adList != null && adList.size() > 0) {
                                String type = adBean.getData().getType();
                                // With type "1", or with exactly one ad, the whole list goes to
                                // the view. Any other case shows a single ad chosen by
                                // AdStatsHelper from the position and count keys ending in 4.
                                if (TextUtils.equals("1", type) || adList.size() == 1) {
                                    view.onNativeAdsLoaded(adList);
                                } else {
                                    int nextPosition = AdStatsHelper.getNextAdIndex(context, type, adList,
                                            "SPKEY_ADLIST_POSITION4", "SPKEY_AD_SHOW_COUNT4");
                                    List<ADBean.DataBean.ListBean> singleAds = new ArrayList<>();
                                    singleAds.add(adList.get(nextPosition));
                                    view.onNativeAdsLoaded(singleAds);
                                    int showCount = PrefsUtil.getInt2(context, "SPKEY_AD_SHOW_COUNT4");
                                    // Both -1 and 0 count as unset and store 1; any other value is
                                    // incremented, so a stored 3 becomes 4 after this display.
                                    if (showCount == -1 || showCount == 0) {
                                        PrefsUtil.putInt(context, "SPKEY_AD_SHOW_COUNT4", 1);
                                    } else {
                                        PrefsUtil.putInt(context, "SPKEY_AD_SHOW_COUNT4", showCount + 1);
                                    }
                                }
                            } else {
                                // A null or empty list is still passed on, so the view is told on
                                // every successful response, even one without ads.
                                view.onNativeAdsLoaded(adList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ADBean> call, Throwable t) {

                    }
                });
    }

    /**
     * Returns at once if there is no view. Otherwise it queries the unread count with the device
     * IMEI from DeviceInfo and the given token. The dot is hidden only when the count string
     * equals "0" exactly: "3" shows it, and so do an empty or null count.
     */
    public void checkMessageNum(String accessToken) {
        if (view == null)
            return;
        String imei = DeviceInfo.getMainApkImei(context);
        //公用获取未读消息数接口
        Call<MessageNumBean> commonMessageNum = RetrofitClient.getServiceApi()
                .getCommonMessageNum(imei, accessToken);

        commonMessageNum.enqueue(new Callback<MessageNumBean>() {

            @Override
            public void onResponse(Call<MessageNumBean> call, Response<MessageNumBean> response) {
                if (response.isSuccessful()) {
                    MessageNumBean body = response.body();
                    if (body != null && body.getData() != null) {
                        if (TextUtils.equals("0", body.getData().getNum())) {
                            view.setMessageRedDotVisible(false);
                        } else {
                            view.setMessageRedDotVisible(true);
                        }
                    } else {
                        // A successful response without a body or data hides the dot, the same as
                        // an error or a failed call.
                        view.setMessageRedDotVisible(false);
                    }
                } else {
                    //没有成功获取消息数
                    view.setMessageRedDotVisible(false);
                }
            }

            @Override
            public void onFailure(Call<MessageNumBean> call, Throwable t) {
                //api接口访问失败
                view.setMessageRedDotVisible(false);
            }
        });
    }

    public void refreshLoginState() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Opens the "userInfo" preference file in multi-process mode on API 11 and above, and in
        // private mode below that.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "userInfo", currentapiVersion < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        String token = sharedPreferences.getString("access_token", "");

        if (!TextUtils.isEmpty(token)) {
            // Clears the whole preference file, not just the token, and commit writes it
            // synchronously before the login flag is reset.
            sharedPreferences.edit().clear().commit();
            PrefsUtil.putBoolean(context, "SPKEY_ISLONGIN", false);
        }
        // The refresh uses the token held in DataCache, not the one just cleared from prefs.
        userInfo = (NativeUserInfoBean) DataCache.getInstance()
                .getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        String logintoken = userInfo.getAccessToken();

        // The version code is sent as a decimal string together with the token.
        int versionCode = ApkInfo.getPackageVersionCode(context, context.getPackageName());

        Log.d(tag, "logintoken empty = " + TextUtils.isEmpty(logintoken));
        Call<UserBean> user = RetrofitClient.getServiceApi().openappAccountInfo(logintoken, versionCode + "");
        user.enqueue(new Callback<UserBean>() {
            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    UserBean body = response.body();
                    int logincode = body.getCode();
                    Log.d(tag, "logincode = " + logincode);
                    // Switches on the code in the body: 200 refreshes the account, 1006 and the
                    // pair 1004/1005 end the login, and any other code changes nothing.
                    switch (logincode) {
                        case 200:
                            UserBean.DataBean data = body.getData();
                            // platformFrom is copied onto the response data before the new bean is
                            // built from it, so the new bean keeps the old bean's value.
                            data.setPlatformFrom(userInfo.getPlatformFrom());
                            userInfo = new NativeUserInfoBean(data);
                            // A renewal prompt is built only when both tip type and expiry time
                            // are non-empty: tip type 1 warns of the coming expiry, 2 reports that
                            // it has passed, and other values show nothing. A parse or date-format
                            // error is caught and skips the prompt.
                            if (data.getTip_type() != null && !TextUtils.isEmpty(data.getTip_type())
                                    && data.getVip_expire_time() != null && !TextUtils.isEmpty(data.getVip_expire_time())) {
                                try {
                                    int tipType = Integer.parseInt(data.getTip_type());
                                    String vipExpireTime = DateUtils.formatDate(data.getVip_expire_time());
                                    if (tipType == 1) {
                                        showRenewDialog("您的会员将于" + vipExpireTime + "到期，届时会员功能无法使用，请注意备份，现在续费优惠低至2毛一天");
                                    } else if (tipType == 2) {
                                        showRenewDialog("您的会员已于" + vipExpireTime + "到期，会员功能已无法使用，现在续费优惠低至2毛一天");
                                    }
                                } catch (Exception e) {

                                }
                            }
                            break;
                        case 1006: //登陆失效
                            // Code 1006 clears the account, resets the login flag and shows a
                            // toast. It then broadcasts ACTION_LOGIN_LOSE so components registered
                            // for that action can react.
                            userInfo.cleanAll();
                            PrefsUtil.putBoolean(context, "SPKEY_ISLONGIN", false);
                            ToastUtils.showToast(context, "登陆失效,请重新登录");
                            Intent intent2 = new Intent("ACTION_LOGIN_LOSE");
                            context.sendBroadcast(intent2);
                            break;
                        case 1004:
                        case 1005:
                            // Unlike 1006 there is no toast here, and nothing at all changes when
                            // the request was sent with an empty token.
                            if (!TextUtils.isEmpty(logintoken)) {
                                userInfo.cleanAll();
                                PrefsUtil.putBoolean(context, "SPKEY_ISLONGIN", false);
                                Intent intent1 = new Intent("ACTION_LOGIN_LOSE");
                                context.sendBroadcast(intent1);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the renew dialog but does not call show(); it only appears if
     * DialogUtil.createDialog shows it.
     */
    private void showRenewDialog(String msg) {
        AlertDialog dialog = DialogUtil.createDialog(context, R.layout.dialog_basic_view);
        TextView tv_desc = (TextView) dialog.findViewById(R.id.tv_basic_dialog_desc);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel);
        // Cancel only dismisses the dialog.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Re-reads the user bean from DataCache at click time rather than using the userInfo
        // field, then opens the member page with that bean's token.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NativeUserInfoBean nuib = (NativeUserInfoBean)
                        DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
                ArticleActivity.startArticle(context, ApiUrls.memberUrl + nuib.getAccessToken());
            }
        });
        // Texts and layout are set after the listeners: the confirm label, an 18 size,
        // left-aligned description text and the message passed in.
        tv_ok.setText("立即续费");
        tv_desc.setTextSize(18);
        tv_desc.setGravity(Gravity.LEFT);
        tv_desc.setText(msg);
    }

    /**
     * A general form of fetchAdList for any site id, with the caller choosing the preference keys
     * that track rotation position and show count. Whatever the outcome, the fragment gets an ad
     * either from the fresh response or from the last cached one.
     */
    public void fetchAdWithCounter(String adSiteId, String positionKey, String showCountKey) {
        Map<String, String> params = AdStatsHelper.buildAdParams(context, adSiteId);

        String meid = params.get("meid");
        String version = params.get("version");
        String appCount = params.get("app_count");
        String channel = params.get("channel");
        String meidCreateTime = params.get("meid_create_time");
        String isNewUser = PrefsUtil.getString3(context, "SPKEY_IS_NEWUSER");

        NativeUserInfoBean nuib = (NativeUserInfoBean)
                DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);

        RetrofitClient.getServiceApi()
                .getAdShowConfig(nuib.getAccessToken(), adSiteId, meid, version, appCount, channel, meidCreateTime, isNewUser)
                .enqueue(new Callback<ADBean>() {
                    @Override
                    public void onResponse(Call<ADBean> call, Response<ADBean> response) {
                        if (response.isSuccessful()) {
                            final ADBean adBean = response.body();
                            String json = new Gson().toJson(adBean);
                            // The response body is stored as JSON under a key built from the site
                            // id before any checks run, so a later failed request for this site
                            // can replay it through loadCachedAd.
                            CacheManager.getInstance().put("commAppAdIdFile" + adSiteId, json);
                            if (adBean != null && adBean.getData() != null) {
                                String type = adBean.getData().getType();
                                List<ADBean.DataBean.ListBean> adList = adBean.getData().getList();
                                int position = 0;
                                try {
                                    // If AdStatsHelper throws while choosing the index, the first
                                    // ad is used.
                                    position = AdStatsHelper.getNextAdIndex(context, type, adList, positionKey, showCountKey);
                                } catch (Exception e) {
                                    position = 0;
                                }
                                // The show counter is bumped on every response that has data, even
                                // when its ad list is empty; as above, -1 and 0 count as unset.
                                int showCount = PrefsUtil.getInt2(context, showCountKey);
                                if (showCount == -1 || showCount == 0) {
                                    PrefsUtil.putInt(context, showCountKey, 1);
                                } else {
                                    PrefsUtil.putInt(context, showCountKey, showCount + 1);
                                }
                                // A non-empty list is dispatched at the chosen index; an empty or
                                // missing list falls back to the cached copy.
                                if (adList != null && adList.size() > 0) {
                                    dispatchAdView(adSiteId, adList, position);
                                } else {//广告为空
                                    //loadAdCache
                                    loadCachedAd(adSiteId);
                                }
                            } else {
                                //loadAdCache
                                loadCachedAd(adSiteId);
                            }
                        } else {
                            //loadAdCache
                            loadCachedAd(adSiteId);
                        }
                    }

                    @Override
                    public void onFailure(Call<ADBean> call, Throwable t) {
                        //loadAdCache
                        loadCachedAd(adSiteId);
                    }
                });
    }

    /**
     * Reads the JSON cached for this site, parses it and dispatches its first ad. An empty string
     * skips the work, and any parse error or missing data is caught, so nothing is shown.
     */
    private void loadCachedAd(String adSiteId) {
        String adString = CacheManager.getInstance().get("commAppAdIdFile" + adSiteId);
        if (!TextUtils.isEmpty(adString) && adString != null) {
            try {
                ADBean fromJson = GsonUtils.fromJson2(adString, ADBean.class);
                List<ADBean.DataBean.ListBean> adList = fromJson.getData().getList();
                dispatchAdView(adSiteId, adList, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes the ad at the given index, or null when the index is past the end. For example, a
     * two-ad list with index 2 sends null to the slot. Site "12" gets the whole list for its
     * banner, and a site id matching no case does nothing.
     */
    private void dispatchAdView(String adSiteId, List<ADBean.DataBean.ListBean> adList, int position) {
        ADBean.DataBean.ListBean adBean = null;
        if (adList != null && adList.size() > position) {
            adBean = adList.get(position);
        }
        switch (adSiteId) {
            case "8":
                view.showAd8(adBean);
                break;
            case "9":
                view.showAd9(adBean);
                break;
            case "10":
                view.showAd10(adBean);
                break;
            case "11":
                view.showAd11(adBean);
                break;
            case "12":
                view.showBannerAds(adList);
                break;
            case "13":
                view.showTwoAd13(adBean);
                break;
            case "14":
                view.showTwoAd14(adBean);
                break;
            case "21":
                view.showAd21(adBean);
                break;
        }
    }

    /**
     * Counts the user as a member when the stored closed-state flag is "1" or the grade parses to
     * a number above zero; Integer.parseInt throws on a grade that is not numeric. The user bean
     * is loaded from DataCache only if no earlier call has set it.
     */
    public void showCloseModuleDialog(final int moduleType) {
        final boolean vip;
        String hasViewMembership = PrefsUtil.getString3(context, "SPKEY_CLOSED_STATE");
        if (userInfo == null) {
            userInfo = (NativeUserInfoBean) DataCache.getInstance()
                    .getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        }
        if (TextUtils.equals("1", hasViewMembership) || Integer.parseInt(userInfo.getGrade()) > 0) {
            vip = true;
        } else {
            vip = false;
        }

        AlertDialog dialog = DialogUtil.createDialog(context, R.layout.dialog_basic_view);
        // Shown before its views are looked up, the same as the add-apps dialog.
        dialog.show();

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_basic_dialog_title);
        TextView tv_desc = (TextView) dialog.findViewById(R.id.tv_basic_dialog_desc);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);


        if (vip) {
            tv_title.setText("确认关闭该模块？");
            SpannableStringBuilder builder = new SpannableStringBuilder("关闭后可在【我的-模块设置】\n中重新开启");
            ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.app_toolbar));
            // Indices 5 to 14 cover the bracketed settings path inside the message, closing
            // bracket included but not the newline. Exclusive-inclusive means text inserted at the
            // end of the range would also take the color.
            builder.setSpan(redSpan, 5, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_desc.setText(builder);
            tv_ok.setText("关闭");
        } else {
            tv_desc.setText("哎呀~关闭不了耶!\n只有会员才能关闭这些模块");
            tv_ok.setText("会员详情");
        }

        // Cancel only dismisses and changes no setting.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The click handler acts on the membership state computed when the dialog opened, not on
        // any later change.
        final boolean vipSnapshot = vip;
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-members are sent to the member web page with the cached token. For members,
                // each module type sets its clicked flag true and its switch false: 100 for the
                // banner, 101 for the two-ad block, 102 for news. Any other type writes nothing
                // but still refreshes the modules.
                if (!vipSnapshot) {
                    CommUtils.openWebPage(context, ApiUrls.memberUrl + userInfo.getAccessToken());
                } else {
                    switch (moduleType) {
                        case 100:
                            PrefsUtil.putBoolean(context, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH", true);
                            PrefsUtil.putBoolean(context, "SPKEY_BANNER_MODULE_SWITCH", false);
                            break;
                        case 101:
                            PrefsUtil.putBoolean(context, "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH", true);
                            PrefsUtil.putBoolean(context, "SPKEY_TWOAD_MODULE_SWITCH", false);
                            break;
                        case 102:
                            PrefsUtil.putBoolean(context, "SPKEY_ISCLICK_NEWS_MODULE_SWITCH", true);
                            PrefsUtil.putBoolean(context, "SPKEY_NEWS_MODULE_SWITCH", false);
                            break;
                    }
                    view.refreshModules(false);
                }
                // Dismisses on both paths, after the page is opened or the settings are written.
                dialog.dismiss();
            }
        });
    }
}
