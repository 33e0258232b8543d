package com.zenlalio.yljt.addgame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.game.R;

/**
 * 关于我们：应用名称与当前版本
 */
public class AboutOurActivity extends BaseActivity {

    @Override
    protected View createContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.activity_about_our, null);
    }

    @Override
    protected void initViews() {
        setToolbarTitle("关于我们", true);
    }

    @Override
    protected void initData() {
        TextView version = (TextView) findViewById(R.id.tv_about_version);
        version.setText(getString(R.string.app_name) + " V" + ApkInfo.getApkVersionName(mContext));
    }
}
