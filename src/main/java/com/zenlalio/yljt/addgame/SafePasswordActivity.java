package com.zenlalio.yljt.addgame;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenlalio.game.R;

/**
 * Sets a new lock password of the private space once SafePhoneActivity has verified the safe
 * phone, then opens the private space.
 */
public class SafePasswordActivity extends BaseActivity {

    private EditText pwdInput;
    private Button okButton;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.activity_safe_password, null);
    }

    @Override
    protected void initViews() {
        setToolbarTitle("重设密码", true);
        pwdInput = (EditText) findViewById(R.id.et_safe_pwd);
        okButton = (Button) findViewById(R.id.bt_safe_pwd_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("密码不能为空");
                    return;
                }
                PrefsUtil.putString(mContext, "SPKEY_SAFE_LOCK_PWD", pwd);
                PrefsUtil.putBoolean(mContext, "SPKEY_ISSETTING_SAFE_PWD", true);
                startActivity(new Intent(mContext, PrivSpaceActivity.class));
                showToast("设置成功");
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }
}
