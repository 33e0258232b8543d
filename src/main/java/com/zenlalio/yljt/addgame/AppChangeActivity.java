/*
 * Lets the user switch the app's launcher entry between a splash activity and a calculator-styled
 * activity by changing which of two activity components is enabled. initData reads the enabled
 * state of the calculator component and sets isIconOriginal along with the button text,
 * description and images to match. onClick sends a member (grade above zero) to
 * PasswordSetActivity with request code 100, or, when the calculator entry is already active,
 * clears the stored counter password and switches back after a five-second loading delay.
 * onActivityResult shows a success dialog and calls initData again once request 100 returns
 * RESULT_OK.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

public class AppChangeActivity extends BaseActivity implements View.OnClickListener {


    private Button changeButton;
    private TextView descText;
    private ImageView orientationIcon;
    private ImageView discImage;
    /**
     * True while the calculator component has not been found enabled. initData only ever sets it
     * to false, so the reverse switch in onClick has to set it back to true itself.
     */
    private boolean isIconOriginal = true;

    /**
     * ComponentName pairs these class names with the app's own package, so each must name an
     * activity declared in the manifest, or PackageManager rejects the component.
     */
    private String counterActivityClass = "com.galtenor.kxqp.yhsuper.ui.activity.CounterActivity";
    private String splashActivityClass = "com.galtenor.kxqp.yhsuper.ui.activity.SplashActivity";

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.activity_appchange_explain,null);
        return root;
    }

    @Override
    protected void initViews() {
        TextView toolbar = (TextView) findViewById(R.id.tv_toolbar);
        toolbar.setText("无三");

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);


        changeButton = (Button) findViewById(R.id.bt_appchange);
        descText = (TextView) findViewById(R.id.tv_appchange_disc);
        orientationIcon = (ImageView) findViewById(R.id.iv_change_orientation);
        discImage = (ImageView) findViewById(R.id.iv_appchange_disc);
        changeButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        PackageManager pm = mContext.getPackageManager();
        ComponentName counterComponent = new ComponentName(getBaseContext(), counterActivityClass);

        // Only an explicit ENABLED result counts as switched; DEFAULT (the manifest state) and
        // DISABLED both fall to the else branch and show the original-icon screen.
        int enabledSetting = pm.getComponentEnabledSetting(counterComponent);
        if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            isIconOriginal = false;
            changeButton.setText("关闭变身");
            descText.setText("还原超级双开助手桌面图标\n计算器图标将变回超级双开助手");
            discImage.setImageResource(R.drawable.img_appchangeicon_discimg2);
            orientationIcon.setImageResource(R.drawable.icon_app_change_img_left);
            changeButton.setBackgroundResource(R.drawable.bt_bg_note_delete);


        } else {
            changeButton.setText("变身为计算器");
            descText.setText("将超级双开助手桌面图标变为计算器\n隐藏入口，保护隐私。");
            discImage.setImageResource(R.drawable.img_appchangeicon_discimg);
            orientationIcon.setImageResource(R.drawable.icon_app_change_img_right);
            changeButton.setBackgroundResource(R.drawable.bt_bg_blue_radius3dp_pressed);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.bt_appchange) {
            if (id == R.id.iv_back) {
                finish();
            }
        } else {
            // Membership gates only the switch to the calculator; switching back is allowed at any
            // grade. A grade of "0", for example, shows the subscribe dialog and returns without
            // changing anything.
            if (isIconOriginal) {
                NativeUserInfoBean bean = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);

                if(Integer.parseInt(bean.getGrade()) <= 0 ){
                    showSubscribeDialog(bean);
                    return;
                }
            }

            if (isIconOriginal) {
                Intent intent = new Intent(mContext, PasswordSetActivity.class);
                intent.putExtra("setPwd", true);
                // Request code 100 is the value onActivityResult checks before it refreshes the
                // screen.
                startActivityForResult(intent, 100);
            } else {
                // The loading dialog stays up for 5000 ms before the switch runs. The order then
                // matters: the password is cleared, the calculator component is disabled and the
                // splash component enabled, and initData re-reads the now-disabled state before
                // the flag is reset.
                LoadingDialog.show(mContext);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrefsUtil.putString(mContext, "SPKEY_COUNTER_PWD", "");
                                switchLauncherIcon(counterActivityClass, splashActivityClass);
                                initData();
                                LoadingDialog.dismiss();

                                showToast("已变回超级双开助手");
                                // initData's else branch leaves isIconOriginal untouched, so
                                // without this line a second tap would try to switch back again
                                // instead of offering the password step.
                                isIconOriginal = true;
                            }
                        });
                    }
                }, 5000);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A cancelled or failed password step returns something other than RESULT_OK and
            // leaves the screen as it was.
            if (requestCode == 100) {
                showSuccessDialog("变身计算器成功", "超级双开助手的桌面图标\n已变为计算器。\n "+
                        "变身若有延时，请稍作等候。");
                initData();
            }
        }
    }

    /**
     * The confirm button dismisses the dialog and opens the member page, with the cached user's
     * access token appended to the URL.
     */
    private void showSubscribeDialog(final NativeUserInfoBean bean){
        final AlertDialog dialog = DialogUtil.createDialog(mContext, R.layout.dialog_basic_view);
        TextView desc = (TextView) dialog.findViewById(R.id.tv_basic_dialog_desc);
        desc.setText("应用变身需开通会员即可享用，\n现在开通有优惠哦");

        TextView cancel = (TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);
        cancel.setText("残忍拒绝");
        ok.setText("去开通");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ArticleActivity.startArticle(mContext, ApiUrls.memberUrl + bean.getAccessToken());
            }
        });
        dialog.show();
    }

    /**
     * Single-button dialog: the title and body come from the arguments, and the only action is
     * dismissing it.
     */
    private void showSuccessDialog(String title, String content){
        final AlertDialog dialog = DialogUtil.createDialog(mContext, R.layout.dialog_basic_view_singlebutton);
        ((TextView) dialog.findViewById(R.id.tv_basic_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_basic_dialog_desc)).setText(content);
        TextView ok = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);
        ok.setText("我知道了");

        ((TextView) dialog.findViewById(R.id.tv_basic_dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The first argument is disabled and the second enabled, both with DONT_KILL_APP so the
     * running process survives the change. The call in onClick passes the calculator class first,
     * which restores the splash entry.
     */
    private void switchLauncherIcon(String disableActivity, String enableActivity) {
        PackageManager pm = mContext.getPackageManager();

        ComponentName counterComponent = new ComponentName(getBaseContext(), disableActivity);
        pm.setComponentEnabledSetting(counterComponent, PackageManager
                .COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        ComponentName splashComponent = new ComponentName(getBaseContext(), enableActivity);
        pm.setComponentEnabledSetting(splashComponent, PackageManager
                .COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
