/*
 * Fetches an ad configuration for one ad site from the server and routes the chosen entry to the
 * hosting activity. loadAd builds the request parameters through AdStatsHelper and passes them to
 * requestAd. The asynchronous callback in requestAd picks an entry index and saves that entry's
 * show type and a running show count under preference keys the caller supplies. It then dispatches
 * on the type. The view given at construction must be the activity class matching the site id
 * ("5", "1", "4" or "19"), because each branch casts it, and showFallback tells that activity to
 * skip or finish when nothing can be shown.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.yljt.ad.GdtHelper;
import com.zenlalio.yljt.download.SplashActivity;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdPresenter {
    public static final String TAG = "AdPresenter";
    private Context context;
    private BaseActivity view;
    /**
     * Bound to the looper of the thread that builds the presenter; showFallback posts its delayed
     * splash skip through it.
     */
    private Handler handler = new Handler();

    public AdPresenter(Context context, BaseActivity view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The three preference keys belong to the caller, so each ad site keeps its own last show type
     * and counters. The ad_site_id read back from the map replaces the argument, so the request
     * and the dispatch switches use the value AdStatsHelper returns.
     */
    public void loadAd(String adSiteId, String showType_spKey, String todayCount_spKey, final String totalCount_spKey) {
        Map<String, String> map = AdStatsHelper.buildAdParams(context, adSiteId);
        adSiteId = map.get("ad_site_id");
        String meid = map.get("meid");
        String version = map.get("version");
        String appCount = map.get("app_count");
        String channel = map.get("channel");
        String meidCreateTime = map.get("meid_create_time");
        requestAd(adSiteId, meid, appCount, version, channel, meidCreateTime,showType_spKey,todayCount_spKey,totalCount_spKey);
    }
    public void requestAd(final String adSiteId, String meid, String appCount, String version, String channel, String meidCreateTime,
                          final String showType_spKey, final String todayCount_spKey, final String totalCount_spKey) {
        Log.d(TAG, "ad_site_id= " + adSiteId + ",meid= " + meid + ",app_count" + appCount + ",channel=" + channel);
        // The cached user's access token goes with the request, and the new-user flag is read from
        // preferences as a string and forwarded unchanged.
        final NativeUserInfoBean userBean = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        Log.d(TAG, "getRequestData: userBean=" + userBean);
        final String isNewUser = PrefsUtil.getString3(context, "SPKEY_IS_NEWUSER");

        // enqueue runs the call in the background; Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so the activity methods below are invoked there.
        RetrofitClient.getServiceApi().getAdShowConfig(userBean.getAccessToken(), adSiteId, meid, version, appCount, channel, meidCreateTime, isNewUser).enqueue(new Callback<ADBean>() {
            @Override
            public void onResponse(Call<ADBean> call, Response<ADBean> response) {
                Log.d(TAG, "onResponse: response=" + response.isSuccessful());
                if (response.isSuccessful()) {
                    ADBean adBean = response.body();
                    Log.d(TAG, "onResponse: adBean=" + adBean);
                    List<ADBean.DataBean.ListBean> list = null;
                    ADBean.DataBean data = adBean.getData();
                    String type = null;
                    if (data != null) {
                        type = data.getType();
                        Log.d(TAG, "adType=" + type);
                        Log.d(TAG, "shield_count = " + data.getDay_shield_count());
                        Log.d(TAG, "onResponse: adbean = " + adBean.toString());
                        list = data.getList();
                    }
                    if (list != null && list.size() > 0) {
                        int listSize = list.size();
                        // AdStatsHelper chooses the entry from the response type and the two
                        // counter keys; the same index serves both the single-entry GDT path and
                        // the whole-list calls below.
                        int showIndex = AdStatsHelper.getNextAdIndex(context, type, list, todayCount_spKey, totalCount_spKey);
                        ADBean.DataBean.ListBean listBean = list.get(showIndex);
                        String adShowType = list.get(showIndex).getType();
                        // The type is saved before dispatch because showAdByType reads it back
                        // from preferences, not from the entry. After a later failed request, this
                        // last saved type still decides.
                        PrefsUtil.putString(context, showType_spKey, adShowType);
                        int adShowType1 = Integer.parseInt(adShowType);
                        // Running show count for this site: a stored -1 or 0 restarts at 1,
                        // otherwise it is incremented (4 becomes 5). It is updated before
                        // dispatch, so selections that end in the fallback are counted too.
                        int adTotalCount1 = PrefsUtil.getInt2(context, totalCount_spKey);
                        if (adTotalCount1 == -1 || adTotalCount1 == 0) {
                            PrefsUtil.putInt(context, totalCount_spKey, 1);
                        } else {
                            PrefsUtil.putInt(context, totalCount_spKey, ++adTotalCount1);
                        }
                        Log.d(TAG, "onResponse: adShowType = " + adShowType1);
                        // Type 1 goes through the GDT path, types 2 to 5 give the whole list and
                        // index to the activity's own renderer, type 6 opens its web ad, and any
                        // other type falls back. A site id without a case in an inner switch does
                        // nothing.
                        switch (adShowType1) {
                            case 1:
                                PrefsUtil.putString(context, showType_spKey, adShowType);
                                showAdByType(adSiteId, showType_spKey, listBean);
                                break;
                            case 3:
                            case 2:
                            case 5:
                            case 4:
                                switch (adSiteId) {
                                    case "5":
                                        ((ShortCutActivity) view).showAdByType(list, adShowType1, showIndex);
                                        break;
                                    case "1":
                                        ((SplashActivity) view).showAdByType(list, adShowType1, showIndex);
                                        break;
                                    case "4":
                                        ((AppDetailActivity) view).showAdByType(list, adShowType1, showIndex);
                                        break;
                                    // Site 19 appears only here, for types 2 to 5, and uses
                                    // showAdImage.
                                    case "19":
                                        ((SignPwdActivity)view).showAdImage(list,adShowType1,showIndex);
                                        break;
                                }
                                break;
                            case 6:
                                switch (adSiteId) {
                                    case "5":
                                        ((ShortCutActivity) view).showWebAd(list, showIndex);
                                        break;
                                    case "1":
                                        ((SplashActivity) view).showWebAd(list, showIndex);
                                        break;
                                    case "4":
                                        ((AppDetailActivity) view).showWebAd(list, showIndex);
                                        break;
                                }
                                break;

                            default:
                                showFallback(adSiteId);
                                break;
                        }
                    } else {
                        showFallback(adSiteId);
                    }
                } else {
                    // An unsuccessful HTTP status and a transport failure both reach showAdByType
                    // with no entry, so the type saved from an earlier response picks between a
                    // GDT ad and the fallback.
                    showAdByType(adSiteId, showType_spKey, null);
                }
            }

            @Override
            public void onFailure(Call<ADBean> call, Throwable t) {
                showAdByType(adSiteId, showType_spKey, null);
            }
        });
    }

    /**
     * Decides from a per-day shield count whether to show, counting calls under todayCount_spKey.
     * With a count of 3 on the same day, the calls store 1, 2 and 3 and each returns false; the
     * fourth finds 3 not below 3 and returns true. An empty or zero count shows at once.
     */
    private boolean shouldShowAd(String dayCount, String todayCount_spKey, final String totalCount_spKey) {
        boolean showAd = false;
        if (TextUtils.isEmpty(dayCount)) {
            showAd = true;
        } else {
            int day_shield_count = Integer.parseInt(dayCount);
            if (day_shield_count == 0) {
                showAd = true;
            } else {
                // More than a day after the time stored under totalCount_spKey, the timestamp is
                // reset and the day's counter restarts at 1 without showing.
                if (DateUtils.isDaysPassed(context, totalCount_spKey, 1)) {//大于一天
                    PrefsUtil.putString(context, totalCount_spKey, DateUtils.getCurrentTime());
                    PrefsUtil.putInt(context, todayCount_spKey, 1);//count=1
                    showAd = false;
                } else {
                    int adTotalCount = PrefsUtil.getInt2(context, todayCount_spKey);
                    if (adTotalCount == -1 || adTotalCount == 0) {
                        PrefsUtil.putInt(context, todayCount_spKey, 1);
                        showAd = false;
                    } else {
                        if (adTotalCount < day_shield_count) {
                            PrefsUtil.putInt(context, todayCount_spKey, ++adTotalCount);
                            showAd = false;
                        } else {
                            showAd = true;
                        }
                    }
                }
            }
        }
        return showAd;
    }

    /**
     * Requests a GDT ad only when the saved show type is "1"; listBean is null when called after a
     * failed request. The ad goes ahead if the stored privacy setting or the flag returned by
     * GdtHelper.setPersonalStatus is true. Otherwise only a log line is written and no fallback
     * runs.
     */
    private void showAdByType(final String adSiteId, String showType_spKey, final ADBean.DataBean.ListBean listBean) {
        String adShowType = PrefsUtil.getString3(context, showType_spKey);
        Log.d(TAG, "lastShowType: showType=" + adShowType);
        if (!TextUtils.isEmpty(adShowType) && TextUtils.equals("1", adShowType)) {
            boolean privacyStatus = PrefsUtil.getBoolean2(context, "privacy_setting_status");
            boolean limitPersonalAds = GdtHelper.setPersonalStatus(privacyStatus);
            Log.d(TAG, "getFactoryByType: limitPersonalAds = " + limitPersonalAds);
            if (privacyStatus || limitPersonalAds) {
                switch (adSiteId) {
                    case "5":
                        ((ShortCutActivity) view).showSplashAd(listBean);
                        break;
                    case "1":
                        ((SplashActivity) view).showGdtAd(listBean);
                        break;
                    case "4":
                        ((AppDetailActivity) view).showGdtAd(listBean);
                        break;
                }
            } else {
                Log.d(TAG, "getFactoryByType: personal switch is closed ");
            }
        } else {
            showFallback(adSiteId);
        }
    }

    /**
     * Site 5 finishes its launch, site 1 skips after a 1000 ms delay through the handler, site 4
     * skips at once, and other ids do nothing.
     */
    private void showFallback(String adSiteId) {
        switch (adSiteId) {
            case "5":
                ((ShortCutActivity) view).finishLaunch();
                break;
            case "1":
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((SplashActivity) view).skipAd();
                    }
                }, 1000);
                break;
            case "4":
                ((AppDetailActivity) view).skipAd();
                break;
        }
    }
}
