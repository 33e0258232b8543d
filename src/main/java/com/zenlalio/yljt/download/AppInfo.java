package com.zenlalio.yljt.download;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One row of the app list (a glist entry of app_list.config, or a ginfo cfg file).
 */
public class AppInfo {

    public int cid;
    // -1 marks an entry that is shown even without an offline game entry
    public int appType;
    // toggled by the rename dialog; a renamed app keeps its own name on the shortcut
    public boolean rename;

    private String appPackageName;
    private String appName;
    // not stored with the Gson-saved clones
    private transient Bitmap appIcon;
    private String iconPath;
    private String path;
    private String flag;
    private String gameType;
    private String gameId;
    private long gsid;
    private String adt;
    private String adp;
    private String getime;
    private String promsg;
    private String proic;
    private int uid;
    private int downloadStatus;
    private int downloadProgress;
    private boolean forceUpdate;
    private int playTime;
    private boolean isNew;
    private boolean importFromSdCard;

    protected AppInfo() {
    }

    public AppInfo(Context context, String pkg, String appName, Bitmap icon, String iconPath, String path,
                   String flag, String gameType, String gameId, long gsid) {
        this.appPackageName = pkg;
        this.appName = appName;
        this.appIcon = icon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.gsid = gsid;
    }

    public AppInfo(Context context, String pkg, String appName, Bitmap icon, String iconPath, String path,
                   String flag, String gameType, String gameId, long gsid,
                   String adt, String adp, String getime, String promsg, String proic) {
        this(context, pkg, appName, icon, iconPath, path, flag, gameType, gameId, gsid);
        this.adt = adt;
        this.adp = adp;
        this.getime = getime;
        this.promsg = promsg;
        this.proic = proic;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setIcon(Bitmap icon) {
        this.appIcon = icon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAdt() {
        return adt;
    }

    public void setAdt(String adt) {
        this.adt = adt;
    }

    public String getGetime() {
        return getime;
    }

    public String getPromsg() {
        return promsg;
    }

    public String getProic() {
        return proic;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    /**
     * Shown in the game-center shortcut: flag bit 0x10, the same bit that admits an entry to the
     * list (AppListManager). A missing or non-numeric flag counts as not shown.
     */
    public boolean isShortcut() {
        try {
            return (Integer.parseInt(flag) & 0x10) == 0x10;
        } catch (Exception e) {
            return false;
        }
    }
}
