package com.zenlalio.yljt.addgame;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenlalio.game.R;

/**
 * Sets the calculator password of the app disguise and swaps the launcher entry from the app to
 * the calculator; AppChangeActivity shows the success on RESULT_OK.
 */
public class PasswordSetActivity extends BaseActivity {

    private String counterActivityClass = "com.galtenor.kxqp.yhsuper.ui.activity.CounterActivity";
    private String splashActivityClass = "com.galtenor.kxqp.yhsuper.ui.activity.SplashActivity";

    private EditText pwdInput;
    private Button okButton;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.activity_password_set, null);
    }

    @Override
    protected void initViews() {
        setToolbarTitle("设置计算器密码", true);
        pwdInput = (EditText) findViewById(R.id.et_counter_pwd);
        okButton = (Button) findViewById(R.id.bt_counter_pwd_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("密码不能为空");
                    return;
                }
                PrefsUtil.putString(mContext, "SPKEY_COUNTER_PWD", pwd);
                PackageManager pm = mContext.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(getBaseContext(), splashActivityClass),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(getBaseContext(), counterActivityClass),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }
}
