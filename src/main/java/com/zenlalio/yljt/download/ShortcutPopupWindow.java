/*
 * Shows one shared popup menu beside a tapped shortcut, placed below or above its anchor with an
 * arrow drawn toward it, and routes its four tagged items to mode changes or to one of two
 * dialogs. show() has to run first, because it stores the context, shortcut and adapter in fields
 * that adjustLayout, bindItemViews, onClick, both dialogs and saveShortcut all read later. Every
 * view, drawable, string and style is looked up by name at runtime with the host package name, and
 * the blue style swaps in a "_blue" drawable whenever one exists. The icon dialog writes name and
 * icon changes through VersionManager.updateAppDetail and then reloads the adapter's list after a
 * short delay. The custom dialog creates a shortcut through GameUtilExt instead. dismiss() clears
 * the shared instance, so the next getInstance() builds a fresh popup with empty fields.
 */
package com.zenlalio.yljt.download;

import com.zenlalio.yljt.applist.AppListManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlalio.game.ViewBackgrounds;
import com.zenlalio.game.UiState;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.addgame.IconPickerLayout;
import com.zenlalio.yljt.addgame.ResourceUtil2;
import com.zenlalio.yljt.addgame.TriangleDrawable;
import com.zenlalio.yljt.GameUtilExt;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A single OnClickListener, the popup itself, handles all four menu items and tells them apart by
 * their view tags.
 */
public class ShortcutPopupWindow extends PopupWindow implements OnClickListener {
	/**
	 * Always true, so each "ENABLED &&" guard comes down to the AppStyleConfig.isBlue check alone.
	 */
	private static final boolean ENABLED = true;

	/**
	 * Created lazily and reset to null by dismiss(). Every popup opened after a dismiss is a new
	 * object with null dialogs and no handler.
	 */
	private static ShortcutPopupWindow instance;
	private Context context;
	private String packageName; // context.getPackageName()
	private View anchorView;
	private View fullLayout;
	private int screenHeight; // 屏幕高度
	private int screenWidth; // 屏幕宽度
	private boolean arrowAbove; // 箭头在anchor之上
	/**
	 * Screen coordinates worked out in adjustLayout and passed to showAtLocation with LEFT|TOP
	 * gravity.
	 */
	private Point offset; // 显示的偏移
	/**
	 * Only arrowPosition % 3 is used: 0 sits near the anchor's left edge, 1 starts at the anchor's
	 * x, and 2 is pushed against the screen's right edge. For example, 7 gives 1. A negative value
	 * gives a negative remainder, so no case matches and both offset.x and the arrow margin stay
	 * 0.
	 */
	private int arrowPosition; // 箭头的位置，与anchor的位置有关。
	private AppInfo shortcut; // 点击的快捷方式
	private ItemListAdapter adapter;// 快捷栏adapter

	private RelativeLayout iconItem;// 图标设置

	private RelativeLayout moveItem; // 排列图标

	private RelativeLayout customItem; // 自定义

	private RelativeLayout deleteItem; // 删除自己

	private Dialog iconDialog; // 修改图标名称dialog

	private Dialog customDialog; // 自定义dialog
	/**
	 * Built on the first show(), so it posts to the looper of the thread that opened the popup. It
	 * delays the adapter reloads after an edit.
	 */
	private Handler handler = null;

	private ShortcutPopupWindow() {

	}

	public static ShortcutPopupWindow getInstance() {
		if (instance == null) {
			instance = new ShortcutPopupWindow();
		}
		return instance;
	}

