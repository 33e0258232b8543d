/*
 * Builds request parameter maps for ad and user statistics, reports ad clicks and app opens to the
 * server through Retrofit, and decides time-based display rules from timestamps kept in
 * preferences. Both reporters enqueue an asynchronous call. On any failure, a fresh event (id ==
 * -1) is written to a local DAO table. When a stored row is re-sent with reUpload set and the
 * server accepts it, that row is deleted, so the id parameter links the network path to the local
 * queue. The other methods compare stored yyyy-MM-dd-HH-mm-ss strings with the current time,
 * rotate through an ad list using a stored index and show count, and toggle badge views.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.UserClickBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.PrivacyDialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 广告点击统计、用户打开情况统计、过去两天新用户情况
 */
public class AdStatsHelper {


    /**
     * 是否是新用户
     */
    public static boolean isNewUser(Context context) {
        //获取存储的用户创建时间
        String timeStr = PrefsUtil.getString3(context, "SPKEY_NEWUSER_CREATETIME");

        // A missing creation time means not new, while the literal "0" counts as new without any
        // date math.
        if (TextUtils.isEmpty(timeStr)) {
            return false;
        } else {
            //已经有用户创建时间
            if (TextUtils.equals("0", timeStr)) {
                return true;
            } else {
                //转换成yyyy-MM-dd-HH-mm-ss格式时间
                String currentTimeRange = DateUtils.formatTimeString(timeStr);

                //获取当前时间 yyyy-MM-dd-HH-mm-ss
                String currentTime = DateUtils.getCurrentTime();


                // Otherwise the stored value is normalized and both times are parsed with the same
                // pattern; the result is true only when DateUtils.dayDiff reports two or more, and
                // an unparsable time yields false.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                int dayDiff = 0;
                try {
                    // The stored time is passed first and now second, and no Math.abs is applied
                    // here, unlike isTwoDaysSinceSavedTime.
                    Date dateOne = format.parse(currentTimeRange);
                    Date dateTow = format.parse(currentTime);
                    dayDiff = DateUtils.dayDiff(dateOne, dateTow);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                }

                //相隔两天
                if (dayDiff >= 2) {
                    return true;
                } else {
                    return false;
                }

            }
        }

    }

