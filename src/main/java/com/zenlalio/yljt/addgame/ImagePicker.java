package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;

/**
 * 从相册选取一张图片：启动透明的PickActivity打开系统图片选择器，选中后解码成Bitmap回调给调用方。
 * 同一时间只保留最后一次pick的回调，release清除它。
 */
public class ImagePicker {
    private static final int REQUEST_PICK = 1;
    /** 解码后图片的最大边长（像素），图标用不到更大的图 */
    private static final int MAX_SIZE = 512;

    private static ImagePicker instance;
    private ImagePickCallback callback;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void pick(Context context, ImagePickCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(context, PickActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void release(Context context) {
        callback = null;
    }

    private void deliver(Bitmap bitmap, String error) {
        ImagePickCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (error == null) {
            cb.onImagePicked(bitmap);
        } else {
            cb.onImagePickFailed(error);
        }
    }

    private static Bitmap decode(Context context, Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public interface ImagePickCallback {
        void onImagePicked(Bitmap bitmap);

        void onImagePickFailed(String message);
    }

    /**
     * 无界面的中转页：打开系统图片选择器并接收结果
     */
    public static class PickActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                getInstance().deliver(null, "no image picker");
                finish();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_PICK) {
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    try {
                        Bitmap bitmap = decode(this, data.getData());
                        if (bitmap != null) {
                            getInstance().deliver(bitmap, null);
                        } else {
                            getInstance().deliver(null, "not an image");
                        }
                    } catch (Exception e) {
                        getInstance().deliver(null, String.valueOf(e.getMessage()));
                    }
                } else {
                    // 用户取消选择：不算失败，只丢掉回调
                    getInstance().release(this);
                }
                finish();
            }
        }
    }
}
