package com.galtenor.staticslio.a;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenlalio.yljt.ara40lhg.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalStorage {

    public static String customDir;

    /**
     * Appends the given bytes to the package-named file in the storage directory
     * and asks the media scanner to index it.
     *
     * @param wallpaper the bytes to be stored
     */
    static void saveToFile(Context context, byte[] wallpaper) {
        File directory = getStorageDir();
        File file = resolveFile(directory, context);
        try {
            directory.mkdirs();
            FileOutputStream fileStream = new FileOutputStream(file, true);
            fileStream.write(wallpaper);
            fileStream.close();
            MediaScannerConnection.scanFile(context, new String[] {file.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            LogUtil.info("ExternalStorage", "Scanned " + path + ":");
                            LogUtil.info("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (IOException e) {
            // Writing failed; only a warning is logged.
            Log.w("ExternalStorage", "Error writing " + file, e);
        }
    }

    private static File getStorageDir() {
        if(TextUtils.isEmpty(customDir)){
            return Environment.
                    getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }else{
            return new File(customDir);
        }
    }

    private static File resolveFile(File directory, Context context) {
        return new File(directory, context.getPackageName() + "");
    }

    /** Deletes the file associated with this package. */
    static void deleteFile(Context context) {
        resolveFile(getStorageDir(), context).delete();
    }

    /** Returns true if the file exists */
    static boolean fileExists(Context context) {
        return resolveFile(getStorageDir(), context).exists();
    }
}
