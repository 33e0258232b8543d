package com.zenlalio.yljt.addgame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.game.R;

/**
 * 通用的界面容器：显示Intent中SHOWACTIVITY_CLASS指定的Fragment（参数为SHOWACTIVITY_BUNDLE），
 * 标题为TOOLBAR_NAME
 */
public class ShowActivity extends BaseActivity {

    private View rootView;

    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_show, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        ((TextView) rootView.findViewById(R.id.tv_toolbar)).setText(getIntent().getStringExtra(AppConfig.TOOLBAR_NAME));
        View back = rootView.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_show_content) != null) {
            return;
        }
        Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra(AppConfig.SHOWACTIVITY_CLASS);
        Bundle bundle = getIntent().getBundleExtra(AppConfig.SHOWACTIVITY_BUNDLE);
        Fragment fragment = Fragment.instantiate(mContext, fragmentClass.getName(), bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_show_content, fragment).commit();
    }
}
