/*
 * Lets the user rename a collected web entry and pick its icon, then saves both through
 * WebCollectInfoDao. The icon is one of three bundled drawables or a photo chosen through
 * ImagePicker. The current choice is held only in which of the four check-mark views is visible;
 * onClick toggles them and getIconUri reads them back on confirm. A picked photo is written as a
 * JPEG under files/cache, with its path kept in iconPath, and the picker is released in onStop.
 */
package com.zenlalio.yljt.addgame;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.torsarix.nui.yhsuper.bean.WebCollectBean;
import com.zenlalio.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CollectDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ChangeCollectInfoDialog";

    private RelativeLayout clockLayout;
    private RelativeLayout weatherLayout;
    private RelativeLayout photoLayout;
    private RelativeLayout selectedPhotoLayout;
    
    private ImageView clockIcon;
    private ImageView clockCheck;
    
    private ImageView weatherIcon;
    private ImageView weatherCheck;
    
    private ImageView photoIcon;
    private ImageView photoCheck;
    
    private ImageView customIcon;
    private ImageView selectedPhotoCheck;

    private EditText nameEdit;

    private final WebCollectBean collectBean;
    private final View contentView;

    private Context context;
    /**
     * These two fields describe the picked photo. resetPhoto clears both whenever a bundled icon
     * is chosen, so a non-empty iconPath means the photo is the current pick.
     */
    private Bitmap selectedBitmap = null;
    private String iconPath = "";

    public CollectDialog(Context context, WebCollectBean collectBean) {
        super(context, R.style.custom_add_icon_dialog);
        this.context = context;
        this.collectBean = collectBean;

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_collect_success, null);
        initViews();
        bindListeners();

        setContentView(contentView);
    }

    private void initViews() {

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

        nameEdit = contentView.findViewById(R.id.et_custom_name);
        // The existing title shows as a hint, and bt_change falls back to it when the field is
        // left blank.
        nameEdit.setHint(collectBean.getTitle());
    }

    private void bindListeners() {
        clockLayout.setOnClickListener(this);
        weatherLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        selectedPhotoLayout.setOnClickListener(this);

        contentView.findViewById(R.id.bt_change).setOnClickListener(this);
        contentView.findViewById(R.id.bt_no_change).setOnClickListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases whatever the picker singleton holds for this context each time the dialog
        // stops.
        ImagePicker.getInstance().release(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dialog :
            case R.id.bt_no_change :
                dismiss();
                break;
            case R.id.bt_change : {
                // The title is trimmed first, so a field holding only spaces also falls back to
                // the original title.
                String title = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    title = collectBean.getTitle();
                }
                // Icon precedence is a marked bundled icon, then the saved photo path, then the
                // entry's existing icon URL. The local iconPath shadows the field, hence
                // this.iconPath below. If saving the photo failed the field is null, which
                // TextUtils.isEmpty counts as empty, so the existing URL is kept.
                String iconPath = getIconUri();
                if (TextUtils.isEmpty(iconPath)) {
                    iconPath = this.iconPath;
                }
                if (TextUtils.isEmpty(iconPath)) {
                    iconPath = collectBean.getIconUrl();
                }
                new WebCollectInfoDao(context).updateWebCollect(collectBean.get_id(),
                        title, iconPath);
                dismiss();
                break;
            }
            case R.id.rl_dialog_clock:
                // Each bundled option first drops any picked photo and clears every mark, so only
                // its own mark stays visible.
                resetPhoto();
                hideCheckMarks();
                clockCheck.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_dialog_weather:
                resetPhoto();
                hideCheckMarks();
                weatherCheck.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_dialog_photo:
                resetPhoto();
                hideCheckMarks();
                photoCheck.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_dialog_photo_selecked:
                // Marks are cleared before the picker opens. An earlier photo gets its mark back
                // at once, so it stays selected if the new pick fails; with no earlier photo,
                // nothing is marked until a pick succeeds. On success the callback replaces the
                // bitmap, saved path and preview.
                hideCheckMarks();
                if (selectedBitmap != null) {
                    selectedPhotoCheck.setVisibility(View.VISIBLE);
                }
                ImagePicker.getInstance().pick(context, new ImagePicker.ImagePickCallback() {
                    @Override
                    public void onImagePicked(Bitmap bitmap) {
                        if (bitmap != null) {
                            selectedBitmap = bitmap;
                            iconPath = saveBitmap(bitmap);
                            Glide.with(context).load(iconPath).into(customIcon);
                            selectedPhotoCheck.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.show(context, "图片异常");
                        }
                    }
                    @Override
                    public void onImagePickFailed(String message) {
                        Log.d(TAG, "imageLoadFailed = " + message);
                        ToastUtils.show(context, "图片异常");
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new uniquely named file under files/cache,
     * creating the folder when needed. It returns the file's absolute path, or null on an
     * IOException.
     */
    private String saveBitmap(Bitmap bitmap) {
        String cacheDir = context.getFilesDir() + File.separator + "cache";
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = null;
        try {
            file = new File(cacheDir, UniqueNameUtil.newName() + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    private void resetPhoto() {
        customIcon.setImageResource(R.drawable.photo_camera_icon);
        selectedPhotoCheck.setVisibility(View.GONE);
        selectedBitmap = null;
        iconPath = "";
    }

    private String getIconUri() {
        String uri = "";
        if (clockCheck.getVisibility() == View.VISIBLE) {

            uri += Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + context.getResources().getResourcePackageName(R.drawable.icon_collect_game001)
                    + '/'
                    + context.getResources().getResourceTypeName(R.drawable.icon_collect_game001)
                    + '/'
                    + context.getResources().getResourceEntryName(R.drawable.icon_collect_game001));

        } else if (weatherCheck.getVisibility() == View.VISIBLE) {

            uri += Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + context.getResources().getResourcePackageName(R.drawable.icon_collect_game002) + '/'
                    + context.getResources().getResourceTypeName(R.drawable.icon_collect_game002) + '/'
                    + context.getResources().getResourceEntryName(R.drawable.icon_collect_game002));

        } else if (photoCheck.getVisibility() == View.VISIBLE) {

            uri += Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + context.getResources().getResourcePackageName(R.drawable.icon_collect_game003) + '/'
                    + context.getResources().getResourceTypeName(R.drawable.icon_collect_game003) + '/'
                    + context.getResources().getResourceEntryName(R.drawable.icon_collect_game003));

        }
        return uri;
    }

    /**
     * This also hides the photo mark; the photo branch of onClick restores it when a photo is
     * already held.
     */
    private void hideCheckMarks() {
        clockCheck.setVisibility(View.GONE);
        weatherCheck.setVisibility(View.GONE);
        photoCheck.setVisibility(View.GONE);
        selectedPhotoCheck.setVisibility(View.GONE);
    }
}
