package com.zenlalio.yljt.download;

import android.os.Bundle;

import com.zenlalio.game.ShareCenterActivity;

public class ShareWxActivityType1 extends ShareCenterActivity {

    private static String TAG = "ShareWXActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The type extra must be set before super.onCreate, which reads it from the intent.
        this.getIntent().putExtra("type", 1);
        super.onCreate(savedInstanceState);
    }
}
