/*
 * Lazily creates and caches one fragment for each of four tab positions (0 home, 1 news, 2
 * activity, 3 mine) inside a process-wide singleton. For positions 1 and 2 a stored preference
 * picks either a web fragment, whose URL comes from preferences, or a native list fragment. One
 * stored URL also gets device, operator, network and screen query parameters appended before it is
 * handed over. Each fragment is built once and then reused until clear() drops them all.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.zenlalio.game.App;

public class FragmentFactory {
    private static FragmentFactory instance;
    private static final String TAG = "FragmentFactory";
    private BaseFragment homeFragment;
    private BaseFragment newsFragment;
    private BaseFragment mineFragment;
    private BaseFragment newsWebFragment;
    private BaseFragment activityWebFragment;
    private BaseFragment extraFragment;
    private BaseFragment activityFragment;
    private BaseFragment spareFragment;

    private FragmentFactory() {
    }

    /**
     * Double-checked lazy creation, so concurrent first calls build only one factory.
     */
    public static FragmentFactory getInstance() {
        if (instance == null) {
            synchronized (FragmentFactory.class) {
                if (instance == null) {
                    instance = new FragmentFactory();
                }
            }
        }
        return instance;
    }

    public BaseFragment getFragment(int position) {
        BaseFragment fragment;
        switch (position) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new CommonAppFragment();
                }
                fragment = homeFragment;
                break;
            case 1:
                // The preference is read each call, but a fragment is built only when its field is
                // null, so a change of type or URL shows up only after clear() or for a fragment
                // not built yet.
                switch (PrefsUtil.getInt(App.context, "SPKEY_NEWS_TYPE")) {
                    case 1:
                        if (newsWebFragment == null) {
                            newsWebFragment = new ArticleWebFragment("22");
                            Bundle bundle = new Bundle();
                            String url = PrefsUtil.getString(App.context, "SPKEY_NEWS_URL");
                            // Only this exact URL gets the device parameters; any other stored URL
                            // is passed through unchanged.
                            if (url.equals("https://content.mlinks.co/p/QETPPYIN")) {
                                bundle.putString("url", appendDeviceParams(url));
                            } else {
                                bundle.putString("url", url);
                            }
                            newsWebFragment.setArguments(bundle);
                        }
                        fragment = newsWebFragment;
                        break;
                    case 0:
                    default:
                        if (newsFragment == null) {
                            newsFragment = new ArticleFragment();
                        }
                        fragment = newsFragment;
                        break;
                }
                break;
            case 2:
                switch (PrefsUtil.getInt(App.context, "SPKEY_ACTIVITY_TYPE")) {
                    case 1:
                        if (activityWebFragment == null) {
                            activityWebFragment = new ArticleWebFragment();
                            Bundle bundle = new Bundle();
                            String url = PrefsUtil.getString(App.context, "SPKEY_ACTIVITY_URL");
                            if (url.equals("https://content.mlinks.co/p/QETPPYIN")) {
                                bundle.putString("url", appendDeviceParams(url));
                            } else {
                                bundle.putString("url", url);
                            }
                            activityWebFragment.setArguments(bundle);
                        }
                        fragment = activityWebFragment;
                        break;
                    case 0:
                    default:
                        if (activityFragment == null) {
                            activityFragment = new ArticleFragment();
                        }
                        fragment = activityFragment;
                        break;
                }
                break;
            case 3:
                if (mineFragment == null) {
                    mineFragment = new MeFragment();
                }
                fragment = mineFragment;
                break;
            // Any position other than 0-3 returns null.
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    // Appends device, operator and network query parameters to the link
    private String appendDeviceParams(String url) {
        String deviceId = UserInfoUtil.getAndroidId(App.context);
        String imei = DeviceInfo.getMainApkImei(App.context);
        Display display = ((WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Written as height*width.
        String screenSize = display.getHeight() + "*" + display.getWidth();

        int operatorCode;
        // The three recognised operator names map to codes 1, 2 and 4; any other name, including
        // an unrecognised one, gives 0.
        switch (PhoneUtils.getOperatorName(App.context)) {
            case "\u4e2d\u56fd\u79fb\u52a8":
                operatorCode = 1;
                break;
            case "\u4e2d\u56fd\u8054\u901a":
                operatorCode = 2;
                break;
            case "\u4e2d\u56fd\u7535\u4fe1":
                operatorCode = 4;
                break;
            default:
                operatorCode = 0;
                break;
        }

        int deviceType;
        if (PhoneUtils.isTablet(App.context)) {
            deviceType = 2;
        } else {
            deviceType = 1;
        }

        // Starts at "5", so an unlisted network type also reports "5".
        String networkCode = "5";
        switch (NetworkUtil.getNetworkType(App.context)) {
            case "\u65e0\u7f51\u7edc":
                networkCode = "5";
                break;
            case "WIFI":
                networkCode = "0";
                break;
            case "2G":
                networkCode = "1";
                break;
            case "3G":
                networkCode = "2";
                break;
            case "4G":
                networkCode = "3";
                break;
            default:
                break;
        }

        // Picks the separator: a URL that already has a query gets "&" plus the parameters, for
        // example "a?x=1" becomes "a?x=1&mw_rt=1…", and any other URL gets "?".
        if (url.contains("?")) {
            return url + "&mw_rt=1&mw_d=" + deviceId + "&mw_mf=" + Build.BRAND + "&mw_os=0&mw_osv=" + Build.VERSION.RELEASE
                    + "&mw_im=" + imei + "&mw_m=" + Build.MODEL + "&mw_nw=" + networkCode + "&mw_c=" + operatorCode
                    + "&mw_dt=" + deviceType + "&mw_sr=" + screenSize;
        }
        return url + "?mw_rt=1&mw_d=" + deviceId + "&mw_mf=" + Build.BRAND + "&mw_os=0&mw_osv=" + Build.VERSION.RELEASE
                + "&mw_im=" + imei + "&mw_m=" + Build.MODEL + "&mw_nw=" + networkCode + "&mw_c=" + operatorCode
                + "&mw_dt=" + deviceType + "&mw_sr=" + screenSize;
    }

    /**
     * Drops every cached fragment so the next getFragment calls build new ones and read the
     * preferences again.
     */
    public void clear() {
        homeFragment = null;
        newsFragment = null;
        mineFragment = null;
        newsWebFragment = null;
        activityWebFragment = null;
        extraFragment = null;
        activityFragment = null;
        spareFragment = null;
    }
}
