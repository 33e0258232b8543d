/*
 * Shows whether this app may post notifications and sends the user to the system settings page to
 * turn them on. createContentView supplies the layout, initViews wires the notice row and back
 * arrow, and onResume reads the notification state each time the screen comes back, so a return
 * from settings refreshes the label and hint. When notifications are on, onResume also broadcasts
 * "OPEN_SYSTEM_NOTICE_SK" with the state for other parts of the app.
 */
package com.zenlalio.yljt.addgame;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.game.R;

public class AuthoritySetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AuthoritySetActivity";

    private ImageView ivBack;
    private TextView tvOpenText;
    private TextView tvNotOpenNotice;

    @Override
    protected View createContentView() {
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against any parent here.
        return LayoutInflater.from(mContext).inflate(R.layout.activity_authority_set, null);
    }

    @Override
    protected void initViews() {
        // The whole notice row, not only its label, is the tap target that onClick turns into the
        // settings intent.
        findViewById(R.id.rl_open_notice).setOnClickListener(this);
        tvOpenText = findViewById(R.id.tv_open_text);
        tvNotOpenNotice = findViewById(R.id.tv_not_open_notice);

        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivBack.setVisibility(View.VISIBLE);
        TextView tvTitle = findViewById(R.id.tv_toolbar);
        tvTitle.setText("问题修复");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here rather than once at creation so that coming back from the settings screen
        // shows the changed state.
        boolean noticeState = CommUtils.areNotificationsEnabled2(mContext);
        if (noticeState) {
            // Each view is null-checked, so a view missing from the layout skips its update
            // instead of failing.
            if (tvNotOpenNotice != null) {
                tvNotOpenNotice.setVisibility(View.GONE);
            }
            if (tvOpenText != null) {
                tvOpenText.setText("已开启");
                tvOpenText.setTextColor(Color.parseColor("#9B9B9B"));
            }
        } else {
            if (tvNotOpenNotice != null) {
                tvNotOpenNotice.setVisibility(View.VISIBLE);
            }
            if (tvOpenText != null) {
                tvOpenText.setText("去开启");
                tvOpenText.setTextColor(Color.parseColor("#F74C4C"));
            }
        }
        //通知权限已打开时，发送一个关于通知权限的广播
        if (noticeState) {
            Intent intent = new Intent("OPEN_SYSTEM_NOTICE_SK");
            intent.putExtra("notice_state", noticeState);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_open_notice:
                //通知
                Intent intent = new Intent();
                // API 26 and up use the platform's EXTRA_APP_PACKAGE key, 21 to 25 use the older
                // "app_package" and "app_uid" extras, and below 21 the app details page is opened
                // through a package: URI.
                if (Build.VERSION.SDK_INT >= 26) {  // android 8.0引导
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21) {// android 5.0-7.1
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", mContext.getPackageName());
                    intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
                } else {// 其他
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                }
                // NEW_TASK lets the start succeed even when mContext is not an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
        }
    }
}