	/**
	 * The fields are assigned before the early returns, so a call with a null anchor still
	 * replaces the context, shortcut and adapter. The content is measured at an exact width of 168
	 * dp before adjustLayout, because adjustLayout reads getMeasuredHeight().
	 */
	public void show(Context context, View anchorView, int arrowPosition, AppInfo shortcut, ItemListAdapter adapter) {
		this.context = context;
		packageName = context.getPackageName();
		this.shortcut = shortcut;
		this.adapter = adapter;
		if (handler == null) {
			handler = new Handler();
		}
		// The cast needs context to be an Activity. full_layout, found in its decor view, is the
		// parent view for showAtLocation.
		fullLayout = ((Activity) context).getWindow().getDecorView().findViewById(context.getResources().getIdentifier("full_layout", "id", packageName));
		this.anchorView = anchorView;
		if (anchorView == null)
			return;

		this.arrowPosition = arrowPosition;
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int rootViewId = context.getResources().getIdentifier("lyl_pop_window", "layout", packageName);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(rootViewId, null);
		if (rootView == null)
			return;
		setContentView(rootView);
		this.setOutsideTouchable(false);
		this.setFocusable(true);
		int width = ResourceUtil2.dpToPx(context, 168);
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		// AT_MOST with a very large bound lets the content take its natural height at the fixed
		// width.
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
		getContentView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		getContentView().measure(widthSpec, heightSpec);
		// Expects getScreenSize to return "width,height". A string with no comma or a non-numeric
		// part throws here, before anything is shown.
		screenWidth = Integer.parseInt(ResourceUtil2.getScreenSize(context).split(",")[0]);
		screenHeight = Integer.parseInt(ResourceUtil2.getScreenSize(context).split(",")[1]);
		// This must come after measure() and after the screen size is read, since adjustLayout
		// uses the measured height and screenWidth.
		adjustLayout();
		// With no full_layout the popup is never shown, yet the item views are still bound below.
		if (fullLayout != null) {
			showAtLocation(fullLayout, Gravity.LEFT | Gravity.TOP, offset.x, offset.y);
		}
		bindItemViews();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		instance = null;
	}

