/*
 * Shares through the platform named in the "gpath" extra. For "qq", "googleplus" or "facebook",
 * matched without case, it builds a helper object by class name through ReflectUtil, passing this
 * activity and the title from SearchTextWatcher.lastText. Any other value is taken as a link that
 * is appended to share text shown in a two-choice dialog. onActivityResult forwards the result to
 * the helper of the stored platform and then finishes. Each dialog choice calls shareText by
 * reflection on the object from getInstance, then finishes.
 */
package com.zenlalio.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.yljt.download.ReflectUtil;
import com.zenlalio.yljt.download.SearchTextWatcher;

/**
 * 分享入口界面
 */
public class ShareEntryActivity extends Activity {
	/**
	 * Index into DOWNLOAD_URL for the default link; 0 matches CHANNEL_MYAPPS, so the first entry
	 * is used.
	 */
	public static final int CHANNEL = 0;
	private static final String TAG = "ShareActivity";
	public static final int CHANNEL_GOOGLE = 1;
	public static final int CHANNEL_MYAPPS = 0;

	/**
	 * Indexed by the CHANNEL_ values: entry 0 for CHANNEL_MYAPPS, entry 1 for CHANNEL_GOOGLE.
	 */
	public static final String[] DOWNLOAD_URL = {
			"http://app.qq.com/#id=detail&appid=YOUR_APP_ID",
			"https://play.google.com/store/apps/details?id=com.example.multiaccount" };
	public static String DOWNLOAD_URL2 = "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MSG_ID&idx=1&sn=YOUR_SIGNATURE";

	private Context context;

