/*
 * Deletes the cache and code_cache subdirectories beneath a given directory path, skipping either
 * one that does not exist and logging each removal.
 */
package com.zenlalio.yljt.addgame;

import android.util.Log;

import com.zenlalio.yljt.download.FileUtil;

import java.io.File;

public class CacheUtils {


    private static final String TAG ="CachesUtilsForApp";

    /**
     * filesDir is used only as a parent path string. Passing context.getFilesDir() here would also
     * remove the icon images CollectDialog saves under files/cache.
     */
    public static void clearCacheDirs(String filesDir) {
        Log.d(TAG, "removeFileWithDataDir: " + filesDir);

        File cacheDir = new File(filesDir + File.separator + "cache");
        if (cacheDir.exists()) {
            FileUtil.deleteRecursively(cacheDir);
            Log.d(TAG, "removeFileWithDataDir delete file = " + cacheDir.getAbsolutePath());
        }

        File codeCacheDir = new File(filesDir + File.separator + "code_cache");
        if (codeCacheDir.exists()) {
            FileUtil.deleteRecursively(codeCacheDir);
            Log.d(TAG, "removeFileWithDataDir delete file = " + codeCacheDir.getAbsolutePath());
        }

    }
}