	/**
	 * 动态设置布局元素
	 */
	private void adjustLayout() {
		// Works out the horizontal offset and the arrow margin from arrowPosition, picks the side
		// from the space under the anchor, then sizes the window to the content plus an 11 dp
		// arrow strip.
		arrowAbove = false;
		offset = new Point();

		int[] location = new int[2];

		// location[0] is the anchor's x on the screen and location[1] is its y. Both are used
		// below.
		anchorView.getLocationOnScreen(location);

		final int width = ResourceUtil2.dpToPx(context, 168);
		final int height = getContentView().getMeasuredHeight();

		int marginleft = 0;
		int id = context.getResources().getIdentifier("pop_title_up", "id", packageName);
		ImageView arrowUp = ((ImageView) getContentView().findViewById(id));
		// Under the blue style each arrow gets a TriangleDrawable built from the blue dialog
		// background, but only when that drawable resolves to a non-zero id.
		if (arrowUp != null && ENABLED && AppStyleConfig.isBlue(context.getApplicationContext())) {
			String pop_dioa_bg = "pop_custom_dialog_bg" + "_blue";
			int pop_dioa_bg_id = ResourceUtil2.getDrawableId(context, pop_dioa_bg);
			if (pop_dioa_bg_id != 0)
				ViewBackgrounds.setBackground(arrowUp, new TriangleDrawable(pop_dioa_bg_id, Gravity.BOTTOM));
		}
		id = context.getResources().getIdentifier("pop_title_down", "id", packageName);
		ImageView arrowDown = ((ImageView) getContentView().findViewById(id));
		if (arrowDown != null && ENABLED && AppStyleConfig.isBlue(context.getApplicationContext())) {
			String pop_dioa_bg = "pop_custom_dialog_bg" + "_blue";
			int pop_dioa_bg_id = ResourceUtil2.getDrawableId(context, pop_dioa_bg);
			if (pop_dioa_bg_id != 0)
				ViewBackgrounds.setBackground(arrowDown, new TriangleDrawable(pop_dioa_bg_id, Gravity.TOP));
		}

		int rootId = context.getResources().getIdentifier("rootView", "id", packageName);
		LinearLayout llRoot = ((LinearLayout) getContentView().findViewById(rootId));
		// Worked case, assuming 12 dp is 24 px and the width is 336 px on a 1080 px screen:
		// arrowPosition 5 gives 5 % 3 = 2, so offset.x = 1080 − 24 − 336 = 720, whatever the
		// anchor's x.
		switch (arrowPosition % 3) {
		case 0:
			offset.x = location[0] + ResourceUtil2.dpToPx(context, 12);
			marginleft = ResourceUtil2.dpToPx(context, 14);
			break;
		case 1:
			offset.x = location[0];
			marginleft = width / 2 - ResourceUtil2.dpToPx(context, 8);
			break;
		case 2:
			offset.x = screenWidth - ResourceUtil2.dpToPx(context, 12) - width;
			marginleft = width - ResourceUtil2.dpToPx(context, 30);

			break;
		}
		// The root gets the fixed width and the measured height, so the window size computed below
		// matches it exactly.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		int id_pop_window_bg = context.getResources().getIdentifier("pop_window_bg", "drawable", packageName);

		// The "_blue" background replaces pop_window_bg only when it exists.
		if (ENABLED && AppStyleConfig.isBlue(context.getApplicationContext())) {
			String pop_windows_bg = "pop_window_bg" + "_blue";
			int blueId = context.getResources().getIdentifier(pop_windows_bg, "drawable", packageName);
			// The blue drawable replaces the default only when it exists.
			if (blueId != 0)
				id_pop_window_bg = blueId;
		}
		llRoot.setBackground(context.getResources().getDrawable(id_pop_window_bg));

		// By this point id holds the pop_title_down id (reassigned above), so the root is laid out
		// below the down arrow.
		layoutParams.addRule(RelativeLayout.BELOW, id);
		llRoot.setLayoutParams(layoutParams);

		// Space below = screen height − (anchor top + anchor height). Example: 1920 − (1500 + 200)
		// = 220, which is not more than a 400 px popup, so the popup goes above at y = 1500 − 400
		// = 1100. When it goes below, it is raised by 11 dp so the arrow strip overlaps the
		// anchor.
		if (screenHeight - (location[1] + anchorView.getHeight()) > height) {
			offset.y = location[1] + anchorView.getHeight() - ResourceUtil2.dpToPx(context, 11);
			arrowAbove = false;
		} else {
			offset.y = location[1] - height;
			arrowAbove = true;
		}
		// The arrow is 22×11 dp. Its 11 dp height matches the overlap above and the extra window
		// height below.
		RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams((int) ResourceUtil2.dpToPx(context, 22), (int) ResourceUtil2.dpToPx(context, 11));

		// Both arrow views have to be present here; only one is made visible, and it is the one
		// that gets the computed margin.
		if (arrowAbove) {
			arrowUp.setVisibility(View.VISIBLE);
			arrowDown.setVisibility(View.GONE);
			temp.leftMargin = marginleft;
			temp.addRule(RelativeLayout.BELOW, rootId);
			arrowUp.setLayoutParams(temp);
		} else {
			arrowDown.setVisibility(View.VISIBLE);
			arrowUp.setVisibility(View.GONE);
			temp.leftMargin = marginleft;
			arrowDown.setLayoutParams(temp);
		}
		setWidth(width);
		// Content height plus the 11 dp arrow strip.
		setHeight(height + ResourceUtil2.dpToPx(context, 11));
		final int animStyleId = context.getResources().getIdentifier("pop_window_animation", "style", packageName);
		setAnimationStyle(animStyleId);

		// The blue style shrinks the four item icons to 24 dp.
		if (ENABLED && AppStyleConfig.isBlue(context.getApplicationContext())) {
			resizeItemView("item_pop_icon_img");
			resizeItemView("item_pop_move_tv");
			resizeItemView("item_pop_custom_tv");
			resizeItemView("item_pop_delete_tv");
		}

	}

	/**
	 * Uses the anchorView field as its temporary, so once this has run anchorView points at the
	 * last view resized, not at the tapped shortcut. The new size is applied when the window lays
	 * out during showAtLocation, which runs later.
	 */
	private void resizeItemView(String resName) {
		int resId = context.getResources().getIdentifier(resName, "id", packageName);
		if (resId != 0) {
			anchorView = (View) getContentView().findViewById(resId);
			anchorView.getLayoutParams().width = ResourceUtil2.dpToPx(context, 24);
			anchorView.getLayoutParams().height = ResourceUtil2.dpToPx(context, 24);
		}
	}

