/*
 * Lets the user rename an app entry and change its icon, then writes the change into the list that
 * SkInfoUtils loads and saves. The entry is found by matching both uid and package name against
 * the passed appInfo, which is updated in step. The chosen icon is held only as UI state: one of
 * four check marks is visible, for the clock, weather or photo presets or for a picked photo. A
 * picked image is first saved as a JPEG under the app's files directory so that its path can be
 * stored. Cancel restores the installed app's label and a fixed icon path, and confirm applies
 * whatever the user chose.
 */
package com.zenlalio.yljt.ui.addgame;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import com.zenlalio.yljt.addgame.ToastUtils;
import com.zenlalio.yljt.addgame.SkInfoUtils;
import com.zenlalio.yljt.addgame.UniqueNameUtil;
import com.zenlalio.yljt.addgame.ImagePicker;

/**
 * 修改第三方应用
 */

public class ChangeSkAppInfoDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ChangeSkAppInfoDialog";
    /**
     * Inflated once in the constructor; every view field below is looked up from it.
     */
    private final View contentView;

    /**
     * 图标
     */
    private ImageView skIcon;

    /**
     * 应用名称
     */
    private TextView skNameText;

    /**
     * 时钟背景布局
     */
    private RelativeLayout clockLayout;

    /**
     * 时钟背景
     */
    private ImageView clockIcon;

    /**
     * 时钟背景选中
     */
    private ImageView clockCheck;

    /**
     * 天气背景布局
     */
    private RelativeLayout weatherLayout;

    /**
     * 天气背景
     */
    private ImageView weatherIcon;

    /**
     * 天气背景选中
     */
    private ImageView weatherCheck;

    /**
     * 相册背景布局
     */
    private RelativeLayout photoLayout;

    /**
     * 相册背景
     */
    private ImageView photoIcon;

    /**
     * 相册背景选中
     */
    private ImageView photoCheck;

    /**
     * 用户相册布局
     */
    private RelativeLayout selectedPhotoLayout;

    /**
     * 自定义图标
     */
    private ImageView customIcon;

    /**
     * 自定义背景选中
     */
    private ImageView selectedPhotoCheck;

    /**
     * 自定义名称
     */
    private EditText customNameEdit;

    /**
     * 取消
     */
    private TextView cancelText;

    /**
     * 确定
     */
    private TextView sureText;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 自定义位图
     */
    private Bitmap customBitmap = null;

    /**
     * 相册路径
     */
    private String customIconPath = "";

    /**
     * 应用信息
     */
    private SkNativeInfoBean2 appInfo;

    /**
     * Used for Glide, ImagePicker, PackageManager, resources and the files directory.
     */
    private Context context;

    /**
     * appInfo must be assigned before initViews, which reads its name and icon path; the views are
     * then wired up before the layout is set as the dialog content.
     */
    public ChangeSkAppInfoDialog(Context context, int themeResId, SkNativeInfoBean2 appInfo) {
        super(context, themeResId);
        this.context = context;
        packageName = context.getPackageName();
        this.appInfo = appInfo;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_change_skinfo, null);
        initViews();
        bindListeners();
        setContentView(contentView);
    }

    /**
     * The current name is shown both as the title and as the hint of the edit box, so leaving the
     * box empty visibly means keeping that name.
     */
    private void initViews() {
        skNameText = contentView.findViewById(R.id.tv_show_skname);
        skIcon = contentView.findViewById(R.id.iv_show_skicon);
        clockLayout = contentView.findViewById(R.id.rl_dialog_clock);
        clockIcon = contentView.findViewById(R.id.iv_dialog_clock);
        clockCheck = contentView.findViewById(R.id.iv_dialog_clock_check);
        weatherLayout = contentView.findViewById(R.id.rl_dialog_weather);
        weatherIcon = contentView.findViewById(R.id.iv_dialog_weather);
        weatherCheck = contentView.findViewById(R.id.iv_dialog_weather_check);
        photoLayout = contentView.findViewById(R.id.rl_dialog_photo);
        photoIcon = contentView.findViewById(R.id.iv_dialog_photo);
        photoCheck = contentView.findViewById(R.id.iv_dialog_photo_check);
        selectedPhotoLayout = contentView.findViewById(R.id.rl_dialog_photo_selecked);
        customIcon = contentView.findViewById(R.id.iv_custom_icon);
        selectedPhotoCheck = contentView.findViewById(R.id.iv_dialog_photo_selecked_check);
        customNameEdit = contentView.findViewById(R.id.et_custom_name);
        cancelText = contentView.findViewById(R.id.tv_cancel);
        sureText = contentView.findViewById(R.id.tv_sure);
        contentView.findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        customNameEdit.setHint(appInfo.getAppName());
        skNameText.setText(appInfo.getAppName());
        Glide.with(context).load(appInfo.getIconPath()).into(skIcon);
    }

    private void bindListeners() {
        clockLayout.setOnClickListener(this);
        weatherLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        selectedPhotoLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        sureText.setOnClickListener(this);
    }

    /**
     * Hands the context to ImagePicker's release when the dialog stops, pairing with the pick call
     * made from onClick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ImagePicker.getInstance().release(context);
    }

    @Override
    public void onClick(View view) {
        // The four check marks act as one exclusive choice: hideChecks clears them all, then one
        // is shown; getSelectedIconUri later reads the choice back from their visibility.
        switch (view.getId()) {
            case R.id.rl_dialog_clock:
                // Choosing a preset also drops any picked photo and restores the camera
                // placeholder, so a stale photo path cannot be saved later.
                resetSelection();
                hideChecks();
                clockCheck.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_dialog_weather:
                resetSelection();
                hideChecks();
                weatherCheck.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_dialog_photo:
                resetSelection();
                hideChecks();
                photoCheck.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_dialog_photo_selecked:
                // Unlike the presets, this keeps customBitmap, so the check reappears for an
                // earlier photo; if the new pick fails, that earlier photo stays selected.
                hideChecks();
                if (customBitmap != null) {
                    selectedPhotoCheck.setVisibility(View.VISIBLE);
                }

                ImagePicker.getInstance().pick(context, new ImagePicker.ImagePickCallback() {
                    @Override
                    public void onImagePicked(Bitmap bitmap) {
                        if (bitmap != null) {
                            customBitmap = bitmap;
                            // saveBitmapToCache returns null on an IOException; confirm then
                            // treats the null path as empty and leaves the icon unchanged.
                            customIconPath = saveBitmapToCache(bitmap);
                            Glide.with(context).load(customIconPath).into(customIcon);
                            selectedPhotoCheck.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showToast(context, "图片异常");
                        }
                    }

                    @Override
                    public void onImagePickFailed(String imageLoadFailed) {
                        Log.d(TAG, "imageLoadFailed = " + imageLoadFailed);
                        ToastUtils.showToast(context,"图片异常");
                    }
                });
                break;

            case R.id.tv_cancel:
                // Cancel restores the defaults: the label comes from PackageManager, not from the
                // stored entry.
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.getAppPackageName(), PackageManager.GET_META_DATA);
                    String appName = applicationInfo.loadLabel(packageManager).toString();
                    // Built only from the package name, for example com.a.b gives
                    // ".../3rd/icon/com.a.b.png".
                    String appIcon = "/storage/emulated/0/.dygameres.apps/game_res/3rd/icon/" + appInfo.getAppPackageName() + ".png";
                    List<SkNativeInfoBean2> appInfos = SkInfoUtils.loadInfoList();
                    for (int i = 0; i < appInfos.size(); i++) {
                        // The same package can appear more than once with different uids, so both
                        // fields must match.
                        if (appInfos.get(i).getUid() == appInfo.getUid()
                                && TextUtils.equals(appInfos.get(i).getAppPackageName(), appInfo.getAppPackageName())) {
                            int uid = appInfo.getUid();
                            // Copies other than uid 0 get a numeric suffix of uid + 1; a label
                            // "Game" with uid 2 becomes "Game3".
                            if (uid != 0) {
                               appName += (uid + 1);
                            }
                            appInfos.get(i).setAppName(appName);
                            appInfo.setAppName(appName);
                            appInfo.setIconPath(appIcon);
                            appInfos.get(i).setIconPath(appIcon);
                            // The whole list is saved after one entry changes; break stops at the
                            // first match.
                            SkInfoUtils.saveInfo(appInfos, false);
                            break;
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                dismiss();
                break;

            case R.id.tv_sure:
                // 修改第三方应用名称和图标
                String appName = customNameEdit.getText().toString().trim();
                // A preset takes precedence; the picked photo's path is used only when no preset
                // check is visible, and it is empty when neither was chosen.
                String iconPath = getSelectedIconUri();
                if (TextUtils.isEmpty(iconPath)) {
                    iconPath = customIconPath;
                }
                List<SkNativeInfoBean2> appInfos = SkInfoUtils.loadInfoList();
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).getUid() == appInfo.getUid()
                            && TextUtils.equals(appInfos.get(i).getAppPackageName(), appInfo.getAppPackageName())) {
                        // Name and icon are updated independently, so an empty field leaves that
                        // value as it was.
                        if (!TextUtils.isEmpty(appName)) {
                            appInfos.get(i).setAppName(appName);
                            // appInfo is updated as well as the list entry, so the caller's object
                            // shows the change without reloading.
                            appInfo.setAppName(appName);
                        }

                        if (!TextUtils.isEmpty(iconPath)) {
                            appInfos.get(i).setIconPath(iconPath);
                            appInfo.setIconPath(iconPath);
                        }
                        SkInfoUtils.saveInfo(appInfos, false);
                        break;
                    }
                }

                // Dismisses even when no entry matched, in which case nothing was saved.
                dismiss();
                break;

            case R.id.iv_close_dialog:
                dismiss();
                break;
        }
    }

    /**
     * 保存图片缓存
     *
     * @param bitmap
     * @return
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        File cacheFile;
        // Resolves to a "cache" folder inside the app's files directory, created on first use.
        String cachePath = context.getFilesDir() + File.separator + "cache";
        File cacheFileDir = new File(cachePath);

        if (!cacheFileDir.exists()) {
            cacheFileDir.mkdirs();
        }

        try {
            // Each save gets a new unique name, so earlier picked images stay on disk.
            cacheFile = new File(cachePath, UniqueNameUtil.newName() + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * 重置选中状态
     */
    private void resetSelection() {
        // Returns the photo slot to its empty state: placeholder image, hidden check, and no
        // bitmap or path.
        customIcon.setImageResource(R.drawable.photo_camera_icon);
        selectedPhotoCheck.setVisibility(View.GONE);
        customBitmap = null;
        customIconPath = "";
    }

    /**
     * 选中的预置背景资源 Uri，未选中时为空
     */
    private String getSelectedIconUri() {
        String uri = "";
        if (clockCheck.getVisibility() == View.VISIBLE) {
            uri += Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.getResources().getResourcePackageName(R.drawable.custom_img_clock)
                    + '/' + context.getResources().getResourceTypeName(R.drawable.custom_img_clock)
                    + '/' + context.getResources().getResourceEntryName(R.drawable.custom_img_clock));
        } else if (weatherCheck.getVisibility() == View.VISIBLE) {
            uri += Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.getResources().getResourcePackageName(R.drawable.custom_img_weather)
                    + '/' + context.getResources().getResourceTypeName(R.drawable.custom_img_weather)
                    + '/' + context.getResources().getResourceEntryName(R.drawable.custom_img_weather));
        } else if (photoCheck.getVisibility() == View.VISIBLE) {
            uri += Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.getResources().getResourcePackageName(R.drawable.custom_img_photo)
                    + '/' + context.getResources().getResourceTypeName(R.drawable.custom_img_photo)
                    + '/' + context.getResources().getResourceEntryName(R.drawable.custom_img_photo));
        }
        return uri;
    }

    /**
     * Hides the picked-photo check too, so exactly one mark is visible after the caller shows its
     * own.
     */
    private void hideChecks() {
        clockCheck.setVisibility(View.GONE);
        weatherCheck.setVisibility(View.GONE);
        photoCheck.setVisibility(View.GONE);
        selectedPhotoCheck.setVisibility(View.GONE);
    }
}