    /**
     * 距离保存的时间是否已相隔两天，未传时间时先保存当前时间
     */
    private static boolean isTwoDaysSinceSavedTime(Context context, String timeStr) {
        // When timeStr is empty the current time is saved first, so the value read back is the
        // moment just saved; otherwise the earlier saved value is used, and timeStr itself is
        // never parsed.
        String currentTime = DateUtils.getCurrentTime();
        if (TextUtils.isEmpty(timeStr)) {
            PrefsUtil.putString(context, "CURRENTTIME", currentTime);
        }
        String savedTime = PrefsUtil.getString3(context, "CURRENTTIME");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        int dayDiff;
        try {
            // Math.abs makes the check independent of which of the two dates is later.
            dayDiff = Math.abs(DateUtils.dayDiff(format.parse(savedTime), format.parse(currentTime)));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return dayDiff >= 2;
    }

    /**
     * 保存用户操作
     *
     * @param whereS          来源
     */
    public static void reportAdClick(boolean reUpload,
                                     final Context context,
                                     final String gamePkg,
                                     final String adSiteId,
                                     final String adId,
                                     final String whereS,
                                     final String houS,
                                     final int id) {

        // meid, version, app_count and channel come from buildUserParams; meid is absent from that
        // map, and so null here, when the privacy policy has not been accepted.
        final Map<String, String> params = buildUserParams(context);
        final String meid = params.get("meid");
        final String version = params.get("version");
        final String appCount = params.get("app_count");
        final String channel = params.get("channel");


        // Text of the sent parameters, appended to the failure messages below.
        String errorParams = " 参数为 = "
                + "meid = " + meid
                + "version = " + version
                + "app_count = " + appCount
                + "channel = " + channel;

        Call<UserClickBean> call = RetrofitClient.getServiceApi().adClickCount(adSiteId
                , adId
                , whereS
                , houS
                , meid
                , appCount
                , version
                , channel);

        // The callback runs after this method has returned, so every value it uses is captured
        // from the final parameters.
        call.enqueue(new Callback<UserClickBean>() {
            @Override
            public void onResponse(Call<UserClickBean> call, Response<UserClickBean> response) {

                if (response.isSuccessful()) {
                    UserClickBean userClickBean = response.body();
                    if (userClickBean != null) {
                        //记录失败
                        if (userClickBean.getData() == 0) {
                            // A data value of 0 in the body is treated like a failed request, and
                            // the event is kept locally.
                            saveAdClickRecord(context, gamePkg, adSiteId, adId, whereS, houS, id);
                            new Throwable("广告日志记录失败，" + "responseCode ="
                                    + response.code() + ",data = 0"
                                    + "，ad_id=" + adId + errorParams);

                        } else {
                            //成功上传后删除那条记录
                            if (reUpload && id != -1) {
                                // Only a row that was loaded from the local table (id != -1) and
                                // re-sent with reUpload set is removed; a fresh click has nothing
                                // to delete.
                                new AdClickDao(context).deleteClick(id + "");
                            }
                        }

                    } else {
                        //记录失败时存一份到数据库
                        saveAdClickRecord(context, gamePkg, adSiteId, adId, whereS, houS, id);
                    }
                } else {
                    //记录失败时存一份到数据库
                    saveAdClickRecord(context, gamePkg, adSiteId, adId, whereS, houS, id);
                    new Throwable("广告日志记录失败 " + ",responseCode ="
                            + response.code() + "，ad_id=" + adId + errorParams);

                }
            }

            @Override
            public void onFailure(Call<UserClickBean> call, Throwable t) {
                //记录失败，存储到本地
                saveAdClickRecord(context, gamePkg, adSiteId, adId, whereS, houS, id);
                String str = t.toString();
                if (!TextUtils.isEmpty(str) && str != null) {
                    new Throwable("广告操作上传失败" + str + ",ad_id = " + adId + errorParams);
                }

            }
        });
    }

    /**
     * 保存广告点击记录
     */
    private static void saveAdClickRecord(Context context,
                                          String gamePkg,
                                          String adSiteId,
                                          String adId,
                                          String whereS,
                                          String houS,
                                          int id) {
        // Only a fresh event is inserted; a row already in the table (id other than -1) that fails
        // again is left in place for the next retry instead of being duplicated.
        if (id == -1) {
            AdClickDao dao = new AdClickDao(context);
            dao.insertClick(gamePkg, adSiteId, adId, whereS, houS);
        }
    }

    /**
     * 保存用户打开应用记录
     */
    private static void saveAppOpenRecord(Context context,
                                          String gamePkg,
                                          int id,
                                          String houS) {
        // Same rule as saveAdClickRecord: insert only when id is -1, so retried rows are not
        // copied again.
        if (id == -1) {
            AppClickCountDao dao = new AppClickCountDao(context);
            dao.insertClick(gamePkg, houS);
        }
    }


    /**
     * 上报用户打开应用
     */
    public static void reportAppOpen(boolean reUpload,
                                     final Context context,
                                     final String gamePkg,
                                     final int id,
                                     final String houS) {

        String meid = DeviceInfo.getMainApkImei(context);
        int version = ApkInfo.getPackageVersionCode(context, context.getPackageName());
        String network = NetworkUtil.getNetworkType(context);

        // Whichever of the four ranges matches, time stays 0; it becomes -1 only when none of them
        // matches, and then time_segment is left out of the request.
        int time = 0;
        boolean isTime1 = DateUtils.isInTimeRange(6, 0, 11, 59);
        boolean isTime2 = DateUtils.isInTimeRange(12, 0, 17, 59);
        boolean isTime3 = DateUtils.isInTimeRange(18, 0, 23, 59);
        boolean isTime4 = DateUtils.isInTimeRange(0, 0, 5, 59);
        if (!isTime1 && !isTime2 && !isTime3 && !isTime4) {
            time = -1;
        }

        Map<String, String> params = new HashMap<String, String>();
        // Only a null meid is replaced by "0"; an empty string is sent unchanged.
        if (TextUtils.isEmpty(meid) && meid == null) {
            params.put("meid", "0");
        } else {
            params.put("meid", meid);
        }
        params.put("pkg_name", gamePkg);
        if (time != -1) {
            params.put("time_segment", time + "");
        }
        params.put("network", network);
        params.put("app_version", version + "");
        //判断是否有渠道
        if (!TextUtils.isEmpty("")) {
            params.put("channel", "");
        } else {
            params.put("channel", "unknown");
        }
        params.put("district", "");
        params.put("open_type", houS);
        // open_duration is always sent as 0.
        params.put("open_duration", 0 + "");

        String errorParams = " 参数为 = "
                + "meid = " + meid
                + "pkg_name = " + gamePkg
                + "time_segment = " + time
                + "network = " + network
                + "app_version = " + version
                + "channel = ";

        // TjOpenAppCount takes the whole map, unlike adClickCount, which takes each value as a
        // separate argument.
        Call<UserClickBean> call = RetrofitClient.getServiceApi().TjOpenAppCount(params);

        call.enqueue(new Callback<UserClickBean>() {
            @Override
            public void onResponse(Call<UserClickBean> call, Response<UserClickBean> response) {

                // Same local-queue rules as reportAdClick: a zero data value, a null body, an HTTP
                // error or a network failure stores a fresh open event, and a successful retry
                // with reUpload deletes its row.
                if (response.isSuccessful()) {
                    UserClickBean userClickBean = response.body();
                    if (userClickBean != null) {
                        //记录失败
                        if (userClickBean.getData() == 0) {
                            saveAppOpenRecord(context, gamePkg, id, houS);
                            new Throwable("记录日志失败" + "data = " + userClickBean.getData()
                                    + ",responseCode" + response.code() + errorParams);
                        } else {
                            //成功上传后删除那条记录
                            if (reUpload && id != -1) {
                                new AppClickCountDao(context).deleteClick(id + "");
                            }
                        }
                    } else {
                        //记录失败
                        saveAppOpenRecord(context, gamePkg, id, houS);
                    }
                } else {
                    //记录失败时存一份到数据库
                    saveAppOpenRecord(context, gamePkg, id, houS);
                    new Throwable("记录日志失败"
                            + ",responseCode=" + response.code() + errorParams);

                }
            }

            @Override
            public void onFailure(Call<UserClickBean> call, Throwable t) {
                //记录打开应用没成功，存本地
                saveAppOpenRecord(context, gamePkg, id, houS);

                String str = t.toString();
                if (!TextUtils.isEmpty(str) && str != null) {
                    new Throwable("用户点击操作上传失败" + str + errorParams);
                }
            }
        });
    }


    /**
     * 整理广告请求需要用的参数
     */
    public static Map<String, String> buildAdParams(Context context, String e_id) {

        //应用数量
        String appCount = countInstalledApps(context) + "";
        //版本号
        int versionCode = ApkInfo.getPackageVersionCode(context, context.getPackageName());
        //渠道号
        String channel = "";
        channel = TextUtils.isEmpty(channel) ? "unknown" : channel;
        String imei = DeviceInfo.getMainApkImei(context);
        //拿不到imei时传0
        if (TextUtils.isEmpty(imei) && imei == null) {
            // A null imei is sent as "0"; meid_create_time likewise falls back to "0" when nothing
            // is stored, the value isNewUser reads as a new user.
            imei = "0";
        }
        //没有用户创建时间时传0
        String meid_create_time = PrefsUtil.getString3(context, "SPKEY_NEWUSER_CREATETIME");
        if (TextUtils.isEmpty(meid_create_time)) {
            meid_create_time = "0";
        }

        Map<String, String> params = new HashMap<String, String>();
        // e_id becomes ad_site_id, the only caller-supplied value in this map.
        params.put("ad_site_id", e_id);
        params.put("meid", imei);
        params.put("version", versionCode + "");
        params.put("app_count", appCount);
        params.put("channel", channel);
        params.put("meid_create_time", meid_create_time);

        return params;
    }

    /**
     * 整理用户信息需要用到的参数
     */
    public static Map<String, String> buildUserParams(Context context) {
        //应用数量
        String appCount = countInstalledApps(context) + "";
        //版本号
        int versionCode = ApkInfo.getPackageVersionCode(context, context.getPackageName());
        //渠道号
        String channel = "";
        //判断是否有渠道
        channel = TextUtils.isEmpty(channel) ? "unknown" : channel;

        // The meid entry is added only after the privacy policy is accepted, so callers reading
        // params.get("meid") must handle null.
        Map<String, String> params = new HashMap<String, String>();
        //未同意隐私政策，不传meid
        if (PrivacyDialogHelper.isUserAgreed(context)) {
            //也可能会出现没meid的情况
            String imei = DeviceInfo.getMainApkImei(context);
            params.put("meid", imei);
        }
        params.put("version", versionCode + "");
        params.put("app_count", appCount);
        params.put("channel", channel);

        String newUser = PrefsUtil.getString3(context, "SPKEY_IS_NEWUSER");
        String newUser2 = PrefsUtil.getString3(context, "SPKEY_IS_NEWUSER_JS");

        // bean is null only when the stored user info cannot be parsed; access_token is then left null.
        NativeUserInfoBean bean = (NativeUserInfoBean) DataCache
                .getInstance()
                .getObject(AppConfig.userInfo, NativeUserInfoBean.class);


        String access_token = bean != null ? bean.getAccessToken() : null;


        String meid_create_time = PrefsUtil.getString3(context, "SPKEY_NEWUSER_CREATETIME");


        // The preference strings and access_token go in as read; HashMap accepts null values, so
        // these entries may hold null.
        params.put("is_new_user", newUser);
        params.put("is_new_user_js", newUser2);
        params.put("access_token", access_token);
        params.put("meid_create_time", meid_create_time);


        return params;
    }

    /**
     * 获取已安装的游戏数量
     */
    private static int countInstalledApps(Context context) {
        // Counts the entries of SkInfoUtils.loadInfoList(); a null or empty list gives 0.
        int mInstalledAppCount = 0;
        List infoList = SkInfoUtils.loadInfoList();
        if (infoList != null && infoList.size() > 0) {
            mInstalledAppCount = infoList.size();
        }
        return mInstalledAppCount;
    }


    /**
     * 距上次移除图标广告是否已不在同一天，是否显示广告
     */
    public static boolean isAdItemRemovalExpired(Context context) {
        // Defaults to true (removal expired, ad may show). It turns false only when a stored
        // removal time parses and DateUtils.dayDiff returns 0 against now, and a parse error keeps
        // true.
        boolean flag = true;
        //获取上次移除图标广告用户操作的时间
        String lastClickTimeStr = PrefsUtil.getString3(context, "SPKEY_REMOVE_AD_ITEM_TIME");
        if (!TextUtils.isEmpty(lastClickTimeStr)) {
            //获取当前时间yyyy-MM-dd-HH-mm-ss
            String currentTime = DateUtils.getCurrentTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            try {
                Date dateOne = format.parse(lastClickTimeStr);
                Date dateTow = format.parse(currentTime);
                if (DateUtils.dayDiff(dateOne, dateTow) == 0) {
                    flag = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * 获取下一个广告位的索引
     *
     * @param adType           广告类型
     * @param list             数据
     * @param finalLatestChild 对应的index key
     * @param key              对应的count key
     */
    public static int getNextAdIndex(Context context, String adType, List<ADBean.DataBean.ListBean> list, String finalLatestChild, String key) {
        int defaultNum = 0;

        //类型为1或者只有一条数据时返回第一个
        if (TextUtils.equals("1", adType) || list.size() == 1) {
            // Type "1" or a one-item list always uses index 0 and leaves the stored index and
            // count untouched.
            return defaultNum;
        } else {
            // The stored index under finalLatestChild and the show count under key together drive
            // rotation; a stored -1 or an index past the end of a shorter list resets to 0.
            int latestChild = PrefsUtil.getInt2(context, finalLatestChild);

            if (-1 == latestChild || latestChild >= list.size()) {
                //第一次进来或者超出集合范围,重新赋值
                latestChild = 0;
                PrefsUtil.putInt(context, finalLatestChild, latestChild);
            } else {
                // max_show_count must be a decimal integer string, otherwise Integer.parseInt
                // throws NumberFormatException. This method only reads the show count, and once
                // that reaches the item's maximum the index moves on and the count is reset to 0.
                int tempNum = Integer.parseInt(list.get(latestChild).getMax_show_count());
                int showCount = PrefsUtil.getInt2(context, key);
                if (showCount >= tempNum) {
                    //如果超过下标最大展示次数,下标下移一位
                    ++latestChild;
                    //并且count限定设置0
                    showCount = 0;
                    PrefsUtil.putInt(context, key, showCount);

                    //下标超过最后一位
                    if ((latestChild + 1) > list.size()) {
                        //下标归0
                        latestChild = 0;
                        // Example: three items, stored index 2, max_show_count "5" and show count
                        // 5. The index becomes 3, which is past the end, so index 0 and count 0
                        // are saved and 0 is returned.
                        showCount = 0;
                        PrefsUtil.putInt(context, finalLatestChild, latestChild);
                        PrefsUtil.putInt(context, key, showCount);

                    } else {
                        PrefsUtil.putInt(context, finalLatestChild, latestChild);
                    }
                }
            }

            // While the count is still below the maximum, the stored index is returned unchanged.
            return latestChild;
        }
    }


    /**
     * 更新角标
     *
     * @param listBean 数据
     * @param textView 对应的TextView
     * @param mPos     位置
     */
    public static void updateAdBadge(Context context,
                                     ADBean.DataBean.ListBean listBean,
                                     TextView textView,
                                     String mPos) {

        // The configured badge_count is remembered per position and item. When it is missing (-1)
        // or differs from the current value, the new value is stored and the click count is reset
        // to -1, so a changed configuration shows the badge again.
        int max = PrefsUtil.getInt2(context, "SPKEY_AD_BADGE_MAX_SHOWCOUNT" + mPos + listBean.getId());
        if (max == -1 || max != listBean.getBadge_count()) {
            PrefsUtil.putInt(context, "SPKEY_AD_BADGE_MAX_SHOWCOUNT" + mPos + listBean.getId(), listBean.getBadge_count());
            PrefsUtil.putInt(context, "SPKEY_AD_BADGE_SHOWCOUNT" + mPos + listBean.getId(), -1);
        }

        int itemClickCount = PrefsUtil.getInt2(context, "SPKEY_AD_BADGE_SHOWCOUNT" + mPos + listBean.getId());

        // The badge is hidden when badge_count is zero or negative or the stored click count has
        // reached it; for example, badge_count 3 with a count of 3 hides it.
        if (listBean.getBadge_count() <= 0 || itemClickCount >= listBean.getBadge_count()) {
            textView.setVisibility(View.GONE);
        } else {
            // The last badge click time is stored under position + id + title, and diffDays
            // compares its day with today.
            String key = mPos + listBean.getId() + listBean.getTitle();
            //获取点击角标时间，如果和当天一样就不处理
            String timeS = PrefsUtil.getString3(context, key);

            //获取当前时间
            String currentTime = DateUtils.getCurrentTime();
            //获取点击角标到现在的间隔天数
            int diffDays = DateUtils.dayDiff(DateUtils.toDayNumber(timeS), DateUtils.toDayNumber(currentTime));

            // Positions "21" and "22" show the badge whenever it has not been clicked today,
            // without needing badge_text.
            if ((mPos.equals("21") || mPos.equals("22"))) {
                if (TextUtils.isEmpty(timeS) || diffDays != 0) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            } else {
                //其他位置：有角标文字时展示角标
                if (CommUtils.isNotEmpty(listBean.getBadge_text())) {
                    //第一次点或者点击日期和当前日期不同时展示
                    if (TextUtils.isEmpty(timeS) || diffDays != 0) {
                        // A badge_text of exactly one space means a plain dot: the background
                        // drawable is applied and the view is sized to 10 dp square. Any other
                        // text is shown with 3 dp horizontal padding.
                        if (listBean.getBadge_text().equals(" ")) {
                            //配置只有个空格，显示小红点
                            textView.setBackgroundResource(R.drawable.bg_comm_ad_hint_numbg2);
                            int pd = ResourceUtil2.dpToPx(context, 10f);
                            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                            layoutParams.width = pd;
                            layoutParams.height = pd;
                            textView.setLayoutParams(layoutParams);
                        } else {
                            int pd5 = ResourceUtil2.dpToPx(context, 3f);
                            textView.setText(listBean.getBadge_text());
                            //设置一点padding
                            textView.setPadding(pd5, 0, pd5, 0);
                        }
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }

                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }


}