	/**
	 * Tags "1" to "4" are parsed back to ints in onClick. Each of the four item ids has to
	 * resolve, because the result is used without a null check.
	 */
	private void bindItemViews() {

		int id = context.getResources().getIdentifier("item_pop_icon_relative", "id", packageName);
		iconItem = (RelativeLayout) getContentView().findViewById(id);
		iconItem.setTag("1");
		iconItem.setOnClickListener(this);

		id = context.getResources().getIdentifier("item_pop_move_relative", "id", packageName);
		moveItem = (RelativeLayout) getContentView().findViewById(id);
		moveItem.setTag("2");
		moveItem.setOnClickListener(this);

		id = context.getResources().getIdentifier("item_pop_custom_relative", "id", packageName);
		customItem = (RelativeLayout) getContentView().findViewById(id);
		customItem.setTag("3");
		customItem.setOnClickListener(this);

		id = context.getResources().getIdentifier("item_pop_delete_relative", "id", packageName);
		deleteItem = (RelativeLayout) getContentView().findViewById(id);
		deleteItem.setTag("4");
		deleteItem.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Tag 1 opens the shortcut-creation dialog and tag 3 opens the name and icon dialog. Tag 2
		// turns on UiState.isEditPosition and redraws the list. Tag 4 hands the shortcut to
		// adapter.addItem.
		switch (Integer.valueOf(v.getTag().toString())) {
		case 1:
			showCustomDialog(shortcut);
			break;
		case 2:
			UiState.isEditPosition = true;
			int id = context.getResources().getIdentifier("long_click_icon_hint", "string", packageName);
			ToastHelper.showToastResId(context, id, 2000);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			showIconDialog(shortcut);
			break;
		case 4:
			if (shortcut != null) {
				adapter.addItem(shortcut);
			}
			break;
		}
		// Runs for every tag, so the popup always closes and the shared instance is cleared. A
		// dialog opened above stays up because it is a separate window.
		this.dismiss();
	}

