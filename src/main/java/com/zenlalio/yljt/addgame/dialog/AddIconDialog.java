/*
 * Shows a dialog where the user picks an icon for a desktop shortcut to the app described by an
 * SkNativeInfoBean2, names it, and places it on the launcher. The constructor inflates a layout
 * found by resource name. initViews binds views by id name and tags each clickable view with a
 * number, which onClick switches on. The visibility of the check-mark views also serves as the
 * selection state: getSelectedImageName and getSelectedBitmap read it, together with customBitmap,
 * when the confirm button runs addShortcutFromDialog. addIconToTable builds the final bitmap,
 * optionally with a tap badge on top, and installShortcut sends the install broadcast and, on API
 * 26 and later, also asks ShortcutManager to pin it.
 */
package com.zenlalio.yljt.addgame.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.game.R;
import com.zenlalio.yljt.GameUtilExt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import com.zenlalio.yljt.addgame.DialogUtil;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.ToastUtils;
import com.zenlalio.yljt.addgame.CommUtils;
import com.zenlalio.yljt.addgame.ResourceUtil2;
import com.zenlalio.yljt.addgame.ImagePicker;

public class AddIconDialog extends Dialog implements View.OnClickListener {
    private static final java.lang.String LOG_TAG = "CustomAddIconDialog";
    /**
     * Option rows for the three preset icons and the custom photo; each is tagged 1 to 4 so
     * onClick can tell which one was tapped.
     */
    private RelativeLayout clockLayout, weatherLayout, photoLayout,
            photoSelectedLayout,  customLayout;

    private RelativeLayout gotoDialogLayout;

    private Button sureButton;

    private ImageView checkboxIcon;

    private ImageView photoSelectedCheck;

    /**
     * Only one of these marks and photoSelectedCheck is meant to be visible at a time, and
     * getSelectedImageName treats the visible one as the current choice.
     */
    private ImageView clockCheck, weatherCheck, photoCheck;

    private ImageView customIcon, addedIcon;

    private EditText nameInput;

    private final View contentView;

    private Context context;
    private SkNativeInfoBean2 shortcutBean;

    /**
     * Photo returned by ImagePicker. Choosing a preset (tags 1 to 3) clears it, reopening the
     * picker keeps it, and getSelectedBitmap uses it only when no preset mark is visible.
     */
    private Bitmap customBitmap = null;

    private String packageName;

    /**
     * State of the tap-badge checkbox. It starts true, tag 9 toggles it, and addIconToTable reads
     * it to decide whether to draw icon_short_tap over the icon.
     */
    private boolean checked = true;

    public AddIconDialog(Context context, int theme, SkNativeInfoBean2 shortcutBean) {
        super(context, theme);
        this.context = context;
        this.packageName = context.getPackageName();
        this.shortcutBean = shortcutBean;

        // Layout and background are looked up by name at run time, so a missing resource gives id
        // 0 instead of a compile error.
        int layoutId = ResourceUtil2.getLayoutId("custom_add_desktop", getContext());
        int pop_window_bgId = getContext().getResources().getIdentifier("custom_dialog_bg", "drawable", getContext().getPackageName());
        Log.d(LOG_TAG, "pop_window_bgId:_" + pop_window_bgId);
        /* 构造弹窗 */
        if (pop_window_bgId != 0) {
            Window window = getWindow();
            window.setBackgroundDrawableResource(pop_window_bgId);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.CENTER);
        }

        // Inflated with no parent and then passed to setContentView, so the layout's root
        // parameters are not applied from a parent.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        Log.d(LOG_TAG, "mView:_" + contentView);