	/**
	 * Kept only for the facebook helper's constructor.
	 */
	private Bundle savedState;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;
		this.context = this;
		// The class loader is set before oneKeyShare makes any ReflectUtil.getObj call; a loader
		// already present is kept.
		if (ReflectUtil.mClassLoader == null) {
			ReflectUtil.mClassLoader = getApplicationContext().getClassLoader();
		}
        // Resolved by name and applied before any view or dialog is built.
        int cid = getResources().getIdentifier("Dialog.transparent", "style",context.getPackageName());
		this.setTheme(cid);
		String gpath = getIntent().getStringExtra("gpath");
		// Stored so onActivityResult knows which helper gets the result.
		platform = gpath;
		oneKeyShare(gpath);
	}

	private String platform;

	public void oneKeyShare(String str) {
		String appName = context.getPackageName();
		// Reads a static value, so the title is whatever text was last set there.
		String title = SearchTextWatcher.lastText;
		if ("qq".equalsIgnoreCase(str)) {
			// With the app not launchable, the activity finishes without sharing.
			if (!ChannelInfo.isAppLaunchable(context,
					"com.tencent.mobileqq")) {
				finish();
				return;
			}
			// Constructor parameter types and arguments match position by position; the other two
			// platforms use the same pattern, the facebook one with a Bundle in the middle.
			qqShare = ReflectUtil.getObj(
					new Class[] { Activity.class, String.class },
					new Object[] { this, title },
					"com.zenlalio.yljt.addgame.QqShareHelper");
		} else if ("googleplus".equalsIgnoreCase(str)) {
			googlePlusShare = ReflectUtil.getObj(
					new Class[] { Activity.class, String.class },
					new Object[] { this, title },
					"com.torsarix.nui.share.exec.ShareGooglePlus");
		} else if ("facebook".equalsIgnoreCase(str)) {
			facebookShare = ReflectUtil
					.getObj(new Class[] { Activity.class, Bundle.class,
							String.class }, new Object[] { this, savedState,
							title }, "com.torsarix.nui.share.exec.ShareFacebook");
		} else {
			// A null or empty gpath falls back to the default link; any other value is used as the
			// link itself. For example, gpath "abc" gives wx_share_content, a newline,
			// download_url, a space and then "abc".
			if(str==null||str.length()==0){
				str = DOWNLOAD_URL[CHANNEL];
			}
			// Both string resources are required here, since their ids are passed straight to
			// getString.
			String text = context.getResources().getString(
					context.getResources().getIdentifier("wx_share_content",
							"string", context.getPackageName()))
					+ '\n'
					+ context.getResources().getString(
							context.getResources().getIdentifier(
									"download_url", "string",
									context.getPackageName()))
					+ " "
					+ str;
			showAboutDialog(text);
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int paramInt) {
		// Passes through to the superclass without creating a dialog.
		return super.onCreateDialog(paramInt);
	}

	/**
	 * Built once and reused for the life of the activity.
	 */
	private Dialog aboutDialog = null;

	private void showAboutDialog(final String text) {
		// Only the first call builds the dialog, so its listener keeps the text from that call;
		// later calls just show it again.
		if (aboutDialog == null) {
			View dialogView = LayoutInflater.from(
					context).inflate(
					context.getResources().getIdentifier(
							"dialog_share_about", "layout",
							context.getPackageName()), null, false);

			int cid = context.getResources().getIdentifier(
					"custom_dialog_theme", "style", context.getPackageName());
			aboutDialog = new Dialog(context, cid);

			int transBG = context.getResources().getIdentifier(
					"dialog_transparent_bg", "drawable",
					context.getPackageName());
			aboutDialog.getWindow().setBackgroundDrawable(
					context.getResources().getDrawable(transBG));
			aboutDialog.setContentView(dialogView); // 设置显示页面
			int top_lay_id = context.getResources().getIdentifier(
					"about_top_lay", "id", context.getPackageName());
			// The header and body backgrounds are applied only when their view ids resolve.
			if (top_lay_id > 0) {
				RelativeLayout relativeLayout = (RelativeLayout) dialogView
						.findViewById(top_lay_id);
				int header = context.getResources().getIdentifier(
						"gamebox_top_bg", "drawable", context.getPackageName());
				relativeLayout.setBackgroundDrawable(context.getResources()
						.getDrawable(header));
			}
			int w_section_bg_line = context.getResources().getIdentifier(
					"about_viewswitcher", "id", context.getPackageName());
			if (w_section_bg_line > 0) {
				LinearLayout linearLayout = (LinearLayout) dialogView
						.findViewById(w_section_bg_line);
				int header = context.getResources().getIdentifier(
						"gamebox_bottom_bg", "drawable",
						context.getPackageName());
				linearLayout.setBackgroundDrawable(context.getResources()
						.getDrawable(header));
			}

			int item1Id = context.getResources().getIdentifier("about_item_1",
					"id", context.getPackageName());
			TextView item1View = (TextView) dialogView.findViewById(item1Id);
			// The tags 1 and 2 choose the branch in the shared click listener.
			item1View.setTag(1);
			int item1BG = context.getResources().getIdentifier(
					"seting_item_bg", "drawable", context.getPackageName());
			item1View.setBackgroundDrawable(context.getResources().getDrawable(
					item1BG));
			int item1Drawable = context.getResources().getIdentifier(
					"icon64_wx_logo", "drawable", context.getPackageName());
			Drawable drawable1 = context.getResources().getDrawable(
					item1Drawable);
			// Both icons are scaled to 50 dp, converted to pixels.
			int iconSize = GameUtilExt.dip2px(context, 50f);
			item1View
					.setCompoundDrawablesWithIntrinsicBounds(GameUtilExt
							.zoomDrawable(drawable1, iconSize, iconSize), null,
							null, null);

			int item2Id = context.getResources().getIdentifier("about_item_2",
					"id", context.getPackageName());
			TextView item2View = (TextView) dialogView.findViewById(item2Id);
			item2View.setTag(2);
			int item2BG = context.getResources().getIdentifier(
					"seting_item_bg", "drawable", context.getPackageName());
			item2View.setBackgroundDrawable(context.getResources().getDrawable(
					item2BG));

			int item2Drawable = context.getResources().getIdentifier(
					"icon_res_download_moments", "drawable",
					context.getPackageName());
			item2View.setCompoundDrawablesWithIntrinsicBounds(GameUtilExt
					.zoomDrawable(
							context.getResources().getDrawable(item2Drawable),
							iconSize, iconSize), null, null, null);

			int item3Id = context.getResources().getIdentifier("about_item_3",
					"id", context.getPackageName());
			TextView item3View = (TextView) dialogView.findViewById(item3Id);
			// Only two of the three items are offered.
			item3View.setVisibility(View.GONE);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The class and the object from getInstance are looked up again on every
					// click.
					Class t = ReflectUtil
							.getClass("com.zenlalio.yljt.ara40lhg.xjt35f.fzg29yw60jqgr");
					Object ShareSDK = ReflectUtil.invokeMethod(Context.class,
							context, "getInstance", t);
					// Both choices call shareText with the same text; item 1 passes false and item
					// 2 passes true.
					int i = Integer.parseInt(v.getTag().toString());
					switch (i) {
					case 1:
						ReflectUtil.invokeMethod(new Class[] { boolean.class,
								String.class },
								new Object[] { false, text }, "shareText",
								ShareSDK);
						if (aboutDialog != null)
							aboutDialog.dismiss();
						break;
					case 2:
						ReflectUtil.invokeMethod(new Class[] { boolean.class,
								String.class },
								new Object[] { true, text }, "shareText",
								ShareSDK);
						if (aboutDialog != null)
							aboutDialog.dismiss();
						break;
					default:
						break;
					}
					// The activity finishes after any click, including an unknown tag.
					finish();
				}
			};
			item1View.setOnClickListener(listener);
			item2View.setOnClickListener(listener);
		}

		if (!aboutDialog.isShowing()) {
			aboutDialog.show();
		}

	}

	/**
	 * Only the field matching the platform is set in oneKeyShare; the other two stay null.
	 */
	private Object facebookShare;
	private Object qqShare;
	private Object googlePlusShare;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each helper gets the request code, result code and data through its own method name by
		// reflection.
		if ("qq".equalsIgnoreCase(platform)) {
			ReflectUtil.invokeMethod(new Class[] { int.class, int.class,
					Intent.class },
					new Object[] { requestCode, resultCode, data },
					"handleActivityResult", qqShare);
		}
		if ("googleplus".equalsIgnoreCase(platform)) {
			ReflectUtil.invokeMethod(new Class[] { int.class, int.class,
					Intent.class },
					new Object[] { requestCode, resultCode, data },
					"isFromGooglePlus", googlePlusShare);
		}
		if ("facebook".equalsIgnoreCase(platform)) {
			ReflectUtil.invokeMethod(new Class[] { int.class, int.class,
					Intent.class },
					new Object[] { requestCode, resultCode, data },
					"onActivityResult", facebookShare);
		}
		// Finishes after forwarding unless finishing has already begun.
		if (!this.isFinishing()) {

			this.finish();
		}
	}
}
