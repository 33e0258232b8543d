package com.zenlalio.yljt.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class AppsFlyerHelper {

    private static final String TAG = "Appsflyer";

    public static void init(Context context) {

        Log.d(TAG, "appsflyer_init()");
    }

    @SuppressWarnings("unused")
    private static void sendFacebookEvent(Context context, String campaign, String debug, String clip, String extra) {

        String utmSource = "utm_source=fb&utm_medium=banner";
        StringBuffer sb = new StringBuffer(utmSource);
        sb.append("&utm_campaign=").append(campaign);

        String key_copy_pkgname = clip;
        // Produces
        // "utm_source=fb&utm_medium=banner&utm_campaign=<campaign>&gokey_channel=<debug>&gokey_click_id=<clip>".
        String copy_pkgname = sb.append("&gokey_channel=").append(debug).append("&gokey_click_id=").append(key_copy_pkgname).toString();

        Intent intent = new Intent("com.galtenor.kxqp.action.appsflyer");
        intent.putExtra("is_fb", true);
        intent.putExtra("Fb_staticData", copy_pkgname);
        // All events are sent to the same service component inside this package, told apart by the
        // boolean extra.
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.zenlalio.yljt.yjn19x2wfr4ed");
        intent.setComponent(componentName);
        context.startService(intent);
    }

    @SuppressWarnings("unused")
    private static void sendAdwordsEvent(Context context, String campaign, String pkgName) {

        String utmSource = "utm_source=adwords&utm_medium=banner";
        StringBuffer sb = new StringBuffer(utmSource);
        // Channel and click id are sent empty for this source.
        String copy_pkgname = sb.append("&utm_campaign=").append(campaign).append("&gokey_channel=&gokey_click_id=").toString();
        Intent intent = new Intent("com.galtenor.kxqp.action.appsflyer");
        intent.putExtra("is_adwords", true);
        intent.putExtra("Adwords_staticData", copy_pkgname);
        intent.putExtra("agency", pkgName);
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.zenlalio.yljt.yjn19x2wfr4ed");
        intent.setComponent(componentName);
        context.startService(intent);
    }

    @SuppressWarnings("unused")
    private static void sendTwitterEvent(Context context, String campaign, String pkgName) {

        String utmSource = "utm_source=twitter&utm_medium=banner";
        StringBuffer sb = new StringBuffer(utmSource);
        String copy_pkgname = sb.append("&utm_campaign=").append(campaign).append("&gokey_channel=&gokey_click_id=").toString();
        Intent intent = new Intent("com.galtenor.kxqp.action.appsflyer");
        intent.putExtra("is_twitter", true);
        intent.putExtra("Twitter_staticData", copy_pkgname);
        intent.putExtra("agency", pkgName);
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.zenlalio.yljt.yjn19x2wfr4ed");
        intent.setComponent(componentName);
        context.startService(intent);

    }

    /**
     * Does nothing when source is null or empty. Campaign, debug and clip are appended without URL
     * encoding, so an "&" or "=" in them adds extra parameters; a null appears as the text "null".
     */
    private static void sendOtherInstallEvent(Context context, String source, String campaign, String debug, String clip, String pkgName) {
        if (TextUtils.isEmpty(source)) return;
        String utmSource = "utm_source=";
        String utmColumn = "&utm_medium=banner&utm_campaign=";
        String staticData =
                utmSource + source + utmColumn + campaign
                        + "&gokey_channel=" + debug + "&gokey_click_id=" + clip;
        Intent intent = new Intent("com.galtenor.kxqp.action.appsflyer");
        intent.putExtra("is_otherInstall", true);
        intent.putExtra("OtherInstall_staticData", staticData);
        intent.putExtra("agency", pkgName);
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.zenlalio.yljt.yjn19x2wfr4ed");
        intent.setComponent(componentName);
        context.startService(intent);
    }

}