        // Has to run after contentView is assigned, because findViewByName returns null while
        // contentView is still null.
        initViews();
        setContentView(contentView);
    }

    private void initViews() {
        clockLayout = (RelativeLayout) bindClickView("rl_dialog_clock", 1);
        weatherLayout = (RelativeLayout) bindClickView("rl_dialog_weather", 2);
        photoLayout = (RelativeLayout) bindClickView("rl_dialog_photo", 3);
        photoSelectedLayout = (RelativeLayout) bindClickView("rl_dialog_photo_selecked", 4);
        Log.d(LOG_TAG, "mRl_dialog_photo_selecked:_" + photoSelectedLayout);

        clockCheck = (ImageView) findViewByName("iv_dialog_clock_check");
        weatherCheck = (ImageView) findViewByName("iv_dialog_weather_check");
        photoCheck = (ImageView) findViewByName("iv_dialog_photo_check");
        photoSelectedCheck = (ImageView) findViewByName("iv_dialog_photo_selected_check");
        customIcon = (ImageView) findViewByName("iv_custom_icon");
        addedIcon = (ImageView) findViewByName("iv_added_icon");
        // Previews the app's current icon from the bean's icon path next to the custom choices.
        Glide.with(context)
                .load(shortcutBean.getIconPath())
                .into(addedIcon);

        nameInput = (EditText) findViewByName("et_custom_name");
        // Hint is the app name followed by "+", or empty when the bean has no name; typed text is
        // filtered as it changes by NameTextWatcher.
        nameInput.setHint(TextUtils.isEmpty(shortcutBean.getAppName()) ? "" : shortcutBean.getAppName() + "+");
        nameInput.addTextChangedListener(new NameTextWatcher(nameInput));

        // Tags 7 and 8 are the confirm button and the link that opens AddIconTipDialog; tags 5 and
        // 6 are not bound anywhere here.
        sureButton = (Button) bindClickView("bt_sure", 7);
        gotoDialogLayout = (RelativeLayout) bindClickView("rv_goto_dialog2", 8);

        // The checkbox row is tagged 9 but not kept in a field; only its icon is kept, so that
        // onClick can swap the image.
        bindClickView("ll_checkbox", 9);
        checkboxIcon = (ImageView) findViewByName("iv_checkbox");
    }

    private View findViewByName(String name) {
        View view = null;
        if (contentView != null) {
            // getIdentifier returns 0 when no id of that name exists in this package.
            int resId = context.getResources().getIdentifier(name, "id", packageName);
            Log.d(LOG_TAG, "resId:_" + resId);
            view = contentView.findViewById(resId);
        }
        return view;
    }

    /**
     * Views that cannot be found are returned as null and get no tag or listener, so onClick never
     * sees them.
     */
    private View bindClickView(String name, int position) {
        View view = findViewByName(name);
        if (view != null) {
            view.setTag(position);
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the picker's hold on this context whenever the dialog stops, whether or not a
        // pick finished.
        ImagePicker.getInstance().release(context);
    }

    @Override
    public void onClick(View v) {
        // Every bound view has an Integer tag, so toString and Integer.valueOf round-trip it to
        // the case number.
        String skNativeInfoBeanTs = v.getTag().toString();
        switch (Integer.valueOf(skNativeInfoBeanTs)) {
            case 1://时钟
                // Picking a preset drops any custom photo and restores the camera placeholder, so
                // getSelectedBitmap cannot fall back to a stale photo.
                customBitmap = null;
                hideAllChecks();
                resetPhotoPreview();
                clockCheck.setVisibility(View.VISIBLE);
                break;
            case 2://天气
                customBitmap = null;
                hideAllChecks();
                resetPhotoPreview();
                weatherCheck.setVisibility(View.VISIBLE);
                break;
            case 3://照片
                customBitmap = null;
                hideAllChecks();
                resetPhotoPreview();
                photoCheck.setVisibility(View.VISIBLE);
                break;
            case 4://自定义照片
                // The previous photo's mark is shown again before the picker opens, so if picking
                // fails the earlier custom photo stays selected; customBitmap is not cleared here.
                hideAllChecks();
                if (customBitmap != null && photoSelectedCheck != null) {
                    photoSelectedCheck.setVisibility(View.VISIBLE);
                }
                ImagePicker.getInstance().pick(context, new ImagePicker.ImagePickCallback() {
                    @Override
                    public void onImagePicked(Bitmap bitmap) {
                        if (customIcon != null && bitmap != null) {
                            customBitmap = bitmap;
                            customIcon.setImageDrawable(new BitmapDrawable(bitmap));
                            // With all preset marks hidden, getSelectedImageName now returns an
                            // empty name and the confirm step uses customBitmap.
                            photoSelectedCheck.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showToast(context, "图片异常");
                        }
                    }

                    @Override
                    public void onImagePickFailed(String msg) {
                        Log.d(LOG_TAG, "imageLoadFailed = " + msg);
                        ToastUtils.showToast(context, "图片异常");
                    }
                });
                break;
            case 7://添加图标
                // Guards against a second tap once the dialog has been dismissed; the shortcut is
                // added before dismissing.
                if (isShowing()) {
                    addShortcutFromDialog();
                    dismiss();
                }
                break;
            case 8:
                showAddIconTipDialog();
                break;
            case 9:
                // The image shows the state after the toggle: when checked was true it switches to
                // the white (unchecked) image and checked becomes false.
                if (checked) {
                    checkboxIcon.setImageResource(R.drawable.img_checked_nomal_white);
                } else {
                    checkboxIcon.setImageResource(R.drawable.img_checked_selected_blue);
                }
                checked = !checked;
                break;
            default:
                break;
        }
    }

    private void showAddIconTipDialog() {
        // The theme is looked up by name; a missing style yields 0 and the dialog is built with
        // that value.
        int addIconDialogTheme = getContext().getResources().getIdentifier("custom_add_icon_dialog", "style", getContext().getPackageName());
        AddIconTipDialog addIconDialog = new AddIconTipDialog(context, addIconDialogTheme);
        if (!addIconDialog.isShowing()) {
            addIconDialog.show();
        }
    }

    private void addShortcutFromDialog() {
        Bitmap bitmap = getSelectedBitmap();

        // The typed name is passed even when empty; installShortcut then builds a name from the
        // bean.
        if (shortcutBean != null) {
            addIconToTable(nameInput.getText().toString(), bitmap);
        }
    }


    /**
     * A visible preset mark wins: its drawable is decoded by name. Otherwise the custom photo is
     * returned, or null if none was picked, which tells addIconToTable to fall back to the bean's
     * own icon.
     */
    private Bitmap getSelectedBitmap() {
        String imgName = getSelectedImageName();
        Bitmap bitmap = null;

        if (TextUtils.isEmpty(imgName)) {
            if (customBitmap != null) {
                //自定义照片
                bitmap = customBitmap;
                Log.d(LOG_TAG, "is custom bitmap");
            }
        } else {
            //预设图标
            int id = context.getResources().getIdentifier(imgName, "drawable", packageName);
            // getIdentifier yields 0 for an unknown name, so the bitmap stays null in that case.
            if (id > 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
        }
        return bitmap;
    }

    private void resetPhotoPreview() {
        int iconId = ResourceUtil2.getDrawableId("photo_camera_icon", context);
        if (customIcon != null) {
            customIcon.setImageResource(iconId);
        }
        if (photoSelectedCheck != null) {
            photoSelectedCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes all four mark views were found in the layout; a missing one would throw here.
     */
    private void hideAllChecks() {
        clockCheck.setVisibility(View.GONE);
        weatherCheck.setVisibility(View.GONE);
        photoCheck.setVisibility(View.GONE);
        photoSelectedCheck.setVisibility(View.GONE);
    }

    /**
     * The first visible mark in clock, weather, photo order decides; an empty string means no
     * preset is selected.
     */
    private String getSelectedImageName() {
        String imgName = "";
        if (clockCheck.getVisibility() == View.VISIBLE) {
            imgName = "custom_img_clock";
        } else if (weatherCheck.getVisibility() == View.VISIBLE) {
            imgName = "custom_img_weather";
        } else if (photoCheck.getVisibility() == View.VISIBLE) {
            imgName = "custom_img_photo";
        }
        return imgName;
    }

    // Keeps only letters, digits, '@', '_', '.' and CJK characters.
    private static String filterName(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9@_.\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Every space is removed by the regex, so trim has nothing left to strip. For example " Jo
        // hn!_1" becomes "John_1".
        return m.replaceAll("").trim();
    }

    private class NameTextWatcher implements TextWatcher {
        private EditText editText;

        private NameTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = editText.getText().toString();
            String filter = filterName(input);

            // setText triggers this watcher again, but the second pass finds the text already
            // filtered and stops, so the recursion ends after one extra call. The caret is moved
            // to the end because setText would otherwise reset it.
            if (!input.equals(filter)) {
                editText.setText(filter);
                editText.setSelection(filter.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The parameter called packageName actually holds the name typed by the user, which
     * installShortcut uses as the shortcut label.
     */
    private void addIconToTable(String packageName, Bitmap bitmapIcon) {
        try {
            GameUtilExt.getIntance().setContext(context);

            Bitmap bitmapSt = null;
            // A chosen icon is used as is or with the badge. With no choice, the icon is rebuilt
            // from the bean's icon path: a path containing a preset name maps to that bundled
            // drawable, and any other path is decoded as a file.
            if (bitmapIcon != null) {
                if (checked) {
                    Bitmap bitmapTap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_short_tap);
                    bitmapSt = overlayBitmap(bitmapIcon, bitmapTap);
                } else {
                    bitmapSt = bitmapIcon;
                }
            } else {
                if (shortcutBean.getIconPath().contains("custom_img_clock")) {
                    bitmapSt = BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_img_clock);
                } else if (shortcutBean.getIconPath().contains("custom_img_weather")) {
                    bitmapSt = BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_img_weather);
                } else if (shortcutBean.getIconPath().contains("custom_img_photo")) {
                    bitmapSt = BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_img_photo);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(shortcutBean.getIconPath());
                    bitmapSt = bitmap;
                }

                // The badge is applied to the fallback icon as well, so the checkbox controls the
                // badge whether or not an icon was chosen.
                if (checked) {
                    Bitmap bitmapTap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_short_tap);
                    bitmapSt = overlayBitmap(bitmapSt, bitmapTap);
                }
            }
            // isJudge is true, so an existing shortcut with the same label stops the install.
            installShortcut(shortcutBean, packageName, bitmapSt, true);

        } catch (Exception e) {
            Log.d(LOG_TAG, "addIconToTable: e= " + e);
        }
        // Once the user has ticked the no-hint option, only a long toast is shown; until then
        // showNoHintDialog appears after every add.
        if (PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISSELECTED_NOHINT")) {
            Toast.makeText(context, " 已添加。若未成功，请在【应用权限】开启【创建桌面快捷方式】", Toast.LENGTH_LONG).show();
        } else {
            showNoHintDialog();
        }
    }

    private void showNoHintDialog() {
        if (context == null) {
            return;
        }
        int nohintId = R.layout.dialog_addmaintable_hint_view;
        final AlertDialog dialog = DialogUtil.createDialog(context, nohintId);
        final ImageView checkedBox = (ImageView) dialog.findViewById(R.id.iv_addmaintable_checkedbox);
        final TextView text = (TextView) dialog.findViewById(R.id.tv_selected_color);
        dialog.findViewById(R.id.ll_nohint_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved flag, not the image, is the source of truth; each tap flips it and
                // redraws the box and text color to match the state before the flip.
                boolean ischeck = PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISSELECTED_NOHINT");
                if (ischeck) {
                    checkedBox.setImageResource(R.drawable.img_checked_nomal_white);
                    text.setTextColor(Color.parseColor("#9B9B9B"));
                } else {
                    checkedBox.setImageResource(R.drawable.img_checked_selected_blue);
                    text.setTextColor(Color.parseColor("#2196F3"));
                }

                PrefsUtil.putBoolean(context, "SPKEY_ISSELECTED_NOHINT", !ischeck);
            }
        });

        dialog.findViewById(R.id.tv_addmaintable_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, records SPKEY_ISBACK_TABLEMAIN, then sends the user to the home
                // screen so they can see the new shortcut.
                dialog.dismiss();
                PrefsUtil.putBoolean(context, "SPKEY_ISBACK_TABLEMAIN", true);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Produces a copy the size and config of the icon, with the badge stretched to the full icon
     * size on top. For example, with a 192 by 192 icon the tap bitmap is scaled to 192 by 192 and
     * drawn at 0,0.
     */
    private Bitmap overlayBitmap(Bitmap bitmap, Bitmap tapBitmap) {
        Bitmap bitmapSt = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bitmapSt);
        Matrix matrix = new Matrix();

        canvas.drawBitmap(bitmap, matrix, null);
        canvas.drawBitmap(CommUtils.scaleBitmap(tapBitmap, bitmap.getWidth(), bitmap.getHeight()), 0, 0, null);

        return bitmapSt;
    }


    /**
     * Marked for API 26 because of the ShortcutManager block; that block still runs only after a
     * run-time SDK check.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void installShortcut(SkNativeInfoBean2 bean, String packageName, Bitmap bitmapIcon, boolean isJudge) {
        String thisPackageName = context.getPackageName();
        GameUtilExt.getIntance();
        String appName = packageName;
        // An empty name falls back to the bean's app name, and "双开" is appended when the bean's
        // uid is 0. A typed name is used as is.
        if (TextUtils.isEmpty(packageName)) {
            appName = bean.getAppName();
            if (bean.getUid() == 0) {
                appName += "双开";
            }
        }

        // 创建快捷方式的名称
        final String shortcutName = appName;
        // GameUtilExt.shortcutStatus returning 0 is handled as "already added": not_remind is set
        // in permissionSp, the shortcut_exists string is shown as a toast, and nothing else is
        // installed.
        if (isJudge) {
            int state = GameUtilExt.shortcutStatus(context, shortcutName);
            Log.d(LOG_TAG, "addShortCut shortcutStatus = " + state);
            if (state == 0) {
                SharedPreferences.Editor editor = context
                        .getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS)
                        .edit();
                editor.putBoolean("not_remind", true);
                editor.apply();
                Log.d(LOG_TAG, "has added shortCut");
                int exit = context.getResources().getIdentifier("shortcut_exists", "string", thisPackageName);
                Toast.makeText(context, context.getResources().getString(exit), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            // Legacy launcher broadcast. Its extras give the label, the icon bitmap and the launch
            // intent, and "duplicate" false asks the launcher not to add a second copy.
            final Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installShortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            installShortcutIntent.putExtra("duplicate", false);

            // 快捷方式名称  必备设置项
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmapIcon);

            // The shortcut opens ShortCutActivity in this app with the bean's game id, apk path,
            // package, flag and uid as extras, rather than opening the target app directly.
            final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            launchIntent.putExtra("gameid", bean.getGameId());
            launchIntent.putExtra("savePath", bean.getApkPath());
            launchIntent.putExtra("gamelib", bean.getAppPackageName());
            launchIntent.putExtra("flag", bean.getFlag());
            launchIntent.putExtra("user", bean.getUid());
            launchIntent.setClass(context, ShortCutActivity.class);
            launchIntent.putExtra("lbExtraName", "lbExtra");

            // The launcher package is only logged here; it does not affect what is sent.
            Log.d(LOG_TAG, "addShortCut currentLauncherPackage:" + getLauncherPackage(context));
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            context.sendBroadcast(installShortcutIntent);
            // Called after the broadcast with the same label that shortcutStatus checked; its
            // return value is not used.
            GameUtilExt.isAddedBefore(context, shortcutName);
            // On API 26 and later the pin request is made in addition to the broadcast, and it
            // uses shortcutName as the shortcut id as well as the label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    ComponentName componentName = new ComponentName(context.getPackageName(), "com.galtenor.kxqp.ShortCutActivity");
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(context, shortcutName).setActivity(componentName)
                                    .setIcon(Icon.createWithBitmap(bitmapIcon)).setShortLabel(shortcutName)
                                    .setIntent(launchIntent).build();// 创建快捷方式

                    // Passing null means no callback is sent when the user accepts or declines the
                    // pin.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the default handler for the HOME intent.
     */
    private String getLauncherPackage(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
        if (resolveInfo.activityInfo == null) {
            return "";
        }

        // A result in the "android" package is the system's own activity rather than a real
        // launcher, so it is reported as an empty string.
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "";
        }else {
            return resolveInfo.activityInfo.packageName;
        }
    }
}
