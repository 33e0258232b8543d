/*
 * Renders the module switches and keeps each switch icon in line with a stored preference flag.
 * initViews wires one shared click listener and shows a guide overlay until it has been dismissed
 * once. initData loads the flags into fields, paints the icons, and caches closeState and the
 * cached user info; onResume refreshes only the user info. onClick broadcasts a change notice and
 * then dispatches by view id. Each module toggle re-reads its flag from PrefsUtil, flips it,
 * writes it back and repaints; for restricted users an enabled module opens a membership dialog
 * instead.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

/**
 * Settings screen for toggling the news, banner and member modules and the personalized push flag;
 * each toggle writes straight to PrefsUtil and the switch icon follows the stored value.
 */
public class ModuleConfigActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CommAppModuleConfigActivity";
    private ImageView newsSwitch;
    /**
     * Each ...ModuleOn field holds the last value read from or written to PrefsUtil; onClick
     * re-reads the preference before flipping it, so the field only carries the value from that
     * read to the write and repaint.
     */
    private boolean newsModuleOn;
    private ImageView activitySwitch;
    private boolean bannerModuleOn;
    private ImageView memberSwitch;
    private boolean memberModuleOn;
    private RelativeLayout moduleGuideLayout;
    private boolean privacySettingOn;
    private ImageView personalizedPushSwitch;
    /**
     * Read in initData and replaced in onResume; onClick uses its grade for the restriction check,
     * and the dialog uses its access token.
     */
    private NativeUserInfoBean userInfo;
    /**
     * Compared only against "1" in onClick; any other value, including null (TextUtils.equals
     * returns false for it), keeps the grade check active.
     */
    private String closeState;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.activity_module_config, null);
    }

    @Override
    protected void initViews() {
        TextView toolbar = (TextView) findViewById(R.id.tv_toolbar);
        toolbar.setText("无闪");
        ImageView backTV = (ImageView) findViewById(R.id.iv_back);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(this);
        findViewById(R.id.rl_news_switch).setOnClickListener(this);
        newsSwitch = (ImageView) findViewById(R.id.iv_news_switch);
        findViewById(R.id.rl_activity_switch).setOnClickListener(this);
        activitySwitch = (ImageView) findViewById(R.id.iv_activity_switch);
        findViewById(R.id.rl_huiyuan_switch).setOnClickListener(this);
        memberSwitch = (ImageView) findViewById(R.id.iv_huiyuan_switch);
        personalizedPushSwitch = (ImageView) findViewById(R.id
                .personalized_push_switch);
        personalizedPushSwitch.setOnClickListener(this);
        moduleGuideLayout = (RelativeLayout) findViewById(R.id.rl_module_guide);
        // With the default-false read the overlay appears until the guide branch of onClick stores
        // true under this key.
        boolean isFirst = PrefsUtil.getBooleanDefaultFalse(mContext,
                "SPKEY_MODULE_ACT_GUIDE");
        if (!isFirst) {
            moduleGuideLayout.setVisibility(View.VISIBLE);
            moduleGuideLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        newsModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_NEWS_MODULE_SWITCH");
        bannerModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_BANNER_MODULE_SWITCH");
        memberModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_TWOAD_MODULE_SWITCH");
        // Uses getBoolean, not the DefaultFalse variant used for the module keys, so the unset
        // default here comes from PrefsUtil.
        privacySettingOn = PrefsUtil.getBoolean(mContext, "privacy_setting_status");
        updateSwitchImage(newsModuleOn, newsSwitch);
        updateSwitchImage(bannerModuleOn, activitySwitch);
        updateSwitchImage(memberModuleOn, memberSwitch);
        updateSwitchImage(privacySettingOn, personalizedPushSwitch);
        closeState = PrefsUtil.getString(mContext, "SPKEY_CLOSED_STATE");
        Log.d(TAG, "closeState = " + closeState);
        Object object = DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        userInfo = (NativeUserInfoBean) object;

    }

    /**
     * Called both at load time and after every write, so the icon always shows the value just
     * stored: true gives the open drawable, false gives the closed one.
     */
    private void updateSwitchImage(boolean is, ImageView iv) {
        if (is) {
            iv.setImageResource(R.drawable.button_me_open);
        } else {
            iv.setImageResource(R.drawable.button_me_close);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading the cache here means the next click's grade check and member URL use whatever
        // user info the cache holds when the screen returns to the foreground.
        userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
    }

    @Override
    public void onClick(View view) {
        // Sent before the switch and for every click, including back and guide dismissal, so
        // receivers get it before the new preference value is written.
        Intent intent = new Intent("MODULE_SWITCH_CHANGE");
        mContext.sendBroadcast(intent);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.personalized_push_switch:
                // No membership check here: the stored value is read fresh and inverted, e.g.
                // stored false paints the open icon and stores true.
                boolean privacySwithcON = PrefsUtil.getBoolean(mContext, "privacy_setting_status");
                updateSwitchImage(!privacySwithcON, personalizedPushSwitch);
                PrefsUtil.putBoolean(mContext, "privacy_setting_status", !privacySwithcON);
                break;
            case R.id.rl_activity_switch:
                // Users without membership may only switch a module on, not off
                if (!TextUtils.equals("1", closeState) && Integer.parseInt(userInfo.getGrade()) <= 0) {
                    bannerModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_BANNER_MODULE_SWITCH");
                    // Returning skips the write and repaint, so the module stays on and only the
                    // dialog appears.
                    if (bannerModuleOn) {
                        showMemberDialog();
                        return;
                    }
                    // Recorded only when a toggle really happens, and never cleared on this
                    // screen.
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH", true);
                    // On this path the flag was just read as false, so the flip always stores
                    // true.
                    bannerModuleOn = !bannerModuleOn;
                    PrefsUtil.putBoolean(mContext, "SPKEY_BANNER_MODULE_SWITCH", bannerModuleOn);
                    updateSwitchImage(bannerModuleOn, activitySwitch);
                } else {
                    // Unrestricted path: the module flips freely in both directions, and the click
                    // flag is recorded first.
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH", true);
                    bannerModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_BANNER_MODULE_SWITCH");
                    bannerModuleOn = !bannerModuleOn;
                    PrefsUtil.putBoolean(mContext, "SPKEY_BANNER_MODULE_SWITCH", bannerModuleOn);
                    updateSwitchImage(bannerModuleOn, activitySwitch);
                }

                break;
            case R.id.rl_huiyuan_switch:
                // Same rule as the banner case, applied to the TWOAD keys and the member switch
                // icon.
                if (!TextUtils.equals("1", closeState) && Integer.parseInt(userInfo.getGrade()) <= 0) {
                    memberModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_TWOAD_MODULE_SWITCH");
                    if (memberModuleOn) {
                        showMemberDialog();
                        return;
                    }
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH", true);
                    memberModuleOn = !memberModuleOn;
                    PrefsUtil.putBoolean(mContext, "SPKEY_TWOAD_MODULE_SWITCH", memberModuleOn);
                    updateSwitchImage(memberModuleOn, memberSwitch);
                } else {
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH", true);
                    memberModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_TWOAD_MODULE_SWITCH");
                    memberModuleOn = !memberModuleOn;
                    PrefsUtil.putBoolean(mContext, "SPKEY_TWOAD_MODULE_SWITCH", memberModuleOn);
                    updateSwitchImage(memberModuleOn, memberSwitch);
                }
                break;
            // Persisting true stops initViews from showing the overlay on later visits.
            case R.id.rl_module_guide:
                moduleGuideLayout.setVisibility(View.GONE);
                PrefsUtil.putBoolean(mContext, "SPKEY_MODULE_ACT_GUIDE", true);
                break;
            case R.id.rl_news_switch:
                // Same rule as the banner case, applied to the news keys and icon.
                if (!TextUtils.equals("1", closeState) && Integer.parseInt(userInfo.getGrade()) <= 0) {
                    newsModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_NEWS_MODULE_SWITCH");
                    if (newsModuleOn) {
                        showMemberDialog();
                        return;
                    }
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISCLICK_NEWS_MODULE_SWITCH", true);
                    newsModuleOn = !newsModuleOn;
                    PrefsUtil.putBoolean(mContext, "SPKEY_NEWS_MODULE_SWITCH", newsModuleOn);
                    updateSwitchImage(newsModuleOn, newsSwitch);
                } else {
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISCLICK_NEWS_MODULE_SWITCH", true);
                    newsModuleOn = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_NEWS_MODULE_SWITCH");
                    newsModuleOn = !newsModuleOn;
                    PrefsUtil.putBoolean(mContext, "SPKEY_NEWS_MODULE_SWITCH", newsModuleOn);
                    updateSwitchImage(newsModuleOn, newsSwitch);
                }

                break;
            // Views without a matching id only trigger the broadcast sent above.
            default:
                break;
        }
    }

    /**
     * Builds the dialog from DialogUtil's basic layout and sets its message and OK label. Cancel
     * only dismisses; OK dismisses and opens the member page.
     */
    private void showMemberDialog() {
        final AlertDialog dialog = DialogUtil.createDialog(mContext, R
                .layout.dialog_basic_view);
        // A tap outside the dialog closes it, just as Cancel does, so the module stays on.
        dialog.setCanceledOnTouchOutside(true);
        TextView dialogDesc = (TextView) dialog.findViewById(R.id
                .tv_basic_dialog_desc);
        dialogDesc.setText("哎呀~关闭不了唉；\n只有会员才可以关闭这些模块哦~");
        dialogDesc.setTextSize(17f);
        TextView dialogCancel = (TextView) dialog.findViewById(R.id
                .tv_basic_dialog_cancel);
        TextView dialogOk = (TextView) dialog.findViewById(R.id
                .tv_basic_dialog_ok);
        dialogOk.setText("会员详细");
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The URL is memberUrl with the access token appended directly, taken from
                // userInfo as last refreshed in onResume.
                CommUtils.openWebPage(mContext, ApiUrls.memberUrl + userInfo.getAccessToken());
            }
        });
    }


}