	/**
	 * Built once and cached in iconDialog. Save and reset both dismiss it and set it to null, so
	 * the next call inflates it again.
	 */
	private void showIconDialog(final AppInfo info) {

		if (iconDialog == null) {
			final ViewGroup customDialog = (ViewGroup) ResourceUtil2.inflateView(context, "lyl_pop_self_icon_dialog");

			int id = context.getResources().getIdentifier("dialog_main", "id", packageName);
			View dialog_main = customDialog.findViewById(id);
			if (ENABLED && AppStyleConfig.isBlue(context.getApplicationContext())) {
				String pop_windows_bg = "pop_window_bg" + "_blue";
				int id2 = context.getResources().getIdentifier(pop_windows_bg, "drawable", packageName);
				if (dialog_main != null && id2 != 0)
					ViewBackgrounds.setBackgroundDrawable(id2, dialog_main, context);
			}

			id = context.getResources().getIdentifier("dialog_image_back", "id", packageName);
			ImageView dialog_image_back = (ImageView) customDialog.findViewById(id);
			if (dialog_image_back != null && ENABLED && AppStyleConfig.isBlue(context.getApplicationContext())) {
				String pop_custom_icon_out = "pop_custom_icon_out" + "_blue";
				int id2 = context.getResources().getIdentifier(pop_custom_icon_out, "drawable", packageName);
				if (id2 != 0)
					dialog_image_back.setImageDrawable(context.getResources().getDrawable(id2));
			}

			id = context.getResources().getIdentifier("pop_name_edit", "id", packageName);

			final EditText editText = ((EditText) customDialog.findViewById(id));
			// The hint shows the current app name, or stays blank when the name is empty.
			editText.setHint(TextUtils.isEmpty(info.getAppName()) ? "" : info.getAppName());
			// Strips disallowed characters as the user types (see SanitizeWatcher).
			editText.addTextChangedListener(new SanitizeWatcher(editText));

			id = context.getResources().getIdentifier("custom_relaLayout", "id", packageName);

			final IconPickerLayout iconPicker = (IconPickerLayout) customDialog.findViewById(id);
			id = ResourceUtil2.getId(context, "pop_sure_but");
			if (id != 0) {
				Button saveButton = (Button) customDialog.findViewById(id);
				saveButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (iconDialog != null && iconDialog.isShowing()) {
							iconDialog.dismiss();
							iconDialog = null;
						}
						String resName = iconPicker.getSelectedType();
						// With no icon chosen and no name typed, the dialog closes and nothing is
						// saved.
						if (resName == null && TextUtils.isEmpty(editText.getText())) {
							return;
						}
						String path = null;
						if (resName != null) {
							// The picked drawable is found by name. Its bitmap is cached under the
							// app's package name in GameUtilExt.mIconMap, and its numeric resource
							// id is stored as a string. The cast requires a BitmapDrawable.
							final int resId = context.getResources().getIdentifier(resName, "drawable", packageName);
							if (resId > 0) {
								Drawable tempDrawable = context.getResources().getDrawable(resId);
								if (tempDrawable != null) {
									Bitmap appIcon = ((BitmapDrawable) tempDrawable).getBitmap();
									GameUtilExt.mIconMap.put(info.getAppPackageName(), appIcon);
								}
								path = resId + "";
							}
						}
						Map<String, String> map = new HashMap<String, String>();
						// "ppath" is added even when path is null, so the map always carries that
						// key. "gname" is added only when a name was typed.
						map.put("ppath", path);
						if (!TextUtils.isEmpty(editText.getText())) {
							map.put("gname", editText.getText().toString());
						}
						VersionManager.getInstance().updateAppDetail(info.getGameId(), info.getAppPackageName(), map);
						if (adapter != null) {
							// The list reloads from AppListManager 50 ms later. Clearing adapter
							// afterwards means this popup refreshes at most once.
							handler.postDelayed(new Runnable() {
								public void run() {
									adapter.setItems(AppListManager.getInstance(context).loadLocalAppList());
									adapter = null;
								}
							}, 50);
						}
					}
				});
			}

			id = ResourceUtil2.getId(context, "pop_reset_but");
			if (id != 0) {
				Button rstButton = (Button) customDialog.findViewById(id);
				rstButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (iconDialog != null && iconDialog.isShowing()) {
							iconDialog.dismiss();
							iconDialog = null;
						}
						String appName = info.getAppName();
						Integer id = 0;
						String iconPath = info.getIconPath();
						Map<String, String> map = new HashMap<String, String>();
						try {
							id = Integer.valueOf(iconPath);
						} catch (Exception e) {
						}
						// A positive numeric icon path marks a picked resource icon. For "123" the
						// id is 123, so ppath goes back to "0" and the cached bitmap is dropped. A
						// non-numeric path fails to parse, leaves id at 0 and is left alone.
						if (iconPath != null && id > 0) {
							map.put("ppath", "0");
							GameUtilExt.mIconMap.remove(info.getAppPackageName());
						}
						// The name goes back to the installed label only when that label differs
						// from the current name, ignoring case. If the package can't be found the
						// name stays as it is.
						String appNameSimp = getAppLabel(info.getAppPackageName());
						if (appNameSimp != null && !appNameSimp.equalsIgnoreCase(info.getAppName())) {
							map.put("gname", appNameSimp);
						}
						VersionManager.getInstance().updateAppDetail(info.getGameId(), info.getAppPackageName(), map);
						if (adapter != null) {
							handler.postDelayed(new Runnable() {
								public void run() {
									adapter.setItems(AppListManager.getInstance(context).loadLocalAppList());
									adapter = null;
								}
							}, 50);
						}
					}
				});
			}
			// A transparent background, with the window sized to the full display below, makes the
			// dialog cover the whole screen and leaves its centered content to draw the visible
			// frame.
			customDialog.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", packageName)));
			int styleId = context.getResources().getIdentifier("pop_custom_dialog_theme", "style", context.getPackageName());
			iconDialog = new Dialog(context, styleId);
			iconPicker.setDialog(iconDialog);
			iconDialog.setContentView(customDialog);
			Window dialogWindow = iconDialog.getWindow();
			// The keyboard starts hidden, and the window resizes when the keyboard opens.
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			WindowManager wm = (WindowManager) customDialog.getContext().getSystemService(Context.WINDOW_SERVICE);
			int width_screen = wm.getDefaultDisplay().getWidth();
			int height_screen = wm.getDefaultDisplay().getHeight();
			params.width = width_screen;
			params.height = height_screen;
			dialogWindow.setAttributes(params);
		}
		// show() is skipped while the cached dialog is already visible.
		if (!iconDialog.isShowing()) {
			iconDialog.show();
		}
	}

	/**
	 * Same setup and caching as showIconDialog, but it previews the current icon, and saving
	 * creates a shortcut through saveShortcut instead of updating the stored app details.
	 */
	private void showCustomDialog(AppInfo mAppInfo) {
		if (this.customDialog == null) {
			final ViewGroup dialogView = (ViewGroup) ResourceUtil2.inflateView(context, "lyl_pop_custom_icon_dialog");

			int id = context.getResources().getIdentifier("dialog_main", "id", packageName);
			View dialog_main = dialogView.findViewById(id);
			if (dialog_main != null && ENABLED && AppStyleConfig.isBlue(context.getApplicationContext())) {
				String pop_windows_bg = "pop_window_bg" + "_blue";
				int id2 = context.getResources().getIdentifier(pop_windows_bg, "drawable", packageName);
				if (id2 != 0)
					ViewBackgrounds.setBackgroundDrawable(id2, dialog_main, context);
			}

			id = context.getResources().getIdentifier("dialog_image_back", "id", packageName);
			ImageView dialog_image_back = (ImageView) dialogView.findViewById(id);
			if (dialog_image_back != null && ENABLED && AppStyleConfig.isBlue(context.getApplicationContext())) {
				String pop_custom_icon_out = "pop_custom_icon_out" + "_blue";
				int id2 = context.getResources().getIdentifier(pop_custom_icon_out, "drawable", packageName);
				if (id2 != 0)
					dialog_image_back.setImageDrawable(context.getResources().getDrawable(id2));
			}

			id = context.getResources().getIdentifier("added_icon_img", "id", packageName);

			ImageView image = (ImageView) dialogView.findViewById(id);
			Drawable drawable = null;
			// The preview uses the app's own bitmap and falls back to the default_icon drawable.
			Bitmap appIcon = mAppInfo.getAppIcon();
			if (appIcon != null) {
				drawable = (Drawable) new BitmapDrawable(appIcon);
			} else {
				int rid = context.getResources().getIdentifier("default_icon", "drawable", packageName);
				drawable = context.getResources().getDrawable(rid);
			}
			image.setImageDrawable(drawable);

			id = context.getResources().getIdentifier("pop_name_edit", "id", packageName);

			final EditText editText = ((EditText) dialogView.findViewById(id));
			editText.setHint(TextUtils.isEmpty(mAppInfo.getAppName()) ? "" : mAppInfo.getAppName());
			editText.addTextChangedListener(new SanitizeWatcher(editText));

			id = context.getResources().getIdentifier("custom_relaLayout", "id", packageName);

			final IconPickerLayout iconPicker = (IconPickerLayout) dialogView.findViewById(id);
			id = ResourceUtil2.getId(context, "pop_sure_but");
			if (id != 0) {
				Button saveButton = (Button) dialogView.findViewById(id);
				saveButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (customDialog != null && customDialog.isShowing()) {
							customDialog.dismiss();
							customDialog = null;
						}
						Bitmap bitmap = null;
						// The bitmap stays null when nothing is picked, so saveShortcut keeps the
						// app's current icon.
						String resName = iconPicker.getSelectedType();
						if (resName != null) {
							final int resId = context.getResources().getIdentifier(resName, "drawable", packageName);
							if (resId > 0) {
								BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(resId);
								bitmap = bd.getBitmap();
							}
						}
						// An empty label makes saveShortcut keep the app's current name.
						saveShortcut(editText.getText().toString(), bitmap);

					}
				});
			}
			dialogView.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", packageName)));
			int styleId = context.getResources().getIdentifier("pop_custom_dialog_theme", "style", context.getPackageName());
			customDialog = new Dialog(context, styleId);
			iconPicker.setDialog(customDialog);
			customDialog.setContentView(dialogView);
			Window dialogWindow = customDialog.getWindow();
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			WindowManager wm = (WindowManager) dialogView.getContext().getSystemService(Context.WINDOW_SERVICE);
			int width_screen = wm.getDefaultDisplay().getWidth();
			int height_screen = wm.getDefaultDisplay().getHeight();
			params.width = width_screen;
			params.height = height_screen;
			dialogWindow.setAttributes(params);
		}
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
	}

	/**
	 * Temporarily puts the new label and icon on the shared shortcut object, passes it to
	 * addShortCut, then restores the name, icon and icon path so the list item keeps its own data.
	 */
	private void saveShortcut(String label, Bitmap icon) {

		boolean appendMateSuffix = false; // 是否在程序名后面增加后缀

		int mateResId = context.getResources().getIdentifier("mate", "string", packageName);
		// When cid is 0, the localized "mate" string is appended to the name used for the
		// duplicate check, as long as that string resource exists.
		appendMateSuffix = shortcut.cid == 0;
		String tempName = shortcut.getAppName();
		Bitmap tempIcon = shortcut.getAppIcon();
		String tempIconPath = shortcut.getIconPath();
		final String lastName = (appendMateSuffix && mateResId != 0) ? context.getResources().getString(mateResId) : "";
		// A status of 0 is treated as "already exists": a toast is shown and nothing is created.
		if (GameUtilExt.shortcutStatus(context, shortcut.getAppName() + lastName) == 0) {
			int exists = context.getResources().getIdentifier("shortcut_exists", "string", packageName);
			Toast.makeText(context, context.getResources().getString(exists), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			GameUtilExt shortcuts = GameUtilExt.getIntance();
			shortcuts.setContext(context);
			// rename is reset first and set to true only when a non-empty label replaces the name.
			if (shortcut.rename == true) {
				shortcut.rename = false;
			}
			if (!TextUtils.isEmpty(label)) {
				shortcut.rename = true;
				shortcut.setAppName(label);
			}
			if (icon != null) {
				// With a custom bitmap, the icon path is set to the host package name while the
				// shortcut is created.
				shortcut.setIconPath(packageName);
				shortcut.setIcon(icon);
				shortcuts.addShortCut(shortcut);
			} else {
				shortcuts.addShortCut(shortcut);
			}
		} catch (Exception e) {
		}
		// The catch above is empty, so these restores still run when addShortCut throws.
		shortcut.setAppName(tempName);
		shortcut.setIcon(tempIcon);
		shortcut.setIcon(tempIcon);
		shortcut.setIconPath(tempIconPath);
	}

	/**
	 * Returns the installed app label from PackageManager. Returns null for a null package name,
	 * for a missing package, or on any other exception.
	 */
	public String getAppLabel(String packageName) {
		if (packageName == null) {
			return null;
		}
		try {
			PackageManager pkgManger = context.getPackageManager();
			ApplicationInfo appInfo = pkgManger.getApplicationInfo(packageName, 0);
			return appInfo.loadLabel(pkgManger).toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Removes every character that is not an ASCII letter, a digit, "@", "_", "." or a CJK
	 * ideograph in U+4E00–U+9FA5. For example, "Ab c!1" becomes "Abc1".
	 */
	private static String filterName(String name) throws PatternSyntaxException {
		Pattern p = Pattern.compile("[^a-zA-Z0-9@_.\u4e00-\u9fa5]");
		Matcher m = p.matcher(name);
		return m.replaceAll("").trim();
	}

	@SuppressWarnings("unused")
	private void logMessage(Object msg) {
		Log.d("CustomPopupWindow", "MSG: " + msg);
	}

	/**
	 * Each edit is filtered. When filtering changes the text, setText fires onTextChanged again,
	 * but the second pass finds nothing to change, so it stops there.
	 */
	private class SanitizeWatcher implements TextWatcher {
		private EditText editText;

		private SanitizeWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = this.editText.getText().toString();
			str = filterName(str.toString());
			if (!editText.getText().toString().equals(str)) {
				editText.setText(str);
				// Moves the cursor to the end, because setText would otherwise reset its position.
				editText.setSelection(str.length());
			}
		}
	}
}
