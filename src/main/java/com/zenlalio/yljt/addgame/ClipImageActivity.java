/*
 * Shows an image file passed in by the caller inside a crop layout, turned upright by its EXIF
 * orientation, and returns the path of the cropped result. A caller launches it through start with
 * a file path. onCreate reads the rotation, decodes the file, rotates the bitmap if needed and
 * gives it to the CropLayout's zoom view; it finishes at once if decoding yields nothing. The ok
 * and cancel buttons share one click handler that tells them apart by their view tag. Ok writes
 * the cropped bitmap to a fixed file and sets RESULT_OK with that path, while cancel or a failed
 * save just finishes with the default result.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪页
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PhotoActivity";
    /**
     * Intent extra key shared by start and onCreate; both must use the same key for the path to
     * arrive.
     */
    private static final String EXTRA_PATH = "path";
    /**
     * 裁剪图片路径
     */
    public static final String CROP_IMAGE_EXTRA = "crop_image";

    private CropLayout clipView;
    /**
     * These values are stored as view tags and compared in onClick, which parses each tag's string
     * form back to an int, so they must stay integers.
     */
    private static final int TAG_OK = 0;
    private static final int TAG_CANCEL = 1;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(ResourceUtil2.getLayoutId("activity_photo", context));
        
        clipView = (CropLayout) findViewById(ResourceUtil2.getIdId
                ("id_clipImageLayout", context));

        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A null path skips the EXIF read and gives 0 degrees; loadBitmap then returns null for
        // it, so the activity finishes.
        int degree = path == null ? 0 : readExifRotation(path);
        Bitmap bitmap = loadBitmap(path);

        if (bitmap != null) {
            if (degree != 0) {
                // For example, EXIF ROTATE_90 gives a degree of 90, and the bitmap is turned 90
                // degrees clockwise so that a sideways-stored photo shows upright.
                Bitmap bm = rotateBitmap(degree, bitmap);
                clipView.getZoomImageView().setImageBitmap(bm);
            } else {
                clipView.getZoomImageView().setImageBitmap(bitmap);
            }
        } else {
            // finish only schedules the close, so the button setup below still runs.
            this.finish();
        }

        int okId = ResourceUtil2.getIdId("okBtn", context);
        int cancleId = ResourceUtil2.getIdId("cancleBtn", context);

        // A zero id is treated as absent, and that button gets neither a listener nor a tag.
        if (okId != 0) {
            RelativeLayout ok = (RelativeLayout) findViewById(okId);
            ok.setOnClickListener(this);
            ok.setTag(TAG_OK);
        }

        if (cancleId != 0) {
            RelativeLayout cancle = (RelativeLayout) findViewById(cancleId);
            cancle.setOnClickListener(this);
            cancle.setTag(TAG_CANCEL);
        }
    }
    
    /**
     * The result arrives in the caller's onActivityResult with this requestCode and, on success,
     * with the saved path under CROP_IMAGE_EXTRA.
     */
    public static void start(Activity activity, String path,
            int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        // The tag was stored as an Integer; toString then parseInt turns it back, so TAG_OK
        // becomes "0" and then 0.
        int tag = Integer.parseInt(v.getTag().toString());
        Log.d(TAG, "tag = " + tag);
        if (tag == TAG_OK) {
            Bitmap bitmap = clipView.getCroppedBitmap();

            // Every confirmed crop overwrites this same file at the root of external storage, and
            // the caller receives this path.
            String path = Environment.getExternalStorageDirectory() + "/clip_temp.jpg";
            if (saveBitmap(bitmap, path)) {
                Intent intent = new Intent();
                intent.putExtra(CROP_IMAGE_EXTRA, path);
                this.setResult(RESULT_OK, intent);
            }
        }

        // Runs for both buttons; without a prior setResult the caller sees the default cancelled
        // result.
        this.finish();
    }

    /**
     * Deletes any old file, creates a new one and writes the bitmap as PNG, where the quality
     * value of 100 has no effect because PNG is lossless. Returns false only when an IOException
     * is thrown; the stream is closed in finally either way.
     */
    private boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return true;
    }

    private Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }

        // inSampleSize 1 decodes the image at full size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = false;
        opts.inPurgeable = true;
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            // The result is null for a null path, for an IOException, or for data that
            // BitmapFactory cannot decode.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(),
                    null, opts);

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees, so ORIENTATION_ROTATE_270 gives 270. Any
     * other value, including flips, a missing tag (which defaults to NORMAL) or an IOException,
     * gives 0.
     */
    private int readExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    private Bitmap rotateBitmap(int degrees, Bitmap originBitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Creates a new bitmap from the whole source through the rotation matrix. For 90 or 270
        // degrees the width and height swap, so a 4000x3000 bitmap becomes 3000x4000.
        Bitmap bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap
                .getWidth(), originBitmap.getHeight(), matrix, false);

        return bitmap;
    }
}
