package com.zenlalio.yljt.download;

import android.os.Bundle;

import com.zenlalio.game.ShareActivity;

public class ShareWXActivity extends ShareActivity {
	private static String TAG = "ShareWXActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Sets "type" 0 on the intent before super.onCreate, so ShareActivity reads it during its
	    // own setup.
	    getIntent().putExtra("type", 0);
	    super.onCreate(savedInstanceState);
	}
}
