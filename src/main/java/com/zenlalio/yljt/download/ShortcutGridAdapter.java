/*
 * Feeds a grid of game tiles and decides what a tap on each one does. getItemViewType orders the
 * sections as header, shownList apps, static recommendGames, advList entries, gift, footer and
 * extra, and getView inflates a holder per section so a bind method can wire its listeners. Taps
 * go through onAppClick and startApp, which launch in-app via UserUtils (launchApp), start the
 * installed package, hand an APK to the platform installer, or send the download service an intent
 * (startDownload); progress returns through updateDownloadProgress. Deferred work is posted to
 * uiHandler, which dispatches on the numeric value alone. releaseAll nulls the context, so no
 * method that uses the context may run after it.
 */
package com.zenlalio.yljt.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.game.GameDetail;
import com.zenlalio.game.GameInfo;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.PluginResources;
import com.zenlalio.game.UiState;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.game.ViewBackgrounds;
import com.zenlalio.yljt.addgame.ResourceUtil2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Extends ItemListAdapter, overriding its setItems and addItem along with the adapter callbacks
 * getCount, getItem, getItemId, getItemViewType and getView; the list view calls getView for each
 * visible position and passes recycled views back as convertView.
 */
public class ShortcutGridAdapter extends ItemListAdapter {
    /**
     * Appended to the host package name to form the broadcast action that deleteReceiver matches;
     * receiving it leaves delete mode and redraws the grid.
     */
    public static final String DELETE_ACTION_SUFFIX = ".action.dele";
    public static final String TAG = "AppShortcutGridAdapter";
    /**
     * Appended to the host package name to form the action of the intent passed to startService.
     * startDownload uses it to request a download, and cancelDownload uses it with
     * KEY_CANCEL_DOWNLOADING set to cancel one.
     */
    public static final String DOWNLOAD_COMPLETE_ACTION_SUFFIX = ".action.downloadcomp";
    /**
     * Extra names on that service intent. startDownload copies each one from the matching
     * GameDetail field, with two exceptions: KEY_GET_TIME comes from the AppInfo, and KEY_ICON_URL
     * is put only when the icon does not start with http.
     */
    public static final String KEY_URL_PATH = "urlpath";
    public static final String KEY_ICON_URL = "iconurl";
    public static final String KEY_GAME_LIB = "gamelib";
    public static final String KEY_GAME_NAME = "gamename";
    public static final String KEY_GAME_ID = "gameid";
    public static final String KEY_GAME_TYPE = "gametype";
    public static final String KEY_SAVE_PATH = "savePath";
    public static final String KEY_PATCH = "patch";
    public static final String KEY_OLD_MD5 = "omd5";
    public static final String KEY_NEW_MD5 = "nmd5";
    public static final String KEY_DIFF_MD5 = "dmd5";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_AUTO_DOWNLOAD = "autodl";
    public static final String KEY_VERSION = "version";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_FORCE_UPDATE = "forceUpdate";
    public static final String KEY_NOTIFY_TITLE = "notifytitle";
    public static final String KEY_NOTIFY_MSG = "notifymsg";
    public static final String KEY_GET_TIME = "gettime";
    public static final String KEY_CANCEL_DOWNLOADING = "canceldownloading";
    public static final int FLAG_NONE = 0;
    /**
     * Message codes for uiHandler. Several share a value, and the handler switches on the number
     * alone: MSG_LOAD_DONE and MSG_DOWNLOAD_DONE are both 3, MSG_LAUNCH_RECENT and MSG_LAUNCH_LAST
     * are both 5, MSG_HIDE_LOADING and MSG_HIDE_PROGRESS are both 6, and MSG_REFRESH_ITEMS and
     * MSG_REFRESH_LIST are both 1. A message posted under one name therefore runs the case written
     * under the other, so renumbering one constant changes which branch its senders reach.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_REFRESH_ITEMS = 1;
    private static final int MSG_SECONDARY = 2;
    private static final int MSG_LOAD_DONE = 3;
    private static final int MSG_LAUNCH_RECENT = 5;
    private static final int MSG_HIDE_LOADING = 6;
    private static final int MSG_REBIND_VIEWS = 66;
    private static final int MSG_NETWORK_CHECK = 22;
    private static final int MSG_OFFLINE_AD = 20;
    private static final int MSG_LAUNCH_APP = 7;
    private static final int MSG_INSTALL_APK = 8;
    private static final int MSG_REFRESH_LIST = 1;
    private static final int MSG_DOWNLOAD_DONE = 3;
    private static final int MSG_SHOW_PROGRESS = 4;
    private static final int MSG_LAUNCH_LAST = 5;
    private static final int MSG_HIDE_PROGRESS = 6;
    private static final int MSG_NOOP_ZERO = 0;
    private static final int MSG_NOOP_ONE = 1;
    private static final int MSG_NOOP_TWO = 2;
    /**
     * Static, so every adapter instance shares one list. getCount and countOf include it only
     * while showRecommend is true. A tap in delete mode removes entries from it, and releaseAll
     * clears it for all instances.
     */
    public static List<GameInfo> recommendGames;
    /**
     * Static popup slot. The constructor resets it to null, and dismissPopup closes and clears it,
     * returning whether anything was showing.
     */
    public static PopupWindow popupWindow;
    /**
     * Set to true by a tap on an app tile or a recommended tile, before any other handling of that
     * tap.
     */
    public static boolean adClicked;
    /**
     * Tri-state cache kept for the whole process. It stays -1 until the first setItems call checks
     * the plugin assets. It then becomes 1 if the asset folder extract/3rd/config lists at least
     * one entry, and 0 otherwise, including when listing throws. countPending reads the
     * extractInfo components only when the value is 1.
     */
    public static int extractState = -1;
    /**
     * Package most recently handed to the platform installer or sent through the unsupported-path
     * fallback in launchApp; written by startApp and launchApp.
     */
    public static String lastLaunchedPackage;
    /**
     * Static guard for launchGameChecked. It is set on the calling thread before the worker starts
     * and cleared by the worker at the end. A second call made while a worker runs returns
     * immediately and is not queued.
     */
    private static boolean loadingInProgress;

    /**
     * Static wake lock held by a launchGameChecked worker while it runs the package setup. Each
     * worker releases any lock still held before taking its own.
     */
    private static PowerManager.WakeLock wakeLock;

