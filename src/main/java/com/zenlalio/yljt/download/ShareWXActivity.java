package com.zenlalio.yljt.download;

import android.os.Bundle;

import com.zenlalio.game.ShareCenterActivity;

public class ShareWXActivity extends ShareCenterActivity {
	private static String TAG = "ShareWXActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Sets "type" 0 on the intent before super.onCreate, so ShareCenterActivity reads it during its
	    // own setup.
	    getIntent().putExtra("type", 0);
	    super.onCreate(savedInstanceState);
	}
}
