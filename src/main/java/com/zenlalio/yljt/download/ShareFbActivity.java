/*
 * Opens the parent share screen with its share type preset to 2, by writing that value into the
 * launch intent.
 */
package com.zenlalio.yljt.download;

import android.os.Bundle;

import com.zenlalio.game.ShareCenterActivity;

public class ShareFbActivity extends ShareCenterActivity {

    private static String TAG = "ShareFBActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 分享类型需在父类 onCreate 读取前写入
        getIntent().putExtra("type", 2);
        super.onCreate(savedInstanceState);
    }
}
