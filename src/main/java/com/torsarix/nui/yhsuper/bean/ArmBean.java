/*
 * Carries the state for one package: where its APK comes from, its checksum, its size and version
 * as ints, a uid, a second package name, two flags and a local file path. The accessors read and
 * write the fields directly with no checks. Unset ints are 0, booleans are false and strings are
 * null.
 */
package com.torsarix.nui.yhsuper.bean;

public class ArmBean {
    private String pkgName;//包名
    private String downloadUrl;//apk下载链接
    /**
     * As an int, the size tops out at 2147483647.
     */
    private int apkSize;//apk文件大小
    private String apkMd5;//apk文件md5值
    /**
     * An int, while the config beans carry versions as Strings, so values taken from them must be
     * parsed before being stored here.
     */
    private int verCode;//当前版本号
    private int uid;
    private String clickPkg;
    private boolean importWx;//是否导入微信
    private boolean needUpdate;//需要更新
    private String fileDownloadPath;//apk文件下载路径

    public String getClickPkg() {
        return clickPkg;
    }

    public void setClickPkg(String clickPkg) {
        this.clickPkg = clickPkg;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isImportWx() {
        return importWx;
    }

    public void setImportWx(boolean importWx) {
        this.importWx = importWx;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getFileDownloadPath() {
        return fileDownloadPath;
    }

    public void setFileDownloadPath(String fileDownloadPath) {
        this.fileDownloadPath = fileDownloadPath;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getApkSize() {
        return apkSize;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    /**
     * Prints all ten fields and quotes the strings, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "ArmBean{" +
                "pkgName='" + pkgName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", apkSize=" + apkSize +
                ", apkMd5='" + apkMd5 + '\'' +
                ", verCode=" + verCode +
                ", uid=" + uid +
                ", clickPkg='" + clickPkg + '\'' +
                ", importWx=" + importWx +
                ", needUpdate=" + needUpdate +
                ", fileDownloadPath='" + fileDownloadPath + '\'' +
                '}';
    }
}
