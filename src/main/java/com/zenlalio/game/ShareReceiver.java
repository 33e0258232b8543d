/*
 * Reacts to the package's ".share" broadcast by showing an upload error toast or by posting a
 * message that opens a share activity. The context and gamePath fields carry data from onReceive
 * to the handler callback.
 */
package com.zenlalio.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenlalio.yljt.download.ReflectUtil;

public class ShareReceiver extends BroadcastReceiver {
	private static final String TAG = "ShareReceiver";
	private Context context;
	private String gamePath;
	private final static int MSG_SHARE = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHARE) {
				launchShareActivity();
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent rcvIntent) {
		// Intents with no action are ignored, as are actions for other packages.
		String action = (rcvIntent != null ? rcvIntent.getAction() : null);
		if (action == null)
			return;

		if (action.equals(context.getPackageName() + ".share")) {

			this.context = context;
			gamePath = rcvIntent.getStringExtra("gpath");
			
			boolean isError = rcvIntent.getBooleanExtra("error", false);
			if(isError){
				// The text is the string resource named upload_error in the receiver's package.
				// The duration 0 is Toast.LENGTH_SHORT.
				Toast
				.makeText(
						this.context,
						this.context.getResources().getString(
								this.context.getResources().getIdentifier(
										"upload_error", "string",
										this.context.getPackageName())), 0)
				.show();
				return;
			}
			
			Log.d(TAG, "onReceive mContext = " + this.context);

			// A pending MSG_SHARE is removed first, so repeated broadcasts arriving before the
			// handler runs open the activity once.
			handler.removeMessages(MSG_SHARE);
			handler.sendEmptyMessage(MSG_SHARE);
		}
	}

	private void launchShareActivity() {
		if (ReflectUtil.mClassLoader == null) {
			ReflectUtil.mClassLoader = context.getApplicationContext()
					.getClassLoader();
		}

		// The activity class is resolved by name through ReflectUtil, after its class loader is
		// set to the application's if it was null.
		Intent sharei = new Intent(context, ReflectUtil
				.getClass("com.zenlalio.yljt.fvn34oe26ktlc"));

		// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver's Context
		// rather than from an Activity.
		sharei.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		sharei.putExtra("gpath", gamePath);

		context.startActivity(sharei);
	}

}
