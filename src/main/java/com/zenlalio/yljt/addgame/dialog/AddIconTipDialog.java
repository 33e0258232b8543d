package com.zenlalio.yljt.addgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenlalio.game.R;

/**
 * 添加桌面图标的说明弹窗：桌面没有出现图标时该怎么做
 */
public class AddIconTipDialog extends Dialog {

    public AddIconTipDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_add_icon_tip);
        findViewById(R.id.tv_add_icon_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
