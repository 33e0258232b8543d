/*
 * Copies files and folder trees, and places another package's APK files in this app's own storage.
 * copyStream does the byte copying. copyFile feeds it one file or recurses through a folder.
 * copyApkFileTo writes to a .tmp name and then renames, so an interrupted copy is left under the
 * .tmp name. copyApkToData asks ChannelInfo and Arm64Utils for an installed package's APK and its
 * inner target path, then copies either the single APK or every .apk split beside it; copyApkFiles
 * does the same from any source path. Failures come back as false or null rather than as
 * exceptions.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {
    private final static String TAG = "FileUtil";
    /**
     * Creates any missing parent folders, then reads in 1 KB chunks until read returns 0 or less.
     * On success it closes the caller's input stream as well as the output. A null stream or empty
     * path returns false without touching the disk.
     */
    public static boolean copyStream(InputStream inputStream, String outPath) {
        Log.d(TAG, "copyFile: " + inputStream + ", " + outPath);
        if (inputStream == null || TextUtils.isEmpty(outPath)) {
            return false;
        }
        try {
            File out = new File(outPath);
            File outParentFile = out.getParentFile();
            if (!outParentFile.exists()) {
                outParentFile.mkdirs();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(outPath);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
            inputStream.close();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "copyFile: "+ e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For a file, returns whatever copyStream returns. For a folder, copies each child to
     * outPath/childName recursively, then still returns false, because no stream was opened for
     * the folder itself; a missing input path also returns false.
     */
    public static boolean copyFile(String inputPath, String outPath) {
        Log.d(TAG, "copyFile: = " + inputPath + ", " + outPath);
        try {
            InputStream inputStream = null;
            File inputFile = new File(inputPath);
            File outFile = new File(outPath);
            if (inputFile.isFile()) {
                inputStream = new FileInputStream(new File(inputPath));
            } else if (inputFile.isDirectory()) {
                File[] files = inputFile.listFiles();
                for(File tmpFile : files) {
                    copyFile(tmpFile.getAbsolutePath(), outFile.getAbsolutePath() + File.separator + tmpFile.getName());
                }
            }

            if (inputStream == null) {
                return false;
            }
            Log.d(TAG, "copyFile: inputStream = " + inputStream +", " + outPath);
            return copyStream(inputStream, outPath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "copyFile: exception = " + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty folder, so children must go
     * before their parent. A null from listFiles (unreadable or missing path) just skips the
     * children; delete results are ignored.
     */
    public static void deleteRecursively(File file) {
        Log.d(TAG, "deleteAll: " + file);
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File childFile : files) {
                    deleteRecursively(childFile);
                }
            }
            file.delete();
        }
    }

    /**
     * 拷贝apk到内置目录
     */
    public static String copyTaobaoApkToData(Context outterContext, boolean forceCopy) {
        return copyApkToData(outterContext, "com.taobao.taobao", forceCopy);
    }

    public static String copyApkToData(Context outterContext, String pkg) {
        return copyApkToData(outterContext, pkg, false);
    }

    /**
     * Returns the copied APK's path in the single-APK case, or the folder holding the copied
     * splits in the multi-APK case. It returns null when pkg is empty, when the package is
     * arm64-only, when the target already exists and forceCopy is false, or when a copy fails.
     */
    public static String copyApkToData(Context outterContext, String pkg, boolean forceCopy) {
        Log.d(TAG, "copyApkToData: start forceCopy = " + forceCopy +", pkgName = " + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        String result = null;
        String originApkPath = ChannelInfo.getInstalledApkPath(outterContext, pkg);
        Log.d(TAG, "copyApkToData: " + originApkPath);
        boolean isArm64Only = Arm64Utils.isArm64Only(outterContext, pkg, originApkPath);
        if (!isArm64Only) {
            String tmpInnerFlagPath = Arm64Utils.getInnerApkPath(outterContext, pkg);
            File flagApkFile = new File(tmpInnerFlagPath);
            boolean copyResult = true;
            // forceCopy only matters when an earlier copy exists. If that copy's folder holds
            // other entries too, such as earlier splits, the whole folder is cleared; otherwise
            // only the file itself is removed.
            boolean needDeleteOldApk = forceCopy && flagApkFile.exists();
            if (needDeleteOldApk) {
                if (flagApkFile.getParentFile().listFiles().length > 1) {
                    deleteRecursively(flagApkFile.getParentFile());
                } else {
                    deleteRecursively(flagApkFile);
                }
                Log.d(TAG, "copyApkToData: delete old apk");
            }

            if (!flagApkFile.exists()) {
                boolean multiApk = ChannelInfo.isMultiApk(outterContext, pkg);
                Log.d(TAG, "copyApkToData: multiApk = " + multiApk);
                if (multiApk) {
                    File originApkFile = new File(originApkPath);
                    if (originApkFile.exists()) {
                        File originApkParentFile = originApkFile.getParentFile();
                        File[] subFiles = originApkParentFile.listFiles();
                        File flagApkParent = flagApkFile.getParentFile();
                        if (!flagApkParent.exists()) {
                            flagApkParent.mkdirs();
                        }
                        String innerApkPath = flagApkParent.getAbsolutePath();
                        // Each entry in the installed APK's folder is mapped to the same name
                        // under the inner folder. Only names ending in .apk are copied.
                        for (int i = 0; i < subFiles.length; i++) {
                            String inputFilePath = (innerApkPath.endsWith(File.separator) ? innerApkPath
                                    : innerApkPath + File.separator)
                                    + subFiles[i].getName();
                            if (subFiles[i].getAbsolutePath().endsWith(".apk")) {
                                boolean fileCopied = copyApkFileTo(subFiles[i], inputFilePath);
                                copyResult &= fileCopied;
                                // A single failed split deletes the whole inner folder and stops
                                // the loop, so no partial set remains at the target.
                                if (!fileCopied) {
                                    deleteRecursively(flagApkParent);
                                    Log.e(TAG, "copyApkToData: has exception = "+inputFilePath);
                                    break;
                                }
                            }

                        }
                        if (copyResult) {
                            result = innerApkPath;
                        }
                    }
                } else {
                    // The single APK is copied to a .tmp sibling first and renamed only after the
                    // copy succeeds. A stale .tmp from an earlier run is removed before copying.
                    File flagTmpFile = new File(tmpInnerFlagPath + ".tmp");
                    if (flagTmpFile.exists()) {
                        flagTmpFile.delete();
                    }
                    boolean tmpCopied = copyFile(originApkPath, flagTmpFile.getAbsolutePath());
                    if (tmpCopied && flagTmpFile.exists()) {
                        // The rename outcome is kept only for the log line; result is then set to
                        // the target path whatever the rename returned.
                        result = flagTmpFile.renameTo(flagApkFile) + "";
                        Log.d(TAG, "copyApkToData: result = " + result);
                        result = tmpInnerFlagPath;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(result)) {
            File resultFile = new File(result);
            Log.d(TAG, "copyApkToData: " +"file exits = " + resultFile.exists() + ", " + resultFile.getAbsolutePath());
        }

        Log.d(TAG, "copyApkToData: end " + result);
        return result;
    }

    /**
     * Copies inFile to a .tmp file beside inputFilePath, then renames it to inputFilePath and
     * returns the rename result. If the copy fails it returns false without renaming.
     */
    private static boolean copyApkFileTo(File inFile, String inputFilePath) {
        File tmpFile = new File(inputFilePath + ".tmp");
        LogUtil.debug(TAG, "copyApkToData: " + "tmpFile path = " + tmpFile.getAbsolutePath());
        if (!tmpFile.getParentFile().exists()) {
            tmpFile.getParentFile().mkdirs();
        }
        if (copyFile(inFile.getAbsolutePath(), tmpFile.getAbsolutePath())) {
            if (tmpFile.exists()) {
                File destinationFile = new File(inputFilePath);
                boolean result = tmpFile.renameTo(destinationFile);
                LogUtil.debug(TAG, "handleCopyFile: "+ result
                        + ", " + destinationFile.exists() + ", " + destinationFile.getAbsolutePath());
                return result;

            }
        }
        return false;
    }

    /**
     * 拷贝apk包
     */
    public static boolean copyApkFiles(Context context, String sourcePath, String targetPath, boolean isCover) {
        // Returns false for a null context, an empty path, or a missing source. With isCover, the
        // target and its .tmp sibling are removed first. A file source goes straight to
        // copyApkFileTo with targetPath as the destination. A folder source copies each .apk child
        // into the target folder and skips other children.
        Log.d(TAG, "copyFile: " + context + ", " + sourcePath + ", " + targetPath + ", " + isCover);
        if (context == null || TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            Log.e(TAG, "copyFile: some params is error");
            return false;
        }
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        if (!sourceFile.exists()) {
            Log.d(TAG, "copyFile: sourceDir is not exits");
            return false;
        }
        if (isCover) {
            if (targetFile.exists()) {
                FileUtil.deleteRecursively(targetFile);
            }

            File targetTmpFile = new File(targetPath + ".tmp");
            if (targetTmpFile.exists()) {
                FileUtil.deleteRecursively(targetTmpFile);
            }
        }
        if (sourceFile.isFile()) {
            return copyApkFileTo(sourceFile, targetPath);
        }
        File[] files = sourceFile.listFiles();
        //创建母文件夹
        if (!targetFile.exists()) {
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }

            // The target does not exist yet: a path that names no apk file is the folder itself.
            if (!targetFile.getName().endsWith(".apk")) {
                targetFile.mkdirs();
            } else {
                // For a missing target ending in .apk, the children go into its parent; for
                // example, target /d/base.apk puts child split.apk at /d/split.apk.
                targetFile = targetFile.getParentFile();
            }
        }
        Log.d(TAG, "copyApkFile: targetFilePath = " + targetFile.getAbsolutePath());

        //创建子文件夹，并拷贝apk包
        boolean result = true;
        boolean currentResult = false;
        String inputFilePath = null;
        for (int i = 0; i < files.length; i++) {
            currentResult = false;
            inputFilePath = targetFile.getAbsolutePath();
            if (!inputFilePath.endsWith(File.separator)) {
                inputFilePath += File.separator;
            }
            inputFilePath += files[i].getName();
            if (files[i].getAbsolutePath().endsWith(".apk")) {
                currentResult = copyApkFileTo(files[i], inputFilePath);
                // result starts true and is combined only for .apk entries, so a folder with no
                // .apk in it returns true.
                result &= currentResult;
            }
        }

        return result;
    }

}