    public String lastLaunchedPath;
    protected Context context;
    /**
     * Tile size source: the first comma-separated number returned by ResourceUtil2.getScreenSize.
     * Every holder root is sized itemSize / 3 square; for example, 1080 gives 360-pixel tiles.
     */
    private int itemSize;
    /**
     * AppInfo entries shown as app tiles, in display order. setItems rebuilds it in place, so
     * callers holding the list from getShownList keep seeing the current contents.
     */
    private List shownList = new ArrayList();
    /**
     * Maps package name (gameLib) to GameInfo for games whose cid is 0 or 1 and whose gameType is
     * not 4. setItems rebuilds it and uses it as the filter for shownList.
     */
    private Map<String, GameInfo> offlineGames = new HashMap();
    private boolean loadingFlag = false;
    private int adCount = 0;
    /**
     * Advertisement entries. When showAdvSection is true and the list is non-empty, its size adds
     * to getCount, and bindAdvItem reads one entry per type-2 tile. MSG_OFFLINE_AD starts every
     * entry whose adt is "0".
     */
    private List<AppInfo> advList;
    public final boolean initFlag;
    /**
     * Each of these switches adds one tile to getCount when true, with two exceptions:
     * showRecommend adds or removes the whole recommendGames section, and showAdvSection does the
     * same for advList.
     */
    public boolean showHeader = false;
    public boolean showRecommend = true;
    public boolean showFooter = false;
    public boolean showExtra = false;
    public boolean showGift = false;
    public boolean showAdvSection = true;
    /**
     * A long press on a recommended tile enters deleteMode. A tap on the gift or an advertisement
     * tile, or the delete broadcast, leaves it. While it is set, app tiles ignore taps, and
     * recommended tiles shake and are deleted on tap.
     */
    public boolean editModeFlag = false;
    public boolean deleteMode = false;
    /**
     * Written only by setEditMode. While true, a tap on the app tile whose position equals
     * shownList.size() does not launch anything.
     */
    public boolean pendingEdit = false;
    /**
     * Counts the adt "1" entries bound since the entry at index 0 was last bound. bindAdvItem
     * resets it to -1 at index 0 and clears advFirstFlag once it is non-negative.
     */
    private int advIndex = -1;
    private boolean advFirstFlag = true;
    public int columnCount = 2;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the adapter. Launch retries, the delayed cleanup after a tile tap and the result
     * of the background setup all reach the UI through it, so the worker thread in
     * launchGameChecked never touches the launcher directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int k;
            switch (msg.what) {
                case MSG_FINISH:
                    // Casting null succeeds in Java, so the null check below is what keeps
                    // finish() from running after releaseAll has cleared the context. A context
                    // that is not an Activity makes the cast throw.
                    Activity activity = (Activity) ShortcutGridAdapter.this.context;
                    if (ShortcutGridAdapter.this.context != null) {
                        activity.finish();
                    }
                    return;
                case MSG_REBIND_VIEWS:
                    ShortcutGridAdapter.this.launcher.cancelAnimation(ShortcutGridAdapter.this.context);
                    return;
                case MSG_NETWORK_CHECK:
                    // Starts the launch intent saved by the last advertisement tap only when both
                    // the intent and its AppInfo were saved and the entry is in status 5 or not
                    // marked forceUpdate. This is the same rule startApp applies to installed
                    // packages.
                    ShortcutGridAdapter.this.launcher.releaseState();
                    if (ShortcutGridAdapter.this.pendingLaunchIntent != null &&
                            ShortcutGridAdapter.this.pendingInfo != null && (ShortcutGridAdapter.this.pendingStatus == 5 ||
                            !ShortcutGridAdapter.this.pendingInfo.getForceUpdate())) {
                        ShortcutGridAdapter.this.context.startActivity(ShortcutGridAdapter.this.pendingLaunchIntent);
                    }
                    return;
                case MSG_OFFLINE_AD:
                    // Walks advList in order and calls startApp for each entry whose adt is the
                    // string "0". Entries with an empty adt are skipped by the isEmpty2 test
                    // before the comparison.
                    Log.e("AppShortcutGridAdapter", "开始离线广告");
                    if (ShortcutGridAdapter.this.advList != null &&
                            ShortcutGridAdapter.this.advList.size() > 0) {
                        k = 0;
                        while (k < ShortcutGridAdapter.this.advList.size()) {
                            if (!StringUtil.isEmpty2((Object) ((AppInfo) ShortcutGridAdapter.this
                                    .advList.get(k)).getAdt()) && "0".equals(((AppInfo)
                                    ShortcutGridAdapter.this.advList.get(k)).getAdt())) {
                                ShortcutGridAdapter.this.startApp((AppInfo) ShortcutGridAdapter.this.advList.get(k));
                            }
                            k++;
                        }
                    }
                    return;
                case MSG_LAUNCH_APP:
                    try {
                        // Before retrying, deletes the sync marker file in the app's private data
                        // directory, named by StringAssembler. Any exception here is swallowed so
                        // the retry still happens.
                        File notifyObj = new File("/data/data/" + ShortcutGridAdapter.this.context
                                .getPackageName() + "/" + StringAssembler.getInstance().getSyncFileName());
                        if (notifyObj.exists()) {
                            notifyObj.delete();
                        }
                    } catch (Exception ee) {
                    }
                    AppInfo targetInfo = (AppInfo) msg.obj;
                    if (targetInfo != null) {
                        // The retry re-reads the reinstall state. While a reinstall is still in
                        // progress, launchApp runs with checking on and may post this same message
                        // again 2.5 s later. Once it has finished, checking is off and launchApp
                        // launches even if the VM is still not ready, which ends the loop.
                        boolean replacing = GameUtilExt.isReinstalling(targetInfo.getPath());
                        ShortcutGridAdapter.this.launchApp(targetInfo, replacing);
                    }
                    return;
                case MSG_INSTALL_APK:
                    try {
                        Object notifyObj = new File("/data/data/" + ShortcutGridAdapter.this.context
                                .getPackageName() + "/" + StringAssembler.getInstance().getSyncFileName());
                        if (((File) notifyObj).exists()) {
                            ((File) notifyObj).delete();
                        }
                    } catch (Exception ee) {
                    }
                    // Posted by launchGameChecked with the package name while the VM is not ready.
                    // The retry passes needCheckState false, so it runs the setup once instead of
                    // waiting again.
                    String gameLib = (String) msg.obj;
                    if (gameLib != null && gameLib.length() > 0) {
                        ShortcutGridAdapter.this.launchGameChecked(gameLib, ShortcutGridAdapter.this.context, false);
                    }
                    return;
                case MSG_REFRESH_LIST:
                    // Value 1 is shared with MSG_REFRESH_ITEMS, so either name lands here and
                    // closes the upload dialog if one was shown.
                    ShortcutGridAdapter.this.hideUploadProgress();
                    return;
                // Also receives MSG_LOAD_DONE (same value 3) from the launchGameChecked worker.
                // arg1 is 0 when the package was found and 1 otherwise; arg2 is 1 when
                // activityVisible was set and GameUtilExt.isMainFg() held.
                case MSG_DOWNLOAD_DONE:
                    ShortcutGridAdapter.this.launcher.stopFrameAnimation();
                    if (msg.arg1 == 0) {
                        ShortcutGridAdapter.this.launcher.setState(1);
                        if (msg.arg2 == 1 && ShortcutGridAdapter.this.context != null) {
                            // On success with arg2 set, broadcasts the package name plus
                            // VersionManager.DLIST_SUFFIX with type STATE_RUNNING and
                            // refreshRecomm so receivers reload the recommended list. A null
                            // context skips the broadcast but not the state change.
                            Intent sendBroadcast = new Intent(ShortcutGridAdapter.this.context.getPackageName() +
                                    VersionManager.DLIST_SUFFIX);
                            sendBroadcast.putExtra("type", VersionManager.STATE_RUNNING);
                            sendBroadcast.putExtra("refreshRecomm", true);
                            ShortcutGridAdapter.this.context.sendBroadcast(sendBroadcast);
                        }
                    } else {
                        ShortcutGridAdapter.this.launcher.setState(-1);
                    }
                    ShortcutGridAdapter.this.launcher.clearOverlay();
                    return;
                // MSG_LAUNCH_RECENT, posted by setEditMode, starts the last shownList entry. The
                // list must be non-empty: otherwise size() - 1 is -1 and get throws.
                case 5:
                    AppInfo appInfo = (AppInfo) ShortcutGridAdapter.this.shownList.get(ShortcutGridAdapter
                            .this.shownList.size() - 1);
                    if (appInfo != null) {
                        ShortcutGridAdapter.this.startApp(appInfo);
                    }
                    return;
                // MSG_HIDE_LOADING, posted 60 s after a tile tap, clears the launcher's cancelled
                // flag and ends the gear animation. It acts as a timeout for the loading gear the
                // tap started.
                case 6:
                    ShortcutGridAdapter.this.launcher.setCancelled(false);
                    ShortcutGridAdapter.this.launcher.finishGear();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Owns the launch and loading animations; built in the constructor with this adapter passed
     * in.
     */
    private AppLaunchAnimator launcher;
    /**
     * lock_app holds lock_app_package, a comma-separated list of packages that open the
     * show_lock_app screen instead of launching. deleRomm holds delepak, the packages removed from
     * the recommended list. offLineClick holds offLineAdNames, the ';'-separated names of ads
     * already tapped.
     */
    private SharedPreferences lockPrefs;
    private SharedPreferences deletePrefs;
    private SharedPreferences offlinePrefs;
    private String packageName;
    /**
     * Null-checked before each use. When set, a tap on an app tile sets its extra value to its
     * limit plus one.
     */
    private AdCounter clickTracker;
    /**
     * Filled by an advertisement tap with the entry, its download status and its launch intent
     * (null when the package has no launcher entry). The MSG_NETWORK_CHECK case reads them later.
     */
    private Intent pendingLaunchIntent;
    private int pendingStatus;
    private AppInfo pendingInfo;
    /**
     * Time of the last redraw triggered by updateDownloadProgress; plain progress updates are
     * throttled against it.
     */
    private long lastRefreshTime;
    private ProgressDialog uploadDialog;
    private Dialog dialogA = null;
    private Dialog dialogB = null;
    /**
     * Set to true only by releaseAll; the setup worker reports it in arg2.
     */
    private boolean activityVisible = false;
    /**
     * The single confirmation dialog. showUpdateDialog builds it when null, and each of its
     * buttons dismisses it and sets the field back to null.
     */
    private Dialog updateDialog = null;

    /**
     * Caches the package name and three preference files, registers deleteReceiver on the given
     * context, and reads the tile size. Below API 11 the preference files open MODE_PRIVATE; from
     * 11 on they open MODE_MULTI_PROCESS so values written by other processes are reloaded.
     * getScreenSize must return a string whose first comma-separated field is an integer, or
     * parseInt throws and construction fails.
     */
    public ShortcutGridAdapter(Context context) {
        this.initFlag = false;
        this.context = context;
        this.launcher = new AppLaunchAnimator(this.context, this);
        this.packageName = this.context.getPackageName();
        this.lockPrefs = this.context.getSharedPreferences("lock_app", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        this.deletePrefs = this.context.getSharedPreferences("deleRomm", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        this.offlinePrefs = this.context.getSharedPreferences("offLineClick", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.context.getPackageName() + DELETE_ACTION_SUFFIX);
        this.context.registerReceiver(deleteReceiver, filter);
        // Resets the static popup shared with earlier instances, so dismissPopup starts with
        // nothing to close.
        popupWindow = null;
        String packagename = ResourceUtil2.getScreenSize(this.context);
        String[] size = packagename.split(",");
        this.itemSize = Integer.parseInt(size[0]);
    }

    /**
     * Size used by the section arithmetic in getItemViewType and getView. A null list counts 0,
     * and recommendGames counts 0 while showRecommend is false, so the recommended section takes
     * no positions. Example: three recommended games with showRecommend false count 0, so
     * advertisement positions start right after the app tiles.
     */
    private int countOf(List<?> list) {
        int count = list == null ? 0 : list.size();
        if (list == recommendGames && !this.showRecommend) {
            return 0;
        }
        return count;
    }

    /**
     * Binds recommended game i: its name and icon, a hint point on every tile, and the delete
     * badge with a shake animation while deleteMode is set. The listeners capture i, not the
     * entry, so after a removal notifyDataSetChanged must rebind before the next tap. Taps whose i
     * is past the end only trigger that rebind.
     */
    private void bindRecommendItem(RecommendHolder holder, final int i, View convertView) {
        int i2 = i;
        // An index past the end is clamped to the last entry for the name and icon shown.
        if (i >= recommendGames.size()) {
            i2 = recommendGames.size() - 1;
        }
        String recommendName = recommendGames.get(i2).gameName;
        Drawable d = recommendGames.get(i2).iconDrawable;
        // Resources are looked up by name in the host package at run time; point_new marks each
        // recommended tile.
        int resId = this.context.getResources().getIdentifier("point_new", "drawable", this.packageName);
        final TextView textView = holder.name;
        final ImageView logoImg = holder.icon;
        final ImageView dialog_no = holder.hintPoint;
        dialog_no.setImageDrawable(this.context.getResources().getDrawable(resId));
        dialog_no.setVisibility(View.VISIBLE);
        holder.front.setVisibility(View.GONE);
        logoImg.setBackgroundDrawable(d);
        if (recommendName != null) {
            holder.name.setText(recommendName);
        } else {
            holder.name.setText("");
        }
        // In delete mode both the icon and the badge start the shake animation. Otherwise the
        // badge is hidden and animations are cleared, because a recycled view may still be shaking
        // from an earlier bind.
        if (deleteMode) {
            ImageView imageView = holder.deleteIcon;
            int id = this.context.getResources().getIdentifier("icon_dele", "drawable", this.packageName);
            imageView.setImageDrawable(this.context.getResources().getDrawable(id));
            imageView.setVisibility(View.VISIBLE);
            id = this.context.getResources().getIdentifier("shake", "anim", this.packageName);
            logoImg.startAnimation(AnimationUtils.loadAnimation(this.context, id));
            imageView.startAnimation(AnimationUtils.loadAnimation(this.context, id));
        } else {
            ImageView imageView = holder.deleteIcon;
            int id = this.context.getResources()
                    .getIdentifier("icon_dele", "drawable", this.packageName);
            imageView.setImageDrawable(this.context.getResources().getDrawable(id));
            imageView.setVisibility(View.GONE);
            imageView.clearAnimation();
            logoImg.clearAnimation();
        }
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Long presses are refused with a toast while UiState.isAnimation is set. They are
                // consumed (return true) either way, so no regular click follows.
                if (UiState.isAnimation) {
                    int id = ShortcutGridAdapter.this.context.getResources().getIdentifier("toast_adv_animation", "string", ShortcutGridAdapter.this.context.getPackageName());
                    ToastHelper.showToastResId(ShortcutGridAdapter.this.context, id, ToastHelper.duration);
                    return true;
                }
                int pos = i;
                if (pos >= ShortcutGridAdapter.recommendGames.size()) {
                    ShortcutGridAdapter.this.notifyDataSetChanged();
                    return true;
                }
                // Enters delete mode, reports the press, and tells a DeleteOnBackListener context
                // that delete mode started. The redraw makes every recommended tile show its
                // badge.
                ShortcutGridAdapter.this.deleteMode = true;
                StatisticsUploader.uploadData(ShortcutGridAdapter.this.context, "460", ShortcutGridAdapter.recommendGames.get(pos).gameLib, "app_press", "1", "2", null);
                if (ShortcutGridAdapter.this.context instanceof DeleteOnBackListener) {
                    ((DeleteOnBackListener) ShortcutGridAdapter.this.context).onStateChanged(true);
                }
                ShortcutGridAdapter.this.notifyDataSetChanged();
                return true;
            }
        });
        String packageName = recommendGames.get(i).gameLib;
        String appName = recommendName;
        String summary = "";
        String path = GameUtilExt.getIntance().getInstalledApkPath(recommendGames.get(i).gameLib);
        // Builds an AppInfo for this recommendation with status 1 and cid 0. Its game id is the
        // decimal hashCode of the name concatenated with the package name.
        AppInfo info = new AppInfo(this.context, packageName, appName, null, summary, path, "0", String.valueOf(5), "" +
                (recommendName + recommendGames.get(i).gameLib).hashCode(), 0L);
        info.setDownloadStatus(1);
        info.cid = 0;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Records the tap time under clickTime in isClickTime before any other check, so
                // it is written even when the tap is later ignored.
                adClicked = true;
                if (ShortcutGridAdapter.this.context != null) {
                    SharedPreferences.Editor editor = ShortcutGridAdapter.this.context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit();
                    long now = System.currentTimeMillis();
                    editor.putLong("clickTime", now);
                    editor.commit();
                }
                int pos = i;
                if (pos >= ShortcutGridAdapter.recommendGames.size()) {
                    ShortcutGridAdapter.this.notifyDataSetChanged();
                    return;
                }
                if (ShortcutGridAdapter.this.deleteMode) {
                    // Deleted packages are appended after a ':' separator, building values such as
                    // pkgA:pkgB. The entry is then removed from the shared list, which shifts
                    // every later index down by one; that is why the redraw follows.
                    String alDeletpkg = ShortcutGridAdapter.this.deletePrefs.getString("delepak", "");
                    String alDeleteString = alDeletpkg == "" ? "" :
                            ShortcutGridAdapter.this.deletePrefs.getString("delepak", "") + ":";
                    SharedPreferences.Editor editor = ShortcutGridAdapter.this.deletePrefs.edit();
                    editor.putString("delepak", alDeleteString + ShortcutGridAdapter.recommendGames.get(pos).gameLib);
                    editor.commit();
                    StatisticsUploader.uploadData(ShortcutGridAdapter.this.context, "460", ShortcutGridAdapter.recommendGames.get(pos).gameLib, "app_press_del", "1", "2", null);
                    ShortcutGridAdapter.recommendGames.remove(pos);
                    ShortcutGridAdapter.this.notifyDataSetChanged();
                } else {
                    StatisticsUploader.uploadData(ShortcutGridAdapter.this.context, "460", ShortcutGridAdapter.recommendGames.get(pos).gameLib, "app_a000", "1", "2", null);
                    // The statistic is reported before this check, so a tap during an animation is
                    // counted but does nothing else.
                    if (UiState.isAnimation) {
                        return;
                    }
                    PackageInfo recommendInfo = null;
                    try {
                        recommendInfo = ShortcutGridAdapter.this.context.getPackageManager()
                                .getPackageInfo(ShortcutGridAdapter.recommendGames.get(pos).gameLib, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // getPackageInfo throws NameNotFoundException for an absent package, leaving
                    // recommendInfo null. Installed games hide the hint and icon, play the launch
                    // animation from the tapped view and go through launchGameNow. Other games
                    // only show the uninstall string as a toast, when that resource exists.
                    boolean downloadStatus = recommendInfo == null ? false : true;
                    if(downloadStatus){
                        dialog_no.setVisibility(View.GONE);
                        logoImg.setVisibility(View.GONE);
                        ShortcutGridAdapter.this.launcher.playAnimation(arg0, pos, textView);
                        ShortcutGridAdapter.this.launchGameNow(ShortcutGridAdapter.recommendGames.get(pos).gameLib, ShortcutGridAdapter.this.context);
                    }else{
                        int unintallId = ShortcutGridAdapter.this
                                .context
                                .getResources()
                                .getIdentifier(
                                        "uninstall",
                                        "string",
                                        ShortcutGridAdapter.this.context
                                                .getPackageName());
                        if (unintallId > 0) {
                            Toast.makeText(ShortcutGridAdapter.this.context,
                                    unintallId, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Package names of shownList in display order. Returns a new list, so changing it does not
     * affect the tiles.
     */
    public ArrayList getAppPackageNames() {
        if (this.shownList == null) {
            return null;
        }
        ArrayList ret = new ArrayList();
        for (AppInfo info : (List<AppInfo>) this.shownList) {
            ret.add(info.getAppPackageName());
        }
        return ret;
    }

    /**
     * Rebuilds offlineGames from VersionManager, then copies entries from list into shownList. An
     * entry is kept when no already-kept entry has the same package and gameType, and it is either
     * in offlineGames or has appType -1. Example: input [A type 1, A type 1, B type 2], with only
     * A in offlineGames and B of appType 0, yields [A]. A null or empty list leaves shownList
     * empty; the input list itself is not changed.
     */
    @Override
    public void setItems(List<AppInfo> list) {
        boolean bNoApp = true;
        if (list == null || list.isEmpty()) {
            bNoApp = true;
        } else {
            bNoApp = false;
        }

        // Both collections are cleared first so entries from the previous call cannot survive a
        // rebuild.
        this.offlineGames.clear();
        this.shownList.clear();

        VersionManager vm = VersionManager.getInstance();
        vm.init(this.context);
        List<GameInfo> offlineGameList = vm.getGameList(false);
        for (GameInfo gameInfo : offlineGameList) {
            Log.d(TAG,
                    "addList()" + gameInfo.gameName + "  CID = " + gameInfo.cid);
            if (gameInfo.cid == 0 || gameInfo.cid == 1) {
                if (gameInfo.gameType == 4) {
                    continue;
                }
                this.offlineGames.put(gameInfo.gameLib, gameInfo);
            }
        }
        if (!bNoApp) {
            for (AppInfo appInfo : list) {
                boolean addFlag = true;
                for (AppInfo shownInfo : (List<AppInfo>) shownList) {
                    if (shownInfo.getAppPackageName().equals(
                            appInfo.getAppPackageName())
                            && shownInfo.getGameType().equals(
                            appInfo.getGameType())) {
                        addFlag = false;
                    }
                }
                if (addFlag) {
                    if (offlineGames.containsKey(appInfo.getAppPackageName())
                            || appInfo.appType == -1) {
                        this.shownList.add(appInfo);
                    }
                }
            }
        }
        // Because extractState is static, the asset check runs once per process, on the first
        // setItems call by any instance.
        if (extractState < 0) {
            extractState = 0;
            try {
                Resources apkRes = PluginResources.getApkResources(context);
                AssetManager am = apkRes.getAssets();
                String[] files = am.list("extract/3rd/config");
                if (files.length > 0) {
                    extractState = 1;
                }
            } catch (Exception e) {

            }
        }

        // No redraw while UiState.isAnimation is set; the new contents appear at the next
        // notifyDataSetChanged from any caller.
        if (!UiState.isAnimation) {
            notifyDataSetChanged();
        }
    }

    private void refreshView() {
        notifyDataSetChanged();
    }

    /**
     * Applies a download event to the first shownList entry whose game id equals gameId. Status 0
     * is a progress report: it moves the entry to status 2 and only ever raises its progress, and
     * it is ignored for an entry already in status 4. Statuses 2, 4 and 6 are stored directly.
     * Other codes change nothing but may still redraw. A null gameId or an empty list is ignored.
     */
    public void updateDownloadProgress(String gameId, int Status, int progress) {
        if (gameId != null && this.shownList != null && !this.shownList.isEmpty()) {
            boolean match = false;
            int i = 0;
            AppInfo appInfo = null;
            for (Iterator iterator = this.shownList.iterator(); iterator.hasNext(); ) {
                appInfo = (AppInfo) iterator.next();
                if (gameId.equals(appInfo.getGameId())) {
                    match = true;
                    i = this.shownList.indexOf(appInfo);
                    break;
                }
            }
            if (match) {
                switch (Status) {
                    case 0:
                        if (appInfo.getDownloadStatus() != 4) {
                            appInfo.setDownloadStatus(2);
                            if (progress > appInfo.getDownloadProgress()) {
                                appInfo.setDownloadProgress(progress);
                            }
                        }
                        break;
                    case 2:
                        appInfo.setDownloadStatus(2);
                        if (appInfo.getDownloadStatus() != 4) {
                            appInfo.setDownloadStatus(2);
                            VersionManager.getInstance();
                        }
                        break;
                    case 4:
                        appInfo.setDownloadStatus(4);
                        VersionManager.getInstance();
                        break;
                    case 6:
                        appInfo.setDownloadStatus(6);
                        VersionManager.getInstance();
                        break;
                    default:
                        break;
                }
                this.shownList.set(i, appInfo);
                long now = System.currentTimeMillis();
                // Status codes 2, 4 and 6, and progress above 90, redraw at once; other progress
                // reports redraw at most once per 1000 ms. Example: reports at 0 ms, 400 ms and
                // 1100 ms with progress under 90 redraw at 0 and 1100 only, assuming the previous
                // redraw was over a second earlier.
                if (Status == 4 || Status == 2 || Status == 6 || now - lastRefreshTime >= 1000 || progress > 90) {
                    lastRefreshTime = now;
                    refreshView();
                }
            }
        }
    }

    /**
     * Returns the live list itself. addItem passes it to UninstallManager this way, and changes
     * made through it show at the next redraw.
     */
    public List getShownList() {
        return this.shownList;
    }

    /**
     * Counts shownList entries whose status is none of 0, 2 and 3 and whose package is not named
     * in the extractInfo components string. That string is read only when extractState is 1. The
     * test uses contains, so a package whose name appears inside a listed name is excluded too.
     * Example: statuses 1, 2 and 5 with no components give 2.
     */
    public int countPending() {
        if (this.shownList == null) {
            return 0;
        }
        int sharedPreference = this.context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getInt("mode", 0);
        String str_components = "";
        if (extractState == 1) {
            str_components = this.context.getSharedPreferences("extractInfo",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS).getString("components", "");
        }
        int ret = 0;
        List<AppInfo> ls = new ArrayList();
        for (Iterator iterator = this.shownList.iterator(); iterator.hasNext(); ) {
            AppInfo si = (AppInfo) iterator.next();
            int status = si.getDownloadStatus();
            if (status == 0 || status == 3 || status == 2 || (si.getAppPackageName() != null &&
                    str_components.length() != 0 && str_components.contains(si.getAppPackageName()))) {
            } else {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Decides how one entry is opened. A package marked in pkgUpdateInfo within 60 s of updateTime
     * only gets the updating_waiting toast. Otherwise the entry is launched when it has a launcher
     * entry together with flag bit 128, has status 1 or 5, or has cid 0; every other entry goes to
     * downloadApk. The launch path first updates the priority preference, then switches on
     * gameType. getFlag and getGameType must hold decimal integers, or parseInt throws.
     */
    public void startApp(AppInfo info) {
        if (info != null) {
            String filter = "pkgUpdateInfo";
            int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            SharedPreferences pref = this.context.getSharedPreferences(filter, mode);
            // Math.abs makes a clock set back within the 60-second window count as recent too.
            if (pref.getBoolean(info.getAppPackageName(), false) && Math.abs(System.currentTimeMillis() - pref.getLong("updateTime", 0)) < 60 * 1000) {
                int id = this.context.getResources().getIdentifier("updating_waiting", "string", this.context.getPackageName());
                if (id != 0) {
                    Toast.makeText(this.context, this.context.getResources().getString(id), Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                boolean apkExisting = false;
                Intent intent = null;
                // The launch intent is looked up only when bit 128 of the flag is set; without
                // that bit, apkExisting stays false even for installed packages.
                if (128 == (Integer.parseInt(info.getFlag()) & 128)) {
                    try {
                        intent = this.context.getPackageManager().getLaunchIntentForPackage(info.getAppPackageName());
                        if (intent != null) {
                            apkExisting = true;
                        }
                    } catch (Exception exp) {
                        apkExisting = false;
                    }
                }
                int state = info.getDownloadStatus();
                if (apkExisting || state == 1 || state == 5 || info.cid == 0) {
                    SharedPreferences prefs = this.context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    String id = info.getGameId();
                    if (id != null && id.length() > 0) {
                        // pref_key_shortcut_game_list_priority holds ';'-separated id:x:y entries.
                        // The entry for this game gets its third field set to 0, and entries that
                        // do not split into exactly three fields are dropped on rewrite. Example:
                        // "7:3:1;9:1:1;bad" for game 7 becomes "7:3:0;9:1:1". When the key is
                        // missing or empty, an empty string is written.
                        String priority = prefs.getString("pref_key_shortcut_game_list_priority", null);
                        String[] items = null;
                        if (priority != null && priority.length() > 0) {
                            items = priority.split(";");
                        }
                        String[] newItems = null;
                        if (items != null) {
                            newItems = new String[items.length];
                            for (int j = 0; j < items.length; j++) {
                                if (items[j].length() > 0) {
                                    String[] item = items[j].split(":");
                                    if (item != null && item.length == 3) {
                                        if (item[0].equals(id)) {
                                            if (item[2].equals("1")) {
                                                // do nothing
                                            }
                                            items[j] = item[0] + ":" + item[1] + ":0";
                                        }
                                        newItems[j] = items[j];
                                    }
                                }
                            }
                        }
                        String newPriority = "";
                        if (newItems != null) {
                            for (int j = 0; j < newItems.length; j++) {
                                if (newItems[j] != null && newItems[j].length() > 0) {
                                    if (newPriority.length() > 0) {
                                        newPriority += ";";
                                    }

                                    newPriority += newItems[j];
                                }
                            }
                        }

                        editor.putString("pref_key_shortcut_game_list_priority", newPriority);
                        editor.commit();
                    }
                    Log.d(TAG, "startApp app path:" + info.getPath() +
                            ", appInfo.gameType = " + info.getGameType() + ", getPlayTime = " + info.getPlayTime());
                    // Each game type has its own branch. Types 1 and 3 cancel the game's
                    // notification and check the installed package, type 2 depends on the copied
                    // jar, and type 5 needs a local file; any other type does nothing.
                    switch (Integer.parseInt(info.getGameType())) {
                        case 1:
                            // A cid 0 entry is launched only when its status is 1 and its file
                            // path exists; otherwise the tap does nothing.
                            if (info.cid == 0) {
                                if (state == 1 && info.getPath() != null && info
                                        .getPath().length() > 0 && new File(info.getPath()).exists()) {
                                    launchGame(info);
                                }
                            } else {
                                NotificationManager notificationManager = (NotificationManager)
                                        this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                                String getime = info.getGetime();
                                if (getime != null && getime.length() > 0) {
                                    Integer.parseInt(getime);
                                }

                                // Cancels the notification whose id is the numeric game id, so a
                                // non-numeric id throws here.
                                notificationManager.cancel(Integer.parseInt(info.getGameId()));

                                // A play time of -1 consults the never-remind setting. With bit 0
                                // set, bit 1 chooses between opening the installed package or the
                                // installer directly, and launching in-app after the blocking-ad
                                // check. With bit 0 clear, the installed package is started when
                                // status and forceUpdate allow it, and launchGame runs when the
                                // package has no launcher entry.
                                if (info.getPlayTime() == -1) {
                                    int neverRemindSettings = getNeverRemindFlags(info.getGameId());
                                    boolean neverNotify = (neverRemindSettings & 1) == 1;
                                    if (neverNotify) {
                                        boolean always = (neverRemindSettings >> 1 & 1) == 1;
                                        if (always) {
                                            try {
                                                Intent always_intent = this.context.getPackageManager().getLaunchIntentForPackage
                                                        (info.getAppPackageName());
                                                if (always_intent != null) {
                                                    this.context.startActivity(always_intent);
                                                    if (this.context instanceof ShortCutActivity) {
                                                        ((ShortCutActivity) this.context).finish();
                                                    }
                                                } else {
                                                    Uri fileUri;
                                                    VersionManager vm = VersionManager.getInstance();
                                                    // With no launcher entry, the jar VersionManager
                                                    // keeps for this package is offered to the installer
                                                    // when it exists. The pending install is recorded
                                                    // under installing_pkg, installing_gid,
                                                    // installing_path and installing_time in playTime.
                                                    String newApkFile = vm.getJarPath(info.getAppPackageName());
                                                    if (new File(newApkFile).exists()) {
                                                        fileUri = Uri.fromFile(new File(newApkFile));
                                                        try {
                                                            // The explicit platform installer activity is tried
                                                            // first. If starting it throws, the same VIEW intent
                                                            // is sent without a component so the system picks a
                                                            // handler.
                                                            Intent installInt = new Intent("android.intent.action.VIEW");
                                                            installInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            installInt.setDataAndType(fileUri, "application/vnd.android.package-archive");
                                                            installInt.setClassName("com.android.packageinstaller", "com.android" +
                                                                    ".packageinstaller.PackageInstallerActivity");
                                                            this.context.startActivity(installInt);
                                                        } catch (Exception e) {
                                                            Intent installInt = new Intent("android.intent.action.VIEW");
                                                            installInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            installInt.setDataAndType(fileUri, "application/vnd.android.package-archive");
                                                            this.context.startActivity(installInt);
                                                        }
                                                        SharedPreferences xmlPrefs = this.context.getSharedPreferences("playTime",
                                                                Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                                                        xmlPrefs.edit().putString("installing_pkg", info.getAppPackageName()).putString
                                                                ("installing_gid", info.getGameId()).putString("installing_path", info.getPath
                                                                ()).commit();
                                                        xmlPrefs.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                                                    }
                                                    // Recorded even when no jar was found, and a
                                                    // ShortCutActivity context is finished in both
                                                    // cases.
                                                    lastLaunchedPackage = info.getAppPackageName();
                                                    if (this.context instanceof ShortCutActivity) {
                                                        ((ShortCutActivity) this.context).finish();
                                                    }
                                                }
                                                // Returns in every outcome of this branch, including
                                                // exceptions, so the code below runs only when bit 1
                                                // is clear.
                                                return;
                                            } catch (Exception e2) {
                                                return;
                                            }
                                        }
                                        // On mobile data, a known game of a type other than 2
                                        // blocks the in-app launch; see hasBlockingAd.
                                        if (hasBlockingAd(info)) {
                                            return;
                                        }
                                        launchGame(info);
                                        return;
                                    }

                                    try {
                                        Intent intent2 = this.context.getPackageManager().getLaunchIntentForPackage(info.getAppPackageName());
                                        if (intent2 == null) {
                                            launchGame(info);
                                        } else if (state == 5 || !info.getForceUpdate()) {
                                            this.context.startActivity(intent2);
                                            if (this.context instanceof ShortCutActivity) {
                                                ((ShortCutActivity) this.context).finish();
                                            }
                                        } else {
                                            // Forced update of an installed package: the stored
                                            // jar goes to the installer, and a ShortCutActivity
                                            // context is finished even when no jar exists.
                                            String apkPath = VersionManager.getInstance().getJarPath(info.getAppPackageName());
                                            File jarPath = new File(apkPath);
                                            if (jarPath.exists()) {
                                                Uri fileUri = Uri.fromFile(new File(apkPath));
                                                try {
                                                    Intent pkg_intent = new Intent("android.intent.action.VIEW");
                                                    pkg_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    pkg_intent
                                                            .setDataAndType(fileUri, "application/vnd.android.package-archive");
                                                    pkg_intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller" +
                                                            ".PackageInstallerActivity");
                                                    this.context.startActivity(pkg_intent);
                                                } catch (Exception e) {
                                                    Intent pkg_intent = new Intent("android.intent.action.VIEW");
                                                    pkg_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    pkg_intent
                                                            .setDataAndType(fileUri, "application/vnd.android.package-archive");
                                                    this.context.startActivity(pkg_intent);
                                                }
                                                SharedPreferences xmlPrefs = this.context.getSharedPreferences("playTime",
                                                        Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                                                xmlPrefs.edit().putString("installing_pkg", info.getAppPackageName()).putString("installing_gid", info
                                                        .getGameId()).putString("installing_path", info.getPath()).commit();
                                                xmlPrefs.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                                            }
                                            lastLaunchedPackage = info.getAppPackageName();
                                            if (this.context instanceof ShortCutActivity) {
                                                ((ShortCutActivity) this.context).finish();
                                            }
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                } else if (apkExisting) {
                                    this.context.startActivity(intent);
                                    if (this.context instanceof ShortCutActivity) {
                                        ((ShortCutActivity) this.context).finish();
                                    }
                                } else if (hasBlockingAd(info)) {
                                    return;
                                } else {
                                    launchGame(info);
                                    return;
                                }
                            }
                            return;
                        case 2:
                            // Type 2 launches in-app only from the copied jar. When the jar is
                            // missing, a background thread copies the installed APK, and the
                            // installed package is started now if it has a launcher entry.
                            VersionManager vm = VersionManager.getInstance();
                            String newApkFile = vm.getJarPath(info.getAppPackageName());
                            if (new File(newApkFile).exists()) {
                                launchGame(info);
                            } else {
                                final String pkgName = info.getAppPackageName();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        GameUtilExt.getIntance().copyInstalledApk(pkgName);
                                    }
                                }.start();
                                try {
                                    Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(info.getAppPackageName());
                                    if (launchIntent != null) {
                                        this.context.startActivity(launchIntent);
                                        if (this.context instanceof ShortCutActivity) {
                                            ((ShortCutActivity) this.context).finish();
                                        }
                                    }
                                } catch (Exception exp) {
                                }
                            }
                            return;
                        case 3:
                            // Type 3 swallows any exception raised after its notification is
                            // cancelled, and it runs the blocking-ad check before every launch or
                            // install path.
                            NotificationManager nxManager = (NotificationManager) this.context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            nxManager.cancel(Integer.parseInt(info
                                    .getGameId()));

                            try {
                                Intent intent1 = this.context
                                        .getPackageManager()
                                        .getLaunchIntentForPackage(
                                                info.getAppPackageName());
                                if (hasBlockingAd(info)) {
                                    return;
                                } else {
                                    if (intent1 == null) {
                                        String apkPath = VersionManager
                                                .getInstance().getJarPath(
                                                        info.getAppPackageName());
                                        File filePath = new File(apkPath);
                                        if (filePath.exists()) {
                                            try {
                                                Uri fileUri = Uri.fromFile(filePath);
                                                Intent pkg_intent = new Intent(
                                                        "android.intent.action.VIEW");
                                                pkg_intent
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                pkg_intent
                                                        .setDataAndType(
                                                                fileUri,
                                                                "application/vnd.android.package-archive");
                                                pkg_intent
                                                        .setClassName(
                                                                "com.android.packageinstaller",
                                                                "com.android.packageinstaller.PackageInstallerActivity");
                                                this.context.startActivity(pkg_intent);
                                            } catch (Exception e) {
                                                Uri fileUri = Uri.fromFile(filePath);
                                                Intent pkg_intent = new Intent(
                                                        "android.intent.action.VIEW");
                                                pkg_intent
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                pkg_intent
                                                        .setDataAndType(
                                                                fileUri,
                                                                "application/vnd.android.package-archive");
                                                this.context.startActivity(pkg_intent);
                                            }
                                            SharedPreferences xmlPrefs = this.context
                                                    .getSharedPreferences(
                                                            "playTime",
                                                            Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS
                                                                    : Context.MODE_PRIVATE);
                                            xmlPrefs.edit()
                                                    .putString("installing_pkg", info.getAppPackageName())
                                                    .putString("installing_gid", info.getGameId())
                                                    .putString("installing_path", info.getPath()).commit();
                                            xmlPrefs.edit().putLong("installing_time", System.currentTimeMillis()).commit();
                                        }
                                        lastLaunchedPackage = info.getAppPackageName();
                                        if (this.context instanceof ShortCutActivity) {
                                            ((ShortCutActivity) this.context).finish();
                                        }
                                    } else if (state == 5
                                            || !info.getForceUpdate()) {
                                        this.context.startActivity(intent1);
                                        Activity activity = (Activity) this.context;
                                    } else {
                                        String apkPath = VersionManager
                                                .getInstance().getJarPath(
                                                        info.getAppPackageName());
                                        File jarPath = new File(apkPath);
                                        if (jarPath.exists()) {
                                            try {
                                                Uri fileUri = Uri.fromFile(jarPath);
                                                Intent pkg_intent = new Intent(
                                                        "android.intent.action.VIEW");
                                                pkg_intent
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                pkg_intent
                                                        .setDataAndType(
                                                                fileUri,
                                                                "application/vnd.android.package-archive");
                                                pkg_intent
                                                        .setClassName(
                                                                "com.android.packageinstaller",
                                                                "com.android.packageinstaller.PackageInstallerActivity");
                                                this.context.startActivity(pkg_intent);
                                            } catch (Exception e) {
                                                Uri fileUri = Uri.fromFile(jarPath);
                                                Intent pkg_intent = new Intent(

                                                        "android.intent.action.VIEW");
                                                pkg_intent
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                pkg_intent
                                                        .setDataAndType(
                                                                fileUri,
                                                                "application/vnd.android.package-archive");
                                                this.context.startActivity(pkg_intent);
                                            }
                                            SharedPreferences xmlPrefs = this.context
                                                    .getSharedPreferences(
                                                            "playTime",
                                                            Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS
                                                                    : Context.MODE_PRIVATE);
                                            xmlPrefs.edit()
                                                    .putString("installing_pkg", info.getAppPackageName())
                                                    .putString("installing_gid", info.getGameId())
                                                    .putString("installing_path", info.getPath()).commit();
                                            xmlPrefs.edit()
                                                    .putLong("installing_time", System.currentTimeMillis()).commit();
                                        }
                                        lastLaunchedPackage = info.getAppPackageName();
                                        if (this.context instanceof ShortCutActivity) {
                                            ((ShortCutActivity) this.context).finish();
                                        }
                                    }
                                }
                                return;
                            } catch (Exception e02) {
                            }
                            return;
                        case 5:
                            // Type 5 needs status 1 and an existing file. getPath must not be null
                            // here, since it is passed straight to File.
                            if (state == 1 && new File(info.getPath()).exists()) {
                                showFullInfo(info, null);
                            }
                            return;
                        default:
                            return;
                    }
                } else {
                    // The entry is not launchable yet: downloadApk starts the download, or shows
                    // the confirmation dialog when flag bit 0x4000 is set.
                    downloadApk(info);
                    return;
                }
            }
        }
    }

    /**
     * Starts a download only for entries with flag bit 8 set, and only while network type 1
     * (ConnectivityManager.TYPE_WIFI) is connected. Other entries and other networks are ignored.
     */
    public void autoDownloadIfWifi(AppInfo info) {
        if (info != null) {
            boolean isAutoDownload = false;
            if (8 == (Integer.parseInt(info.getFlag()) & 8)) {
                isAutoDownload = true;
            }
            if (isAutoDownload) {
                ConnectivityManager connectivity = (ConnectivityManager) this.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity.getNetworkInfo(1).isConnected()) {
                    downloadApk(info);
                }
            }
        }
    }

    /**
     * Launch with the VM-ready and reinstall checks enabled.
     */
    public void launchGame(AppInfo info) {
        launchApp(info, true);
    }

    /**
     * Launches info in-app through UserUtils when its path is supported. With checkNeedUpdate, a
     * VM that is not ready or a reinstall in progress posts MSG_LAUNCH_APP after 2500 ms,
     * replacing any earlier pending retry, so only the latest entry is retried. A package listed
     * in lock_app_package opens the show_lock_app screen instead. For unsupported paths, it shows
     * ad_not_support and falls back to the installed package or the installer.
     */
    public void launchApp(AppInfo info, boolean checkNeedUpdate) {
        StatisticsUploader.uploadData(this.context, "460", info.getAppPackageName(), "app_a000", "1", "1", null);
        UserUtils userutils = UserUtils.getInstance();
        if (userutils.isSupported(info.getPath())) {
            if (checkNeedUpdate) {
                boolean onlyFlags = GameUtilExt.isReinstalling(info.getPath());
                if (!PluginInstaller.getInstance().isVmReady() || onlyFlags) {
                    uiHandler.removeMessages(MSG_LAUNCH_APP);
                    Message msg = uiHandler.obtainMessage(MSG_LAUNCH_APP);
                    msg.obj = info;
                    uiHandler.sendMessageDelayed(msg, 2500);
                } else {
                    boolean locked = false;
                    String lockedApps = this.lockPrefs.getString("lock_app_package", "");
                    if (!TextUtils.isEmpty(lockedApps)) {
                        String[] apps = lockedApps.split(",");
                        String pkgName = info.getAppPackageName();
                        for (String app : apps) {
                            if (app.equals(pkgName)) {
                                // The lock screen receives the path and package name in a Bundle;
                                // setPackage keeps the intent inside the host app where the API
                                // level allows it.
                                Intent intent = new Intent("show_lock_app");
                                if (Build.VERSION.SDK_INT >= 4) {
                                    intent.setPackage(this.context.getPackageName());
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("path", info.getPath());
                                bundle.putString("packageName", info.getAppPackageName());
                                intent.putExtras(bundle);
                                this.context.startActivity(intent);
                                locked = true;
                                break;
                            }
                        }
                    }
                    if (!locked) {
                        userutils.launchApp(this.context, info.getPath(), info.getAppPackageName(), info.getUid());
                    }

                    // For adt "0" entries, a stored <package>_dtime value in playTime is removed,
                    // and the grid is redrawn only when such a value was present.
                    if ("0".equals(info.getAdt())) {
                        SharedPreferences sp = this.context.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        long adshowtime = sp.getLong(info.getAppPackageName() + "_dtime", 0);
                        if (adshowtime != 0) {
                            sp.edit().remove(info.getAppPackageName() + "_dtime").commit();
                            notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Same lock check and launch as above, but without the readiness checks; retries
                // whose reinstall state has cleared come here.
                boolean locked = false;
                String lockedApps = this.lockPrefs.getString("lock_app_package", "");
                if (!TextUtils.isEmpty(lockedApps)) {
                    String[] apps = lockedApps.split(",");
                    String pkgName = info.getAppPackageName();
                    for (String app : apps) {
                        if (app.equals(pkgName)) {
                            Intent intent = new Intent("show_lock_app");
                            if (Build.VERSION.SDK_INT >= 4) {
                                intent.setPackage(this.context.getPackageName());
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("path", info.getPath());
                            bundle.putString("packageName", info.getAppPackageName());
                            intent.putExtras(bundle);
                            this.context.startActivity(intent);
                            locked = true;
                            break;
                        }
                    }
                }
                if (!locked) {
                    userutils.launchApp(this.context, info.getPath(), info.getAppPackageName(), info.getUid());
                }
                if ("0".equals(info.getAdt())) {
                    SharedPreferences sp = this.context.getSharedPreferences("playTime",
                            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    long adshowtime = sp.getLong(info.getAppPackageName() + "_dtime", 0);
                    if (adshowtime != 0) {
                        sp.edit().remove(info.getAppPackageName() + "_dtime").commit();
                        notifyDataSetChanged();
                    }
                }
            }
            // Stored even when the launch was only posted for a retry.
            lastLaunchedPath = info.getPath();

            // For entries with a positive play time, the package is appended to the ';'-separated
            // pkgs list unless some entry already contains it, and its first-launch time is stored
            // once. Example: pkgs "a.b;c.d" and package e.f give "a.b;c.d;e.f"; a package named c
            // would not be added, because "c.d" contains it.
            if (info.getPlayTime() > 0) {
                SharedPreferences xmlPrefs = this.context.getSharedPreferences("playTime", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                String ss = xmlPrefs.getString("pkgs", "");
                boolean isChanged = false;
                if (ss.length() > 0) {
                    String[] pkgs = ss.split(";");
                    if (pkgs != null) {
                        for (int i = 0; i < pkgs.length; i++) {
                            if (pkgs[i].length() > 0 && pkgs[i].contains(info.getAppPackageName())) {
                                isChanged = true;
                                break;
                            }
                        }
                    }
                    if (!isChanged) {
                        ss += ";";
                    }
                }
                if (!isChanged) {
                    ss += info.getAppPackageName();
                    xmlPrefs.edit().putString("pkgs", ss).commit();
                }
                // A stored time other than 0 is kept, so the key holds the first launch, not the
                // latest.
                if (xmlPrefs.getLong(info.getAppPackageName(), 0) == 0) {
                    xmlPrefs.edit().putLong(info.getAppPackageName(), System.currentTimeMillis()).commit();
                }
            }
        } else {
            // The ad_not_support string must exist. getIdentifier returns 0 for a missing name,
            // getString(0) throws, and this happens before the try block.
            int notSupportRid = context.getResources().getIdentifier("ad_not_support", "string", context.getPackageName());
            String notSupport = context.getResources().getString(notSupportRid);
            Toast.makeText(context, notSupport, Toast.LENGTH_SHORT).show();
            try {
                Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(info.getAppPackageName());
                if (intent != null) {
                    this.context.startActivity(intent);
                    Activity activity = (Activity) this.context;
                } else {
                    String path = info.getPath();
                    Uri fileUri = Uri.fromFile(new File(path));
                    try {
                        Intent pkg_intent = new Intent("android.intent.action.VIEW");
                        pkg_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pkg_intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                        pkg_intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                        this.context.startActivity(pkg_intent);
                    } catch (Exception e) {
                        Intent pkg_intent = new Intent("android.intent.action.VIEW");
                        pkg_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pkg_intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                        this.context.startActivity(pkg_intent);
                    }
                    lastLaunchedPackage = info.getAppPackageName();
                    if (this.context instanceof ShortCutActivity) {
                        ((ShortCutActivity) this.context).finish();
                    }
                }
            } catch (Exception exp) {
            }
        }
    }


    /**
     * Asks the download service to cancel, using the same action as a start but marked with
     * KEY_CANCEL_DOWNLOADING, then sets the entry to status 4 locally. The -1 progress is ignored
     * because only status 0 reads progress.
     */
    public void cancelDownload(AppInfo info) {
        Intent intent = new Intent(this.context.getPackageName()
                + DOWNLOAD_COMPLETE_ACTION_SUFFIX);
        intent.setPackage(this.context.getPackageName());
        intent.putExtra(KEY_CANCEL_DOWNLOADING, true);
        intent.putExtra(KEY_GAME_ID, info.getGameId());
        this.context.startService(intent);
        updateDownloadProgress(info.getGameId(), 4, -1);
    }

    /**
     * First request for this entry, so the flag bit 0x4000 confirmation is still checked.
     */
    public void downloadApk(AppInfo info) {
        startDownload(info, false);
    }

    /**
     * Sends the download service the GameDetail matching info's game id, and returns silently when
     * no network is active and connected. On a first request, flag bit 0x4000 shows the
     * confirmation dialog, whose yes button calls back with isDownloadAgain true to skip it; a
     * flag that does not parse counts as 0. An empty app list with no app_list.config first seeds
     * that file from assets. A matching game with no config aborts the request.
     */
    public void startDownload(AppInfo info, boolean isDownloadAgain) {
        VersionManager vManager = VersionManager.getInstance();
        vManager.init(this.context);
        Log.d(TAG, "startD appInfo.getDownloadStatus = " + info.getDownloadStatus() +
                ", getPlayTime = " + info.getPlayTime());

        boolean isActive = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net != null && net.isAvailable() && net.isConnected()) {
            isActive = true;
        } else {
            isActive = false;
        }
        if (!isActive) {
            return;
        }
        if (!isDownloadAgain) {
            int flag = 0;
            try {
                flag = Integer.parseInt(info.getFlag());
            } catch (Exception e) {
                flag = 0;
            }
            if ((flag & 0x4000) == 0x4000) {
                showUpdateDialog(info, 1);
                return;
            }
        }
        List<GameDetail> autoList = vManager.readAppList();
        Log.e(TAG, "autoList" + autoList.size());
        if (autoList != null) {
            if (autoList.size() == 0) {
                // Seeds the private config from the plugin's config/config.xml asset when the list
                // is empty and no app_list.config exists yet. The content is written through
                // sendContent only if something was read.
                String configFile = vManager.getPrivateResDir()
                        + "game_res/3rd/config/app_list.config";
                File file = new File(configFile);
                if (!file.exists()) {
                    autoList = vManager.readAssetConfig();
                    boolean isUpdate = false;
                    Resources apkRes = PluginResources.getApkResources(context);
                    AssetManager am = apkRes.getAssets();
                    InputStream in = null;
                    int length = 0;
                    String content = "";
                    try {
                        in = am.open("config/config.xml");

                        // available() is used as the full asset length. A length of 0 leaves
                        // isUpdate false, so nothing is written.
                        length = in.available();
                        if (length > 0) {
                            byte[] buffer = new byte[length];
                            in.read(buffer);

                            content = EncodingUtils.getString(buffer, "utf-8");
                            isUpdate = true;
                        }
                    } catch (IOException e) {
                        isUpdate = false;
                    }
                    try {
                        if (in != null) {
                            in.close();
                            in = null;
                        }
                    } catch (IOException e) {
                    }
                    if (isUpdate) {
                        vManager.sendContent(configFile, content);
                    }
                }
            }
            GameDetail detail = null;
            for (Iterator iterator = autoList.iterator(); iterator.hasNext(); ) {
                detail = (GameDetail) iterator.next();

                // A detail for this game without a stored config ends the request before anything
                // is sent.
                if (detail.gameId.equals(info.getGameId())
                        && vManager.findConfigByGameId(detail.gameId) == null) {
                    return;
                }

                if (detail.savePath != null && detail.gameId.equals(info.getGameId())) {
                    String configFile = "";
                    // Chooses where the .cfg goes: type 0 puts it next to the save file, and other
                    // types put it in a downloading folder beside jar/. Example: with gameLib lib,
                    // savePath /x/game/a.apk gives /x/game/lib.cfg for type 0, and /x/jar/a.jar
                    // gives /x/downloading/lib.cfg for other types. For types other than 0,
                    // savePath must contain jar/, or substring receives -1 and throws.
                    if (detail.gameType == 0) {
                        configFile = detail.savePath.substring(0, detail.savePath.lastIndexOf(
                                "/")) + "/" + detail.gameLib + ".cfg";
                    } else {
                        String tmp = detail.savePath.substring(0, detail.savePath.indexOf("jar/"));
                        configFile = tmp + "downloading/" + detail.gameLib + ".cfg";
                    }

                    File file = new File(configFile);
                    // An existing .cfg is kept; only a missing one is written from the detail.
                    if (!file.exists()) {
                        vManager.writeGameConfig(configFile, detail);
                    }

                    Intent intent = new Intent(this.context.getPackageName() +
                            DOWNLOAD_COMPLETE_ACTION_SUFFIX);
                    intent.setPackage(this.context.getPackageName());
                    intent.putExtra(KEY_GAME_ID, detail.gameId);
                    intent.putExtra(KEY_VERSION, detail.version);
                    intent.putExtra(KEY_LEVEL, detail.level);
                    intent.putExtra(KEY_FORCE_UPDATE, detail.forceUpdate);
                    intent.putExtra(KEY_GAME_NAME, detail.gameName);

                    intent.putExtra(KEY_GAME_LIB, detail.gameLib);
                    intent.putExtra(KEY_URL_PATH, detail.url);
                    intent.putExtra(KEY_GAME_TYPE, detail.gameType);
                    intent.putExtra(KEY_SAVE_PATH, detail.savePath);
                    intent.putExtra(KEY_PATCH, detail.patch);
                    intent.putExtra(KEY_OLD_MD5, detail.omd5);
                    intent.putExtra(KEY_NEW_MD5, detail.nmd5);
                    intent.putExtra(KEY_DIFF_MD5, detail.dmd5);
                    intent.putExtra(KEY_AUTO_DOWNLOAD, false);
                    // Bit 4 is added to whatever flag the detail has, so every request sent from
                    // here carries it; for example, flag 1 becomes 5.
                    int flag = detail.flag | 4;
                    intent.putExtra(KEY_FLAG, flag);
                    intent.putExtra(KEY_NOTIFY_TITLE, detail.notifyTitle);
                    intent.putExtra(KEY_NOTIFY_MSG, detail.notifyMsg);
                    intent.putExtra(KEY_GET_TIME, info.getGetime());

                    if (detail.icon != null
                            && !detail.icon.toLowerCase().startsWith("http")) {
                        intent.putExtra(KEY_ICON_URL, detail.icon);
                    }
                    Log.d(TAG, "startDownloadApk detail.icon=" + detail.icon);

                    context.startService(intent);
                    // Marks the tile as downloading at progress 0 before the service reports
                    // anything.
                    updateDownloadProgress(detail.gameId, 2, 0);

                    if ("0".equals(info.getAdt())) {
                        int rid = context.getResources().getIdentifier("downloading", "string", context.getPackageName());
                        if (rid != 0) {
                            Toast.makeText(context, rid, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Only the first matching detail with a save path is sent.
                    break;
                }
            }
        }
    }

    /**
     * Reads this game's never-remind digits and returns flags << 1 | count. A null id, a missing
     * key or an absent entry gives 0. Only one character is read for each field, so the stored
     * values must be single digits.
     */
    public int getNeverRemindFlags(String gameId) {
        int ret = 0;
        String neverRemindVal = null;
        if (gameId == null) {
            return 0;
        }
        SharedPreferences prefs = this.context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        neverRemindVal = prefs.getString("pref_key_shortcut_games_never_remind", null);
        if (neverRemindVal != null && neverRemindVal != null) {
            // Entries are "id:count:flags" separated by ';'; the id is matched whole.
            int start_index = (";" + neverRemindVal).indexOf(";" + gameId + ":");
            int preffix_index = gameId.length();
            if (start_index >= 0) {
                // Offsets count from the entry start in the unprefixed string, because the leading
                // ';' added for the search shifts indexOf by one. Example: "12:1:1;7:0:1" with id
                // 7 finds index 7, reads count at 9 ('0') and flags at 11 ('1'), and returns 1 <<
                // 1 | 0 = 2.
                String str_count = neverRemindVal.substring(start_index + preffix_index + 1, start_index + preffix_index + 2);
                String str_flags = neverRemindVal.substring(start_index + preffix_index + 3, start_index + preffix_index + 4);
                ret = Integer.parseInt(str_flags) << 1 | Integer.parseInt(str_count);
            }
        }
        Log.d(TAG, "getNeverRemindSetting neverRemindSettings = " + ret);
        return ret;
    }

    /**
     * Shows a spinner the user cannot cancel; hideUploadProgress, reached through message value 1,
     * closes it. The upload and uploading strings must exist, or getString(0) throws.
     */
    private void showUploadProgress() {
        uploadDialog = new ProgressDialog(context);
        int rid = context.getResources().getIdentifier("upload", "string", context.getPackageName());
        String title = context.getResources().getString(rid);
        uploadDialog.setTitle(title);
        rid = context.getResources().getIdentifier("uploading", "string", context.getPackageName());
        String message = context.getResources().getString(rid);
        uploadDialog.setMessage(message);
        uploadDialog.setCancelable(false);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        uploadDialog.setIndeterminate(false);
        uploadDialog.show();
    }

    private void hideUploadProgress() {
        if (uploadDialog != null) {
            uploadDialog.cancel();
        }
    }

    /**
     * Ends the launcher's gear animation and reports no pending ads.
     */
    public boolean hasPendingAds() {
        this.launcher.finishGear();
        return false;
    }

    public boolean isAdVisible() {
        return false;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Tears the adapter down: clears the static recommendGames for every instance, empties
     * shownList, ends the gear animation and drops the context. Afterwards getView, startApp and
     * every other method that reads the context throw; only the MSG_FINISH case checks for null.
     */
    public void releaseAll() {
        this.activityVisible = true;
        if (recommendGames != null) {
            recommendGames.clear();
        }
        if (this.shownList != null) {
            this.shownList.clear();
        }
        this.launcher.finishGear();
        this.context = null;
    }

    /**
     * Empties shownList and redraws; the recommended, advertisement and fixed tiles keep their
     * counts.
     */
    public void clearItems() {
        if (this.shownList != null) {
            this.shownList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Handles a tap on an app tile, and does nothing further when all of these hold: flag bit
     * 0x800 is set, gameType is "1", the entry has status 1, the prompt preference addShortcut is
     * on (default true), and GameUtilExt.isAddShortCut reports false for the app name. Otherwise a
     * locked package opens show_lock_app and any other goes to startApp. getFlag must parse as an
     * integer.
     */
    public void onAppClick(AppInfo info) {
        Context context = this.context;
        boolean isAddShortCut = context.getSharedPreferences("prompt", 0).getBoolean("addShortcut", true);
        boolean isActive = false;
        int state = info.getDownloadStatus();
        boolean isAdLeftGame = (Integer.parseInt(info.getFlag()) & 0x800) != 0;
        if (!isAdLeftGame) {
            // do nothing
        } else if (info.getGameType().equals(String.valueOf(1))) {
            boolean shortcutExisting = GameUtilExt.isAddShortCut(this.context, info.getAppName());
            if (!shortcutExisting && isAddShortCut && state == 1) {
                isActive = true;
            }
        }
        if (!isActive) {
            boolean locked = false;
            String lockedApps = this.lockPrefs.getString("lock_app_package", "");
            if (!TextUtils.isEmpty(lockedApps)) {
                String[] apps = lockedApps.split(",");
                String pkgName = info.getAppPackageName();
                for (String app : apps) {
                    if (app.equals(pkgName)) {
                        Intent intent = new Intent("show_lock_app");
                        if (Build.VERSION.SDK_INT >= 4) {
                            intent.setPackage(this.context.getPackageName());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("path", info.getPath());
                        bundle.putString("packageName", info.getAppPackageName());
                        intent.putExtras(bundle);
                        this.context.startActivity(intent);
                        locked = true;
                        break;
                    }
                }
            }
            if (!locked) {
                startApp(info);
            }
        }
    }

    /**
     * Returns true only when a network is active and connected, that network is not Wi-Fi, and
     * getAllGames lists a game with this game id whose gameType is not 2. An empty game list, no
     * network or Wi-Fi give false. Example: on mobile data, a type 1 game 7 blocks launching entry
     * 7, while a type 2 game 7 does not.
     */
    private boolean hasBlockingAd(final AppInfo info) {
        VersionManager vManager = VersionManager.getInstance();
        vManager.init(this.context);
        final List<GameInfo> glist = vManager.getAllGames();
        if (glist == null || glist.size() == 0) {
            return false;
        }

        boolean isNetworkActive = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
            isNetworkActive = true;
        } else {
            isNetworkActive = false;
        }
        if (!isNetworkActive) {
            return false;
        }

        // On wifi nothing blocks the launch
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }

        for (final GameInfo g : glist) {
            if (g.gameId.equals(info.getGameId()) && g.gameType != 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums every section that is switched on: shownList, each enabled fixed tile, recommendGames
     * when showRecommend is set, and advList when showAdvSection is set. Example: 4 apps, a
     * header, 3 recommended games, a gift and 2 ads give 11.
     */
    @Override
    public int getCount() {
        int count = this.shownList.size();
        if (this.showHeader) {
            count++;
        }
        if (this.showFooter) {
            count++;
        }
        if (this.showExtra) {
            count++;
        }
        if (recommendGames != null && this.showRecommend) {
            count += recommendGames.size();
        }
        if (this.showGift) {
            count++;
        }
        if (this.showAdvSection && advList != null && advList.size() > 0) {
            count += advList.size();
        }
        return count;
    }

    /**
     * Only app tiles have an item. With a header, position 0 returns null and position p maps to
     * shownList[p - 1]; positions past the app section also return null. Example: with a header
     * and 4 apps, positions 1 to 4 return entries 0 to 3.
     */
    @Override
    public Object getItem(int position) {
        if (!this.showHeader || position != 0) {
            if (position < (this.shownList.size() + (this.showHeader ? 1 : 0))) {
                return this.shownList.get(this.showHeader ? position - 1 : position);
            }
        }
        return null;
    }


    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Assigns a type by position in this order: 6 for the header at position 0, 0 for app tiles, 1
     * for recommended games, 2 for ads (only with showAdvSection), 3 for the gift, 4 for the
     * footer, and 5 for anything after. Example: a header, 4 apps, 3 recommended games, 2 ads and
     * a gift map position 0 to type 6, positions 1-4 to 0, 5-7 to 1, 8-9 to 2, and 10 to 3.
     */
    @Override
    public int getItemViewType(int position) {
        int r = -1;
        int headHintCount = this.showHeader ? 1 : 0;
        if (!this.showHeader || position != 0) {
            if (position < this.shownList.size() + headHintCount) {
                r = 0;
            } else {
                if (position < (countOf(recommendGames) + countOf(this.shownList)) +
                        headHintCount) {
                    r = 1;
                } else {
                    if (this.showAdvSection && position < (countOf(recommendGames) +
                            countOf(this.shownList)) + countOf(this.advList) + headHintCount) {
                        r = 2;
                    } else {
                        if (this.showGift && position < (countOf(recommendGames) +
                                countOf(this.shownList)) + (countOf(this.advList) + 1) + headHintCount) {
                            r = 3;
                        } else {
                            if (this.showFooter && position < (countOf(recommendGames) +
                                    countOf(this.shownList)) + (countOf(this.advList) + (this
                                    .showGift ? 1 : 0) + 1) + headHintCount) {
                                r = 4;
                            } else {
                                r = 5;
                            }
                        }
                    }
                }
            }
        } else {
            r = 6;
        }
        return r;
    }

    /**
     * Returns a view for the position's type. It reuses convertView only when its tag is that
     * type's holder class, and inflates a fresh layout otherwise. Types 0, 1, 2 and 3 are then
     * bound. Type 5 is only inflated, and types 4 and 6 have no branch, so convertView is returned
     * as given. Every returned non-null view gets the dr_leftmenu_item background.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        AdvHolder advHolder;
        // Refreshed from the context on every call, so getView needs a non-null context.
        this.packageName = this.context.getPackageName();

        if (type == 5) {
            AppNameHolder appNameHolder = null;
            // Type 5 tiles reuse the advertisement layout with only the name and icon wired; no
            // bind method runs for them.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AppNameHolder)) {
                int rid = this.context.getResources().getIdentifier(
                        "app_category_shortcut_activity_adv", "layout",
                        this.packageName);
                convertView = LayoutInflater.from(this.context).inflate(rid, null);
                Resources apkRes = convertView.getContext().getResources();
                rid = apkRes.getIdentifier("dr_leftmenu_item", "drawable", convertView.getContext().getPackageName());
                ViewBackgrounds.setBackgroundDrawable(rid, convertView, convertView.getContext());
                appNameHolder = new AppNameHolder();

                rid = this.context.getResources().getIdentifier("root",
                        "id", this.packageName);
                appNameHolder.root = (LinearLayout) convertView.findViewById(rid);
                appNameHolder.root.setLayoutParams(new AbsListView.LayoutParams(this.itemSize / 3, this.itemSize / 3));
                rid = this.context.getResources().getIdentifier(
                        "item_app_name", "id", this.packageName);
                appNameHolder.name = (TextView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("item_app_icon",
                        "id", this.packageName);
                appNameHolder.icon = (ImageView) convertView.findViewById(rid);

                convertView.setTag(appNameHolder);
            }
        } else if (type == 2) {
            // Maps the position to an ad index. The loop leaves pos at position minus the first ad
            // position when the position falls inside the section, and -1 otherwise; the stored
            // move value then rotates the choice. Example: first ad at 8, position 9, move 3 and 2
            // ads give (1 + 3) % 2 = 0.
            int matchedIndex = -1;
            if (this.showAdvSection) {
                Context context = this.context;
                int moveOffset = context.getSharedPreferences("spAdinfosList", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("move", 0);
                int startIndex = countOf(recommendGames) +
                        countOf(this.shownList) + (this.showHeader ? 1 : 0);
                if (this.advList != null && this.advList.size() > 0) {
                    int countItem = -1;
                    int pos;
                    for (pos = 0; pos < countOf(this.advList); pos++) {
                        countItem = countItem < 0 ? startIndex : countItem + 1;
                        if (countItem == position) {
                            break;
                        }
                    }
                    if (pos >= countOf(this.advList)) {
                        pos = -1;
                    }
                    matchedIndex = (pos + moveOffset) % this.advList.size();
                }
            }
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AdvHolder)) {
                int rid = this.context.getResources().getIdentifier(
                        "app_category_shortcut_activity_adv", "layout",
                        this.packageName);
                convertView = LayoutInflater.from(this.context).inflate(rid, null);
                Resources apkRes = convertView.getContext().getResources();
                rid = apkRes.getIdentifier("dr_leftmenu_item", "drawable", convertView.getContext().getPackageName());
                ViewBackgrounds.setBackgroundDrawable(rid, convertView, convertView.getContext());
                advHolder = new AdvHolder();

                rid = this.context.getResources().getIdentifier("root",
                        "id", this.packageName);
                advHolder.root = (LinearLayout) convertView.findViewById(rid);
                // Square tiles a third of itemSize on each side, set on each newly inflated view.
                advHolder.root.setLayoutParams(new AbsListView.LayoutParams(this.itemSize / 3, this.itemSize / 3));

                rid = this.context.getResources().getIdentifier(
                        "item_app_name", "id", this.packageName);
                advHolder.name = (TextView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("item_app_icon",
                        "id", this.packageName);
                advHolder.icon = (ImageView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("hint_point",
                        "id", this.packageName);
                advHolder.hintPoint = (ImageView) convertView.findViewById(rid);
                advHolder.hintPoint.setVisibility(View.GONE);

                convertView.setTag(advHolder);
            }
            bindAdvItem((AdvHolder) convertView.getTag(), matchedIndex, convertView);
        } else if (type == 1) {
            // Same mapping for recommended games: recommendIndex becomes position minus the first
            // recommended position, or stays -1 when the position is outside the section.
            int recommendIndex = -1;
            if (countOf(recommendGames) > 0) {
                int startIndex = countOf(this.shownList) +
                        (this.showHeader ? 1 : 0);
                int pos = -1;
                for (int i = 0; i < recommendGames.size(); i++) {
                    pos = pos < 0 ? startIndex : pos + 1;
                    if (pos == position) {
                        recommendIndex = i;
                        break;
                    }
                }
            }
            if (convertView == null || convertView.getTag() == null ||
                    !(convertView.getTag() instanceof RecommendHolder)) {
                int rid = this.context.getResources().getIdentifier(
                        "app_category_shortcut_activity_recomm", "layout",
                        this.packageName);
                convertView = LayoutInflater.from(this.context).inflate(rid, null);
                RecommendHolder recomHolder = new RecommendHolder();

                rid = this.context.getResources().getIdentifier("root",
                        "id", this.packageName);
                recomHolder.root = (LinearLayout) convertView.findViewById(rid);
                recomHolder.root.setLayoutParams(new AbsListView.LayoutParams(this.itemSize / 3, this.itemSize / 3));

                rid = this.context.getResources().getIdentifier("item_front",
                        "id", this.packageName);
                recomHolder.front = (ImageView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("icon_front",
                        "drawable", this.context.getPackageName());
                if (rid != 0) {
                    recomHolder.front.setImageDrawable(this.context.getResources().getDrawable(rid));
                }
                recomHolder.front.setVisibility(View.GONE);

                rid = this.context.getResources().getIdentifier(
                        "item_app_name", "id", this.packageName);
                recomHolder.name = (TextView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("item_app_icon",
                        "id", this.packageName);
                recomHolder.icon = (ImageView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("hint_point", "id", this.packageName);
                recomHolder.hintPoint = (ImageView) convertView.findViewById(rid);
                recomHolder.hintPoint.setVisibility(View.GONE);

                rid = this.context.getResources().getIdentifier("delete_item",
                        "id", this.packageName);
                recomHolder.deleteIcon = (ImageView) convertView.findViewById(rid);

                convertView.setTag(recomHolder);
            }
            bindRecommendItem((RecommendHolder) convertView.getTag(), recommendIndex, convertView);
        } else if (type == 3) {
            GiftHolder giftHolder = null;
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof GiftHolder)) {
                int rid = this.context.getResources().getIdentifier(
                        "app_category_shortcut_activity_adv", "layout",
                        this.packageName);
                convertView = LayoutInflater.from(this.context).inflate(rid, null);
                Resources apkRes = convertView.getContext().getResources();
                rid = apkRes.getIdentifier("dr_leftmenu_item", "drawable", convertView.getContext().getPackageName());
                ViewBackgrounds.setBackgroundDrawable(rid, convertView, convertView.getContext());
                giftHolder = new GiftHolder();

                rid = this.context.getResources().getIdentifier("root",
                        "id", this.packageName);
                giftHolder.root = (LinearLayout) convertView.findViewById(rid);
                giftHolder.root.setLayoutParams(new AbsListView.LayoutParams(this.itemSize / 3, this.itemSize / 3));

                rid = this.context.getResources().getIdentifier(
                        "item_app_name", "id", this.packageName);
                giftHolder.name = (TextView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("item_app_icon",
                        "id", this.packageName);
                giftHolder.icon = (ImageView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("hint_point", "id", this.packageName);
                giftHolder.hintPoint = (ImageView) convertView.findViewById(rid);
                giftHolder.hintPoint.setVisibility(View.GONE);

                convertView.setTag(giftHolder);
            }
            bindGiftItem((GiftHolder) convertView.getTag(), convertView);
        } else if (type == 0) {
            AppHolder appHolder = null;
            if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof AppHolder)) {
                appHolder = (AppHolder) convertView.getTag();
            }
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AppHolder)) {
                int rid = this.context.getResources().getIdentifier(
                        "app_category_shortcut_activity_recomm", "layout",
                        this.packageName);
                convertView = LayoutInflater.from(this.context).inflate(rid, null);
                Resources apkRes = convertView.getContext().getResources();
                rid = apkRes.getIdentifier("dr_leftmenu_item", "drawable", convertView.getContext().getPackageName());
                ViewBackgrounds.setBackgroundDrawable(rid, convertView, convertView.getContext());
                AppHolder recomHolder = new AppHolder();

                rid = this.context.getResources().getIdentifier("root_relative",
                        "id", this.packageName);
                recomHolder.root = (RelativeLayout) convertView.findViewById(rid);
                // The app layout's RelativeLayout root gets LinearLayout parameters, while the
                // roots of the other types get AbsListView parameters.
                recomHolder.root.setLayoutParams(new LinearLayout.LayoutParams(this.itemSize / 3, this.itemSize / 3));
                rid = this.context.getResources().getIdentifier("item_front",
                        "id", this.packageName);
                recomHolder.front = (ImageView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("icon_front",
                        "drawable", this.context.getPackageName());
                if (rid != 0) {
                    recomHolder.front.setImageDrawable(this.context.getResources().getDrawable(rid));
                }

                rid = this.context.getResources().getIdentifier(
                        "hint_point", "id", this.packageName);
                recomHolder.hintPoint = (ImageView) convertView.findViewById(rid);
                recomHolder.hintPoint.setVisibility(View.GONE);

                rid = this.context.getResources().getIdentifier(
                        "item_app_name", "id", this.packageName);
                recomHolder.name = (TextView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("item_app_icon",
                        "id", this.packageName);
                recomHolder.icon = (ImageView) convertView.findViewById(rid);


                rid = this.context.getResources().getIdentifier("edit_item",
                        "id", this.packageName);
                recomHolder.editIcon = (ImageView) convertView.findViewById(rid);

                rid = this.context.getResources().getIdentifier("delete_item",
                        "id", this.packageName);
                recomHolder.deleteIcon = (ImageView) convertView.findViewById(rid);

                convertView.setTag(recomHolder);
            }
            bindAppItem((AppHolder) convertView.getTag(), position, convertView);
        }

        // Applied again after binding so recycled views carry the background too.
        if (convertView != null) {
            Resources apkRes = convertView.getContext().getResources();
            int rid = apkRes.getIdentifier("dr_leftmenu_item", "drawable", convertView.getContext().getPackageName());
            ViewBackgrounds.setBackgroundDrawable(rid, convertView, convertView.getContext());
        }
        return convertView;
    }

    /**
     * Exact match of name against the ';'-separated offLineAdNames; a missing preference gives
     * false. name must not be null.
     */
    private boolean isOfflineAdName(String name) {
        String adnames = this.offlinePrefs.getString("offLineAdNames", null);
        if (adnames != null) {
            String[] names = adnames.split(";");

            if (names != null) {
                for (String str : names) {
                    if (name.equals(str)) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Instead of adding anything, passes this adapter, shownList and advList to UninstallManager
     * and opens its uninstall dialog for info; the advertisement long press calls it.
     */
    @Override
    public void addItem(AppInfo info) {
        UninstallManager.getInstance().initWithLists(this.context, this, this.getShownList(), this.advList);
        UninstallManager.getInstance().showUninstallDialog(info);
    }

    /**
     * Binds an app tile; getItem must return an entry here, which holds for type 0 positions. The
     * icon is the app bitmap or default_icon, rounded through GameUtilExt. It is tinted gray by
     * the same 60-second pkgUpdateInfo test that makes startApp refuse the launch, so gray tiles
     * are the ones that only show the waiting toast.
     */
    private void bindAppItem(AppHolder holder, final int position, View convertView) {
        final AppInfo appInfo = (AppInfo) getItem(position);
        final String appName = appInfo.getAppName();
        final RelativeLayout itemRoot = holder.root;
        final TextView textNameView = holder.name;
        final boolean showHeader = this.showHeader;
        holder.front.setVisibility(View.VISIBLE);

        final ImageView imageView = holder.icon;
        imageView.setVisibility(View.VISIBLE);

        textNameView.setText(appName);

        BitmapDrawable appDrawable = new BitmapDrawable(appInfo.getAppIcon());
        if (appInfo.getAppIcon() == null) {
            int id = this.context.getResources().getIdentifier(
                    "default_icon", "drawable", this.packageName);
            appDrawable = (BitmapDrawable) this.context.getResources().getDrawable(id);
        }

        Bitmap iconBitmap = GameUtilExt.drawableToRoundBitmap(appDrawable, appInfo.getAppPackageName());
        BitmapDrawable iconDrawable = new BitmapDrawable(iconBitmap);

        String filter = "pkgUpdateInfo";
        SharedPreferences pref = this.context.getSharedPreferences(filter, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        if (pref.getBoolean(appInfo.getAppPackageName(), false)) {
            long updateTime = pref.getLong("updateTime", 0);
            long now = System.currentTimeMillis();
            if (Math.abs(now - updateTime) < 60 * 1000) {
                iconDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        }

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            imageView.setBackground(iconDrawable);
        } else {
            imageView.setBackgroundDrawable(iconDrawable);
        }

        // Tap order: record the time, ignore the tap in delete mode, refuse with a toast during
        // animations, start the gear unless PluginInstaller restricts this package and user, arm a
        // 60-second MSG_HIDE_LOADING timeout, bump clickTracker, then open the app through
        // onAppClick.
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adClicked = true;
                if (ShortcutGridAdapter.this.context != null) {
                    SharedPreferences.Editor editor = ShortcutGridAdapter.this.context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit();
                    long now = System.currentTimeMillis();
                    editor.putLong("clickTime", now);
                    editor.commit();
                }

                int pos = position;
                if (ShortcutGridAdapter.this.deleteMode) {
                    return;
                } else {
                    if (UiState.isAnimation) {
                        int rid = ShortcutGridAdapter.this.context.getResources()
                                .getIdentifier("toast_adv_animation", "string",
                                        ShortcutGridAdapter.this.context.getPackageName());
                        ToastHelper.showToastResId(ShortcutGridAdapter.this.context, rid, ToastHelper.duration);
                        return;
                    }

                    if (!PluginInstaller.getInstance().isRestricted(appInfo.getAppPackageName(), appInfo.getUid())) {
                        ShortcutGridAdapter.this.launcher.showAppGear(appInfo, view, false);
                        uiHandler.removeMessages(MSG_HIDE_LOADING);
                        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 60 * 1000);
                    }

                    if (clickTracker != null) {
                        clickTracker.setExtra(clickTracker.getLimit() + 1);
                    }

                    // With pendingEdit set, the tile at position shownList.size() is skipped. With
                    // a header that is the last app tile, since app positions run from 1 to size;
                    // without a header, no app tile has that position.
                    if (!pendingEdit || pos != shownList.size()) {
                        onAppClick(appInfo);
                    }
                }
            }
        });

        final ImageView editImage = holder.editIcon;
        // The position hint badge follows the global UiState.isEditPosition flag, which is re-read
        // on each bind.
        if (UiState.isEditPosition) {
            int id = context.getResources().getIdentifier("edit_icon_position_hint", "drawable", this.packageName);
            editImage.setImageDrawable(context.getResources().getDrawable(id));
            editImage.setVisibility(View.VISIBLE);
        } else {
            editImage.setVisibility(View.GONE);
        }
        holder.root.setLongClickable(true);
        // A long press opens the shared ShortcutPopupWindow for this position and entry, or shows
        // the animation toast, and is consumed either way.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (!UiState.isAnimation) {
                    ShortcutPopupWindow.getInstance().show(context, arg0, position, appInfo, ShortcutGridAdapter.this);
                } else {
                    int rid = context.getResources().getIdentifier("toast_adv_animation", "string", context.getPackageName());
                    ToastHelper.showToastResId(context, rid, ToastHelper.duration);
                }
                return true;
            }
        });
    }

    /**
     * Binds the gift tile with the icn_gift icon, the try_lucky label and a hint point; its long
     * press is consumed with no action. A tap in delete mode only leaves delete mode. Otherwise
     * the tap hides the hint, reports itself and starts a named activity of the host package in a
     * new task.
     */
    private void bindGiftItem(GiftHolder holder, final View convertView) {
        final ImageView redPoint = holder.hintPoint;
        ImageView imageView = holder.icon;
        int id = this.context.getResources().getIdentifier("icn_gift", "drawable", this.packageName);
        imageView.setBackgroundDrawable(this.context.getResources().getDrawable(id));

        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        id = this.context.getResources().getIdentifier("try_lucky", "string", this.context.getPackageName());
        holder.name.setText(id);

        id = this.context.getResources().getIdentifier("point_new", "drawable", this.packageName);
        holder.hintPoint.setImageDrawable(this.context.getResources().getDrawable(id));
        holder.hintPoint.setVisibility(View.VISIBLE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShortcutGridAdapter.this.deleteMode) {
                    ShortcutGridAdapter.this.deleteMode = false;
                    if (ShortcutGridAdapter.this.context instanceof DeleteOnBackListener) {
                        ((DeleteOnBackListener) ShortcutGridAdapter.this.context).onStateChanged(false);
                    }

                    ShortcutGridAdapter.this.notifyDataSetChanged();
                } else {
                    redPoint.setVisibility(View.GONE);
                    StatisticsUploader.uploadData(context, "460", null, "app_a000", "1", "3", null);
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.torsarix.nui.sdk.Try_luckyActivity");
                    intent.setPackage(context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds the advList entry at position, which getView has already mapped, and hides the hint
     * point for names already in offLineAdNames. A long press on an adt "0" entry opens the
     * uninstall dialog. adt "1" entries get no tap listener from this call, and a tap on an adt
     * "0" entry launches, installs or downloads the advertised app. The promo icon is fetched to
     * external storage if missing.
     */
    private void bindAdvItem(AdvHolder holder, final int position, final View convertView) {
        // Binding the first entry restarts the adt "1" count.
        if (position == 0) {
            this.advIndex = -1;
        }

        Log.d(TAG, "needAdv+..." + position);

        if (this.advList == null || this.advList.size() <= 0) {
            return;
        }

        ImageView imageView = holder.icon;
        int id = this.context.getResources().getIdentifier("point_new", "drawable", this.packageName);
        holder.hintPoint.setImageDrawable(this.context.getResources().getDrawable(id));
        holder.hintPoint.setVisibility(View.VISIBLE);

        boolean offlineFlag = false;
        offlineFlag = isOfflineAdName(this.advList.get(position).getAppName());
        if (offlineFlag) {
            holder.hintPoint.setVisibility(View.GONE);
        } else {
            holder.hintPoint.setVisibility(View.VISIBLE);
        }

        final ImageView redPoint = holder.hintPoint;
        if (position >= 0 && position < this.advList.size()) {
            String proIconPath = this.advList.get(position).getIconPath();
            Bitmap lmyBitmap = this.advList.get(position).getAppIcon();
            // Tries icon sources in this order: the bitmap loaded from the icon path, the entry's
            // own bitmap, then ImageLoader's cache. Failing those, it sets the default icon as the
            // background while ImageLoader fetches an http path into the view. Nothing is set when
            // the icon path is null.
            if (proIconPath != null) {
                Bitmap localBitmap = AppLaunchAnimator.loadBitmap(proIconPath);
                if (localBitmap != null) {
                    imageView.setImageBitmap(localBitmap);
                } else if (lmyBitmap != null) {
                    imageView.setImageBitmap(lmyBitmap);
                } else {
                    Bitmap cachedBmp = ImageLoader.getInstance().getCachedBitmap(proIconPath);
                    if (cachedBmp != null) {
                        imageView.setImageBitmap(cachedBmp);
                    } else {
                        setDefaultIcon(imageView);
                        imageView.setImageDrawable(null);
                        if (proIconPath != null && proIconPath.toLowerCase().startsWith("http")) {
                            ImageLoader.getInstance().display(this.context, proIconPath, imageView, true, false);
                        }
                    }
                }
            }
            holder.name.setText(this.advList.get(position).getAppName());
            // adt "2" entries show the try_lucky label and the icn_gift background instead of
            // their own.
            if ("2".equals(this.advList.get(position).getAdt())) {
                holder.name.setText(this.context.getResources().getString(
                        this.context.getResources().getIdentifier("try_lucky", "string",
                                this.context.getPackageName())));
            }

            String adType = this.advList.get(position).getAdt();
            if (!StringUtil.isEmpty2((Object) adType)) {
                if (adType.equals("2")) {
                    id = this.context.getResources().getIdentifier(
                            "icn_gift", "drawable", this.packageName);
                    if (id > 0) {
                        imageView.setBackgroundDrawable(this.context.getResources().getDrawable(id));
                    }
                }
                // Each adt "1" entry advances advIndex; from the first one on, advFirstFlag is
                // false.
                if (adType.equals("1")) {
                    this.advIndex++;
                    if (this.advIndex > -1) {
                        this.advFirstFlag = false;
                    }
                }
            }
        }

        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                AppInfo advinfo = advList.get(position);
                if (advinfo != null && advinfo.getAdt() != null && advinfo.getAdt().equals("0")) {
                    String getime = advinfo.getGetime();
                    addItem(advList.get(position));
                }
                return true;
            }
        });

        if ("1".equals(this.advList.get(position).getAdt())) {
            return;
        }

        // Tap handling shows the animation toast first, then leaves delete mode if it is set.
        // Otherwise only adt "0" entries act; other ad types do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UiState.isAnimation) {
                    int rid = context.getResources().getIdentifier("toast_adv_animation", "string", context.getPackageName());
                    ToastHelper.showToastResId(context, rid, ToastHelper.duration);
                    return;
                }

                if (deleteMode) {
                    deleteMode = false;
                    if (context instanceof DeleteOnBackListener) {
                        ((DeleteOnBackListener) context).onStateChanged(false);
                    }

                    notifyDataSetChanged();
                } else {
                    String adtype = advList.get(position).getAdt();
                    if (!StringUtil.isEmpty2((Object) adtype) && "0".equals(adtype)) {
                        // Hides the hint and records the name once, so the tile stays without a
                        // hint on later binds.
                        redPoint.setVisibility(View.GONE);
                        if (!isOfflineAdName(advList.get(position).getAppName())) {
                            markOfflineAdName(advList.get(position).getAppName());
                        }

                        boolean iconDownloaded = false;
                        pendingInfo = advList.get(position);
                        String proicon = pendingInfo.getProic();
                        if (proicon != null && proicon.length() > 0) {
                            int indx = 0;
                            // The promo icon file is the last path segment of getProic under the
                            // external storage proic folder: img/b.png and b.png both map to
                            // <storage>/proic/b.png.
                            String dir = Environment.getExternalStorageDirectory().getPath() + "/proic";
                            String iconFile;

                            indx = proicon.lastIndexOf("/");
                            if (indx >= 0) {
                                iconFile = dir + proicon.substring(indx);
                            } else {
                                iconFile = dir + "/" + proicon;
                            }

                            File downloadPath = new File(iconFile);
                            if (downloadPath.exists()) {
                                iconDownloaded = true;
                            } else {
                                downloadIcon(proicon, iconFile);
                            }
                        }

                        // Saves the entry, its status and its launch intent for the
                        // MSG_NETWORK_CHECK case.
                        pendingStatus = pendingInfo.getDownloadStatus();
                        PackageManager pkManagers = context.getPackageManager();
                        pendingLaunchIntent = pkManagers.getLaunchIntentForPackage(advList.get(position).getAppPackageName());

                        ConnectivityManager cm = (ConnectivityManager)
                                context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        // The download decision below uses the mobile network's connection state,
                        // not the active network's.
                        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo netActiveInfo = cm.getActiveNetworkInfo();
                        if (netActiveInfo != null && netActiveInfo.isAvailable()) {
                            netActiveInfo.isConnected();
                        }

                        String localPath = pendingInfo.getPath();
                        // A null or empty flag counts as 0. getPath must not be null, since it
                        // goes straight to File.
                        int flag = pendingInfo.getFlag() != null && pendingInfo.getFlag().length() > 0
                                ? Integer.parseInt(pendingInfo.getFlag()) : 0;
                        boolean localFileExisting = new File(localPath).exists();
                        boolean isAutoDownload = (flag & 4) == 4;
                        // There are three outcomes. An entry with no launcher entry, a status
                        // other than 1 and 5, cid other than 0 and flag bit 4 clear gets the
                        // download confirmation while mobile data is connected. An entry with
                        // status 1, an existing file, play time of at least 0 and gameType "1"
                        // plays the icon animation and launches, delayed 800 ms when the promo
                        // icon was already on disk. Anything else goes to startApp.
                        if (pendingLaunchIntent == null && pendingStatus != 1 && pendingStatus != 5 && pendingInfo.cid != 0
                                && !isAutoDownload && netInfo != null && netInfo.isConnected()) {
                            downloadAppNow(pendingInfo);
                            return;
                        } else if (localFileExisting && pendingStatus == 1 && pendingInfo.getPlayTime() >= 0
                                && String.valueOf(1).equals(pendingInfo.getGameType())) {
                            launcher.showAppWithImage(pendingInfo, context, view);
                            uiHandler.removeMessages(MSG_HIDE_LOADING);
                            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 60 * 1000);
                            if (iconDownloaded) {
                                uiHandler.removeMessages(MSG_LAUNCH_APP);
                                Message msg = uiHandler.obtainMessage(MSG_LAUNCH_APP);
                                msg.obj = pendingInfo;
                                uiHandler.sendMessageDelayed(msg, 800);
                            } else {
                                startApp(pendingInfo);
                            }
                        } else {
                            startApp(pendingInfo);
                            String jarFile = VersionManager.getInstance().getJarPath(pendingInfo.getAppPackageName());
                            if (new File(jarFile).exists()) {
                                int pstatus = pendingStatus;
                            }
                        }
                    }
                }
            }
        });

        // Prefetches the promo icon at bind time when its file is missing, so a later tap finds it
        // on disk.
        if (advList != null && position >= 0 && position < this.advList.size()) {
            String proicon = advList.get(position).getProic();
            if (proicon != null && proicon.length() > 0) {
                int indx = 0;
                String dir = Environment.getExternalStorageDirectory().getPath() + "/proic";
                String iconFile;

                indx = proicon.lastIndexOf("/");
                if (indx >= 0) {
                    iconFile = dir + proicon.substring(indx);
                } else {
                    iconFile = dir + "/" + proicon;
                }

                File downloadPath = new File(iconFile);
                if (!downloadPath.exists()) {
                    downloadIcon(proicon, iconFile);
                }
            }
        }
    }

    /**
     * On Wi-Fi it downloads at once; on mobile data it asks first through the confirmation dialog;
     * with neither connected it shows the network_error_retry toast.
     */
    protected void downloadByNetwork(AppInfo info) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (net.isConnected()) {
            downloadApk(info);
            return;
        }
        net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (net.isConnected()) {
            downloadAppNow(info);
            return;
        }
        int id = this.context.getResources().getIdentifier("network_error_retry", "string", this.context.getPackageName());
        String toastStr = (String) this.context.getResources().getText(id);
        Toast.makeText(this.context, toastStr, Toast.LENGTH_SHORT).show();
    }


    /**
     * Appends name to offLineAdNames with a ';' separator, or stores it alone when the value is
     * missing or empty: A then B give "A;B". It does not check for duplicates; the tap handler
     * calls isOfflineAdName first.
     */
    private void markOfflineAdName(String name) {
        String adnames = this.offlinePrefs.getString("offLineAdNames", null);
        StringBuilder builder;
        if (adnames != null && !"".equals(adnames)) {
            builder = new StringBuilder(adnames);
            builder.append(";" + name);
        } else {
            builder = new StringBuilder();
            builder.append(name);
        }
        this.offlinePrefs.edit().putString("offLineAdNames",
                builder.toString()).commit();

    }

    /**
     * State 0 selects the no-Wi-Fi wording in showUpdateDialog.
     */
    private void downloadAppNow(AppInfo appInfo) {
        showUpdateDialog(appInfo, 0);
    }

    /**
     * Shows the single download confirmation dialog, building it only when updateDialog is null.
     * State 1 shows download_confirm, and any other value shows new_no_wifi_ad_download. No closes
     * the dialog. Yes closes it and calls startDownload with isDownloadAgain true, which skips the
     * 0x4000 check so the dialog does not come back. Both buttons null the field, so the next call
     * rebuilds the dialog with the new info and state.
     */
    private void showUpdateDialog(final AppInfo info, final int state) {
        if (this.updateDialog == null) {
            ViewGroup viewGroup = (ViewGroup) ResourceUtil2.inflateView(this.context, "dialog_update_version");
            View content = viewGroup.findViewById(this.context.getResources().getIdentifier("ll_UpdateVersion", "id", this.context.getPackageName()));
            int drawableId = this.context.getResources().getIdentifier("dr_border_dialog", "drawable", this.context.getPackageName());
            if (drawableId != 0) {
                ViewBackgrounds.setBackgroundDrawable(drawableId, content, this.context.getResources());
            }

            int id = ResourceUtil2.getId(this.context, "tv_UpdateVersion_title");
            if (id != 0) {
                TextView title = (TextView) viewGroup.findViewById(id);
                drawableId = this.context.getResources().getIdentifier("ad_download", "string", this.context.getPackageName());
                if (drawableId != 0) {
                    title.setText(drawableId);
                }
            }

            id = ResourceUtil2.getId(this.context, "tv_about_updateContent");
            if (id != 0) {
                TextView about = (TextView) viewGroup.findViewById(id);
                int drawableContentId = this.context.getResources().getIdentifier(state == 1 ? "download_confirm" : "new_no_wifi_ad_download", "string", this.context.getPackageName());
                if (drawableContentId != 0) {
                    about.setText(drawableContentId);
                }
            }

            id = ResourceUtil2.getId(this.context, "btn_about_noUpdate");
            if (id != 0) {
                TextView noUpdate = (TextView) viewGroup.findViewById(id);
                drawableId = this.context.getResources().getIdentifier("exit_dialog_no", "string", this.context.getPackageName());
                if (drawableId != 0) {
                    noUpdate.setText(drawableId);
                }

                noUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Dismissing through no downloads nothing.
                        if (ShortcutGridAdapter.this.updateDialog != null && ShortcutGridAdapter.this.updateDialog.isShowing()) {
                            ShortcutGridAdapter.this.updateDialog.dismiss();
                            ShortcutGridAdapter.this.updateDialog = null;
                        }
                    }
                });
            }

            id = ResourceUtil2.getId(this.context, "btn_about_yesUpdate");
            if (id != 0) {
                TextView yesUpdate = (TextView) viewGroup.findViewById(id);
                drawableId = this.context.getResources().getIdentifier("exit_dialog_yes", "string", this.context.getPackageName());
                if (drawableId != 0) {
                    yesUpdate.setText(drawableId);
                }

                yesUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;

                            startDownload(info, true);
                        }
                    }
                });
            }

            // Gives the dialog a transparent background and a window as large as the default
            // display, so its content is centred over the whole screen.
            drawableId = this.context.getResources().getIdentifier("transparent", "color", this.context.getPackageName());
            viewGroup.setBackgroundColor(this.context.getResources().getColor(drawableId));
            int style = this.context.getResources().getIdentifier("pay_custom_dialog_theme", "style", this.context.getPackageName());
            this.updateDialog = new Dialog(this.context, style);
            this.updateDialog.setContentView(viewGroup);
            Window dialogWindow = this.updateDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager wndManager = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wndManager.getDefaultDisplay().getWidth();
            int height = wndManager.getDefaultDisplay().getHeight();
            lp.width = (width);
            lp.height = (height);
            dialogWindow.setAttributes(lp);
        }
        if (!this.updateDialog.isShowing()) {
            this.updateDialog.show();
        }
    }

    /**
     * Logs the package and launches it in-app; the view argument is ignored.
     */
    private void showFullInfo(AppInfo info, View detail) {
        Log.v("AppShortcutGridAdapter", "fullAppInfo:" + info.getAppPackageName());
        launchGame(info);
    }

    /**
     * Sets default_icon as the view's background, scaled to the w_app dimension on both sides and
     * rounded with round_radius. When the final bitmap is null, the unscaled drawable is used.
     */
    private void setDefaultIcon(ImageView imageView) {
        int id = this.context.getResources().getIdentifier("default_icon", "drawable", this.context.getPackageName());
        Drawable defaultDrawable = null;
        if (id > 0) {
            defaultDrawable = this.context.getResources().getDrawable(id);
        }
        if (imageView != null) {
            Bitmap bm = GameUtilExt.drawableToBitmap(defaultDrawable);
            int wi = ResourceUtil2.getDimen(this.context, "w_app");
            bm = ResourceUtil2.scaleBitmap(this.context, bm, (float) wi, (float) wi);
            int ra = ResourceUtil2.getDimen(this.context, "round_radius");
            bm = ResourceUtil2.roundCorners(bm, ra, ra);
            if (bm != null) {
                defaultDrawable = new BitmapDrawable(this.context.getResources(), bm);
            }
            ViewBackgrounds.setBackground(imageView, defaultDrawable);
        }
    }

    /**
     * Downloads url to fileName on a new thread. It writes into fileName.dload and renames that
     * file when complete, so the final name appears only with a whole file. A leftover .dload is
     * resumed with a Range request from its length, and a 206 reply appends at that offset.
     * Otherwise a plain request decides: an equal length means the file is complete and it is
     * renamed, a longer partial is deleted and restarted, and a shorter one is left as it is.
     * Errors close the streams and keep the partial.
     */
    public void downloadIcon(final String url, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] fileData = new byte[1024];
                int count;
                RandomAccessFile out = null;
                BufferedInputStream in = null;

                String downdir = Environment.getExternalStorageDirectory().getPath() + "/proic";

                String tmpFileName = fileName;
                tmpFileName += ".dload";

                try {
                    new File(downdir).mkdirs();
                    File file = new File(tmpFileName);
                    URL Url = new URL(url);
                    int startPos = 0;
                    HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    // Identity encoding keeps the reported length equal to the bytes written,
                    // which the resume comparisons depend on.
                    conn.setRequestProperty("Accept-Encoding", "identity");

                    if (file.exists()) {
                        startPos = (int) file.length();
                        conn.setRequestProperty("Range", "bytes=" + startPos + "-");
                        if (conn.getResponseCode() != 206) {
                            conn.disconnect();
                            conn = (HttpURLConnection) Url.openConnection();
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            // Example: a 500-byte partial whose server ignores Range and reports
                            // 500 bytes is renamed as complete; if the server reports 400, the
                            // download restarts from 0; if it reports 2000, the method returns
                            // without change.
                            if (startPos == conn.getContentLength()) {
                                String fileName2 = tmpFileName.substring(0, tmpFileName.lastIndexOf(".dload"));
                                new File(fileName2).delete();
                                new File(tmpFileName).renameTo(new File(fileName2));
                                conn.disconnect();
                                return;
                            } else if (startPos > conn.getContentLength()) {
                                file.delete();
                                startPos = 0;
                            } else {
                                conn.disconnect();
                                return;
                            }
                        }
                    }

                    // For a 206 reply the content length covers only the remaining bytes, so
                    // adding startPos gives the full size: 500 bytes on disk plus 1500 remaining
                    // is 2000.
                    int length = conn.getContentLength() + startPos;
                    in = new BufferedInputStream(conn.getInputStream());
                    // "rw" mode creates the file when it is missing, and seek places new bytes
                    // after the existing part.
                    out = new RandomAccessFile(file, "rw");
                    out.seek(startPos);

                    float progress;
                    int percent;
                    int lastPercent = 0;
                    while ((count = in.read(fileData)) != -1) {
                        startPos += count;
                        out.write(fileData, 0, count);
                        progress = startPos / (float) length * 100;
                        percent = (int) progress;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                        }
                    }

                    conn.disconnect();
                    in.close();
                    out.close();
                    // Any old file at the final name is deleted first so renameTo can take its
                    // place.
                    String fileName2 = tmpFileName.substring(0, tmpFileName.lastIndexOf(".dload"));
                    new File(fileName2).delete();
                    new File(tmpFileName).renameTo(new File(fileName2));
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception exp) {
                    }
                }
            }
        }).start();
    }

    /**
     * Closes the shared static popup if it is showing and clears the slot; returns true only when
     * something was closed.
     */
    public boolean dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }


    /**
     * Leaving edit mode (edit false) while pendingEdit is set has two outcomes. If the launcher is
     * still animating, MSG_LAUNCH_RECENT is posted to start the last shownList entry, replacing
     * any pending one. Otherwise the cancelled flag is cleared and the gear ended. Entering edit
     * mode, or passing false while pendingEdit is clear, only stores the flag.
     */
    public void setEditMode(boolean edit) {
        if (this.pendingEdit && this.launcher.isAnimating() && !edit) {
            this.uiHandler.removeMessages(MSG_LAUNCH_RECENT);
            this.uiHandler.sendEmptyMessage(MSG_LAUNCH_RECENT);
        } else if (this.pendingEdit && !edit) {
            this.launcher.setCancelled(false);
            this.launcher.finishGear();
        }
        this.pendingEdit = edit;
    }

    /**
     * Runs the setup with the VM readiness check enabled; a recommended tile tap comes here.
     */
    private void launchGameNow(String packageName, Context context) {
        launchGameChecked(packageName, context, true);
    }

    /**
     * Runs the GameUtilExt and UserUtils setup calls for a package on a worker thread and reports
     * back through uiHandler. While the VM is not ready and checking is on, it posts
     * MSG_INSTALL_APK after 2500 ms, replacing any earlier one, and the retry runs without the
     * check. The static loadingInProgress flag drops calls made while a worker runs. The worker
     * holds a screen-bright wake lock during the calls and posts its result as message value 3.
     */
    private void launchGameChecked(final String packageName, final Context context, boolean needCheckState) {
        if (needCheckState && !PluginInstaller.getInstance().isVmReady()) {
            this.uiHandler.removeMessages(MSG_INSTALL_APK);
            Message msg = this.uiHandler.obtainMessage(MSG_INSTALL_APK);
            msg.obj = packageName;
            this.uiHandler.sendMessageDelayed(msg, 2500);
            return;
        }

        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        final VersionManager vManager = VersionManager.getInstance();
        vManager.init(context);
        final long start = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                boolean notFound = true;
                try {
                    PowerManager mgr = (PowerManager) context
                            .getSystemService(Context.POWER_SERVICE);
                    // Releases any lock left by an earlier worker before creating a new one, since
                    // the field is static.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    wakeLock = mgr.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | PowerManager.ON_AFTER_RELEASE,
                            "AppShortcutGridAdapter");
                    wakeLock.acquire();
                    GameInfo info = vManager.getInstalledAppInfo(packageName);

                    boolean isInstalled = info != null;
                    notFound = !isInstalled;

                    // For an installed package, it calls checkAndImportLoginSdk, then addGame when
                    // appInfoMeta returns true, then UserUtils.importApk with the save path for
                    // packages that isSpecialPackage accepts.
                    if (isInstalled) {
                        GameUtilExt.getIntance().checkAndImportLoginSdk(context, packageName);
                        if (GameUtilExt.getIntance().appInfoMeta(packageName, context)) {
                            GameUtilExt.getIntance().addGame(context);
                        }

                        if (VersionManager.isSpecialPackage(packageName)) {
                            UserUtils.getInstance().importApk(context, info.savePath, packageName);
                        }
                    }

                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }

                    // arg1 is 1 when VersionManager had no installed info for the package; the
                    // case for value 3 sets the launcher state from it.
                    vManager.notifyAppStatus(packageName, VersionManager.pendingCount);
                    uiHandler.removeMessages(MSG_LOAD_DONE);
                    Message msg = uiHandler.obtainMessage(MSG_LOAD_DONE);
                    msg.arg1 = notFound ? 1 : 0;
                    msg.arg2 = activityVisible && GameUtilExt.isMainFg() ? 1 : 0;
                    // Fast work waits out a fixed delay: under 1000 ms elapsed, the result is
                    // posted 1000 ms later; over 1000 ms, it is posted at once. Example: 300 ms of
                    // work shows the result about 1.3 s after the start, while 1500 ms of work
                    // shows it right away.
                    long delta = System.currentTimeMillis() - start;
                    uiHandler.sendMessageDelayed(msg,
                            delta > 1000 ? 0 : 1000);
                } catch (Exception ee) {
                    // The failure path releases the lock and posts the same result message, so the
                    // case for value 3 stops the frame animation either way.
                    ee.printStackTrace();

                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }

                    uiHandler.removeMessages(MSG_LOAD_DONE);
                    Message msg = uiHandler.obtainMessage(MSG_LOAD_DONE);
                    msg.arg1 = notFound ? 1 : 0;
                    msg.arg2 = activityVisible && GameUtilExt.isMainFg() ? 1 : 0;
                    long delta = System.currentTimeMillis() - start;
                    uiHandler.sendMessageDelayed(msg,
                            delta > 1000 ? 0 : 1000);
                }
                // Cleared after both paths so the next call can start a worker.
                loadingInProgress = false;
            }
        }.start();
    }

    /**
     * Listens for the host package name plus DELETE_ACTION_SUFFIX. On receipt it leaves delete
     * mode, tells a DeleteOnBackListener context, and redraws so badges and shaking stop. It
     * compares against the adapter's own context, so it must fire only while that context is set.
     */
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((ShortcutGridAdapter.this.context.getPackageName() + ShortcutGridAdapter.DELETE_ACTION_SUFFIX)
                    .equals(intent.getAction())) {
                deleteMode = false;
                if (ShortcutGridAdapter.this.context instanceof DeleteOnBackListener) {
                    ((DeleteOnBackListener) ShortcutGridAdapter.this.context).onStateChanged(false);
                }

                notifyDataSetChanged();
            }
        }
    };

    /**
     * Views of a type 0 app tile, kept as the view tag; getView reuses a recycled view only when
     * its tag is this class.
     */
    private class AppHolder {
        ImageView icon;
        ImageView deleteIcon;
        ImageView editIcon;
        RelativeLayout root;
        TextView name;
        ImageView front;
        ImageView hintPoint;
    }

    /**
     * Views of a type 1 recommended tile, including the delete badge shown in delete mode.
     */
    private class RecommendHolder {
        TextView name;
        ImageView deleteIcon;
        ImageView icon;
        ImageView hintPoint;
        LinearLayout root;
        ImageView front;
    }

    /**
     * Views of a type 2 advertisement tile.
     */
    private class AdvHolder {
        ImageView icon;
        ImageView hintPoint;
        TextView name;
        LinearLayout root;
        int index;

    }

    /**
     * Views of the type 3 gift tile.
     */
    private class GiftHolder {
        LinearLayout root;
        ImageView icon;
        ImageView hintPoint;
        TextView name;
    }

    private class SpareHolder {
        TextView name;
        ImageView icon;
        LinearLayout root;

    }

    /**
     * Views of a type 5 tile, which getView inflates but does not bind.
     */
    private class AppNameHolder {
        TextView name;
        ImageView icon;
        LinearLayout root;

    }

    class EmptyMarker {
    }
}
