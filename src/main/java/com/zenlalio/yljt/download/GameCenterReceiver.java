/*
 * Handles this app's own "<package>.SHORTCUT" broadcasts and keeps a ranked game-shortcut list in
 * the "shortcutinfo" preferences, stored as ";"-separated "id:priority:enable" entries. Follow-up
 * work is queued on a Handler rather than done inside onReceive. The receiver also reads per-game
 * XML .cfg files into AppInfo objects and orders them by the stored list. It builds composite
 * shortcut icons in a grid or overlap style, and reads or rewrites the launcher's favorites rows
 * for the game-center shortcut. Every helper reads the context field, which only onReceive sets,
 * so onReceive must run before any helper is called.
 */
package com.zenlalio.yljt.download;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.zenlalio.game.VersionManager;
import com.zenlalio.game.PluginResources;
import com.zenlalio.yljt.GameUtilExt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GameCenterReceiver extends BroadcastReceiver {

	private final String logTag = "GameCenterReceiver";

	/**
	 * Intent extra holding one of the OP_* codes below; onReceive reads it with a default of 0.
	 */
	public static final String EXTRA_OPERATE_CODE = "shortcut_operate_code";
	private AppInfo currentGame = null;
	/**
	 * Value 0 is also what onReceive gets when the extra is absent, and its switch has no case for
	 * it, so such a broadcast changes nothing.
	 */
	public static final int OP_REFRESH = 0;
	public static final int OP_ADD_GAME = 1;
	public static final int OP_REMOVE_GAME = 2;
	public static final int OP_SHORTCUT_CHANGED = 3;
    public static final int OP_UPDATE_ICON = 4;
    public static final int OP_REFRESH_LIST = 5;
    public static final int OP_CHECK_NETWORK = 6;

    // handler message codes
    public static final int MSG_REFRESH = 0;
    /**
     * MSG_REFRESH, MSG_SHORTCUT_CHANGED and MSG_SHORTCUT_UPDATED all lead to onRefresh(false).
     * They are kept apart so each can be cleared from the queue on its own.
     */
    public static final int MSG_SHORTCUT_CHANGED = 1;
    public static final int MSG_SHORTCUT_UPDATED = 2;
    public static final int MSG_UNINSTALL_SHORTCUT = 3;
    public static final int MSG_CHECK_WIFI = 4;
	/**
	 * Set from the onReceive argument on every broadcast; the handler and all helper methods read
	 * it from here.
	 */
	Context context;

    private AdManager shortcutManager;

    /**
     * The Handler binds to the looper of the thread that builds the receiver, so these cases run
     * after onReceive has queued them, not inside it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REFRESH:
                    onRefresh(false);
                    break;
                case MSG_SHORTCUT_CHANGED:
                    onRefresh(false);
                    break;
                case MSG_SHORTCUT_UPDATED:
                    onRefresh(false);
                    break;
                case MSG_UNINSTALL_SHORTCUT:
                    uninstallShortcut();
                    break;
                case MSG_CHECK_WIFI:
                    // Starts the download service only when an active network exists, is available
                    // and connected, and is of Wi-Fi type. With no active network,
                    // getActiveNetworkInfo returns null and nothing happens.
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager
                            .getActiveNetworkInfo();
                    if (info != null
                            && (info.isAvailable() && info.isConnected())
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        // start the download service only on Wi-Fi
                        Intent intent = new Intent(context.getPackageName()
                                + ".action.downloadcomp");
                        // Naming the package makes the start intent explicit, so only this app's
                        // own service can match the "<package>.action.downloadcomp" action.
                        intent.setPackage(context.getPackageName());
                        context.startService(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the launcher icon size in pixels. It is read from android.R.dimen.app_icon_size on
     * first use in composeGridIcon and cached here.
     */
    private int iconSize = 0;
    /**
     * No code in this class assigns this field, so it stays 0 and scaleBitmap never changes a
     * bitmap's density.
     */
    private int iconDensity = 0;

	public GameCenterReceiver() {
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or an intent with no action, ends the call before the context field is
        // set.
        final String action = intent != null ? intent.getAction() : null;
        if (action == null)
            return;

        this.context = context;

        // Only the package-scoped SHORTCUT action is handled; any other action returns without
        // touching preferences.
        if (intent.getAction().equals(context.getPackageName() + ".SHORTCUT")) {
            int opcode = intent.getIntExtra(EXTRA_OPERATE_CODE, 0);
            String gameId = intent.getStringExtra("game_id");
            if (gameId != null) {
                // Strips every non-digit character, so "g-12a3" becomes "123". An id with no
                // digits becomes "", and the list-editing branches below are then skipped.
                gameId = gameId.replaceAll("[^0-9]", "");
            }

            SharedPreferences sharedPreferences = this.context.getSharedPreferences("shortcutinfo",
                    Context.MODE_PRIVATE);
            // The shortcut count is changed by add and remove even when gameId is missing. It has
            // no lower bound, so repeated removes can drive it below zero.
            int appCount = sharedPreferences.getInt("pref_key_app_shortcut_count", 0);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            switch (opcode) {
                case OP_ADD_GAME:
                    // An add always rebuilds the list with the new game in front as "id:0:1". The
                    // remaining entries are then re-ranked by their stored priority, numbered from
                    // 1 upward, and any older entry for the same id is dropped.
                    appCount++;

                    if (gameId != null && gameId.length() > 0) {
                        String priorityApps = sharedPreferences.getString(
                                "pref_key_shortcut_game_list_priority", null);
                        // Slot 0 is kept for the new game; with no stored list, the result is just
                        // that single entry.
                        String[] orderedApps = new String[1];
                        if (priorityApps != null && priorityApps.length() > 0) {
                            String[] apps = priorityApps.split(";");
                            if (apps != null) {
                                orderedApps = new String[apps.length + 1];
                                int j = 1;
                                // Each pass is a selection step: it picks the smallest remaining
                                // priority, writes it into slot j with j as its new priority, and
                                // blanks it in apps so later passes skip it. Example: adding 9 to
                                // "5:0:1;7:1:0" yields "9:0:1;5:1:1;7:2:0".
                                for (int i = 1; i < apps.length + 1; i++) {
                                    String maxPriorityApp = null;
                                    // A candidate needs a priority strictly below this start
                                    // value, so entries ranked 999 or higher are never picked and
                                    // drop out of the rebuilt list. Because the test is strict,
                                    // ties go to the earlier entry. A non-numeric priority throws
                                    // NumberFormatException out of onReceive.
                                    int maxPriority = 999;
                                    int maxpPriorityIndex = -1;
                                    for (int k = 0; k < apps.length; k++) {
                                        if (apps[k].length() > 0) {
                                            String[] gameitem = apps[k].split(":");
                                            if (gameitem != null && gameitem.length == 3) {
                                                // An old entry for the same game is blanked so it is
                                                // not listed twice, and the scan goes on past it.
                                                if (gameitem[0].equals(gameId)) {
                                                    apps[k] = "";
                                                    continue;
                                                }

                                                if (Integer.parseInt(gameitem[1]) < maxPriority) {
                                                    maxPriorityApp = gameitem[0] + ":" + j + ":"
                                                            + gameitem[2];
                                                    maxPriority = Integer.parseInt(gameitem[1]);
                                                    maxpPriorityIndex = k;
                                                }
                                            }
                                        }
                                    }

                                    // When the only entries left are blanked or malformed, no slot
                                    // is filled and j stays put. Trailing null slots are skipped
                                    // when the string is joined.
                                    if (maxPriorityApp != null && maxPriorityApp.length() > 0) {
                                        orderedApps[j] = maxPriorityApp;
                                        if (maxpPriorityIndex >= 0)
                                            apps[maxpPriorityIndex] = "";
                                        j++;
                                    }
                                }
                            }
                        }
                        // Re-adding an existing id keeps its slot count but blanks its old entry.
                        // Example: adding 5 to "5:0:1;7:1:0" gives "5:0:1;7:1:0", and the enable
                        // flag is reset to 1.
                        orderedApps[0] = gameId + ":" + 0 + ":" + 1;

                        String ordered = "";
                        // Joins the non-empty slots with ";", leaving out nulls, so no empty
                        // entries or stray separators are stored.
                        for (int m = 0; m < orderedApps.length; m++) {
                            if (orderedApps[m] != null && orderedApps[m].length() > 0) {
                                if (ordered.length() > 0)
                                    ordered += ";";
                                ordered += orderedApps[m];
                            }
                        }
                        editor.putString("pref_key_shortcut_game_list_priority",
                                ordered);
                        Log.d(logTag, "opcode=" + opcode + ", updateApps = " + ordered);
                    }

                    // The count, the changed flag and the list go out in one commit, before the
                    // refresh message is queued.
                    editor.putInt("pref_key_app_shortcut_count", appCount);
                    editor.putInt("pref_key_shortcut_changed", 1);
                    editor.commit();

                    // Removing any pending refresh first folds a burst of broadcasts into a single
                    // queued refresh.
                    handler.removeMessages(MSG_REFRESH);
                    handler.sendEmptyMessage(MSG_REFRESH);
                    break;

                case OP_REMOVE_GAME:
                    // The same selection sort as the add case, but without a reserved front slot.
                    appCount--;
                    if (gameId != null && gameId.length() > 0) {
                        String priorityApps = sharedPreferences.getString(
                                "pref_key_shortcut_game_list_priority", null);
                        String ordered = "";

                        String[] orderedApps = new String[1];
                        if (priorityApps != null && priorityApps.length() > 0) {
                            String[] apps = priorityApps.split(";");
                            if (apps != null) {
                                orderedApps = new String[apps.length + 1];
                                // Numbering starts at 0 here, and the removed id is blanked
                                // instead of re-added. Example: removing 5 from
                                // "9:0:1;5:1:1;7:2:0" stores "9:0:1;7:1:0".
                                int j = 0;
                                for (int i = 0; i < apps.length; i++) {
                                    String maxPriorityApp = null;
                                    int maxPriority = 999;
                                    int maxpPriorityIndex = -1;
                                    for (int k = 0; k < apps.length; k++) {
                                        if (apps[k].length() > 0) {
                                            String[] gameitem = apps[k].split(":");
                                            if (gameitem != null && gameitem.length == 3) {
                                                if (gameitem[0].equals(gameId)) {
                                                    apps[k] = "";
                                                    continue;
                                                }

                                                if (Integer.parseInt(gameitem[1]) < maxPriority) {
                                                    maxPriorityApp = gameitem[0] + ":" + j + ":"
                                                            + gameitem[2];
                                                    maxPriority = Integer.parseInt(gameitem[1]);
                                                    maxpPriorityIndex = k;
                                                }
                                            }
                                        }
                                    }

                                    if (maxPriorityApp != null && maxPriorityApp.length() > 0) {
                                        orderedApps[j] = maxPriorityApp;
                                        if (maxpPriorityIndex >= 0)
                                            apps[maxpPriorityIndex] = "";
                                        j++;
                                    }
                                }
                            }
                        }

                        // Removing the only stored entry leaves an empty string, and that empty
                        // string is committed as the new list.
                        for (int m = 0; m < orderedApps.length; m++) {
                            if (orderedApps[m] != null && orderedApps[m].length() > 0) {
                                if (ordered.length() > 0)
                                    ordered += ";";
                                ordered += orderedApps[m];
                            }
                        }
                        editor.putString("pref_key_shortcut_game_list_priority",
                                ordered);
                        Log.d(logTag, "opcode=" + opcode + ", updateApps = " + ordered);
                    }
                    editor.putInt("pref_key_app_shortcut_count", appCount);
                    editor.putInt("pref_key_shortcut_changed", 1);
                    editor.commit();

                    handler.removeMessages(MSG_REFRESH);
                    handler.sendEmptyMessage(MSG_REFRESH);

                    break;

                // Icon-change and shortcut-change operations only raise the changed flag and queue
                // their own message; the list and the count stay as they are.
                case OP_SHORTCUT_CHANGED:
                    editor.putInt("pref_key_shortcut_changed", 1);
                    editor.commit();

                    handler.removeMessages(MSG_SHORTCUT_CHANGED);
                    handler.sendEmptyMessage(MSG_SHORTCUT_CHANGED);
                    break;

                case OP_UPDATE_ICON:
                    editor.putInt("pref_key_shortcut_changed", 1);
                    editor.commit();

                    handler.removeMessages(MSG_SHORTCUT_UPDATED);
                    handler.sendEmptyMessage(MSG_SHORTCUT_UPDATED);
                    break;
                // OP_REFRESH_LIST queues MSG_UNINSTALL_SHORTCUT, which the handler routes to
                // uninstallShortcut.
                case OP_REFRESH_LIST:
                    handler.removeMessages(MSG_UNINSTALL_SHORTCUT);
                    handler.sendEmptyMessage(MSG_UNINSTALL_SHORTCUT);
                    break;
                case OP_CHECK_NETWORK:// 检测网络
                    handler.removeMessages(MSG_CHECK_WIFI);
                    handler.sendEmptyMessage(MSG_CHECK_WIFI);
                    break;
                default:
                    break;
            }
        }
	}

    public void onRefresh(boolean isneedUninstall) {
    }

    /**
     * Reads a game's XML config and returns an AppInfo built from a "ginfo" element. It returns
     * null if the file is missing, has no such element, or fails to parse before one is built.
     */
    AppInfo parseConfigFile(String path) {
        File file = new File(path);
        if (!file.exists())
            return null;
        // The file is read in 1024-byte chunks, and each chunk is decoded as UTF-8. A read error
        // is only logged, leaving whatever text was gathered so far.
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = null;
            is = new FileInputStream(file);
            int length = is.available();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                builder.append(new String(buffer, 0, len, "UTF-8"));
            }
            is.close();
        } catch (Exception e) {
            Log.d(logTag, "e=" + e);
        }
        String cfgstr = builder.toString();
        // When the text is blank, no stream is built and the stream stays null for the parser.
        InputStream is = null;

        try {
            if (cfgstr != null) {
                if (!cfgstr.trim().equals("")) {
                    is = new ByteArrayInputStream(cfgstr.getBytes());
                }
            }
        } catch (Exception e) {
            Log.d(logTag, "parseLocalConfig e" + e);
            e.printStackTrace();
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        AppInfo loadall = null;
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Only a "ginfo" start tag builds a result. Any other tag falls through to
                        // the END_TAG case and is skipped.
                        if (parser.getName().equalsIgnoreCase("ginfo")) {
                            String id = parser.getAttributeValue(null, "id");
                            String version = parser.getAttributeValue(null, "version");
                            String gameName = parser.getAttributeValue(null, "name");
                            String appName = parser.getAttributeValue(null, "abbr");
                            String destroot = parser.getAttributeValue(null, "savepath");
                            String url = parser.getAttributeValue(null, "url");
                            String strGameType = parser.getAttributeValue(null, "gametype");
                            String strPatch = parser.getAttributeValue(null, "patch");
                            String strOmd5 = parser.getAttributeValue(null, "omd5");
                            String strDmd5 = parser.getAttributeValue(null, "dmd5");
                            String is_jar_plugin = parser.getAttributeValue(null, "flag");
                            // The "gsid" attribute is preferred for the numeric game id, with "id"
                            // as the fallback.
                            String gameId = parser.getAttributeValue(null, "gsid");
                            if (gameId == null)
                                gameId = id;

                            int newFlag = 0;
                            if (strGameType != null)
                                newFlag = Integer.parseInt(strGameType);

                            String strIcon = parser.getAttributeValue(null, "icon");
                            String category = parser.getAttributeValue(null, "cid");
                            int categoryId = 0;
                            if (category != null)
                                categoryId = Integer.parseInt(category);
                            String gameNet = parser.getAttributeValue(null, "gnet");
                            int gameType = 0;
                            if (gameNet != null)
                                gameType = Integer.parseInt(gameNet);

                            boolean packageflag = true;

                            if (strPatch != null && strPatch.equals("1"))
                                packageflag = true;
                            else
                                packageflag = false;

                            // With no "savepath" attribute, the jar path is derived from the
                            // config's location two levels up. Example: "/r/config/x.cfg" with
                            // abbr "g" gives "/r/jar/g.jar", or "/r/jar/g.jar.dload" if that file
                            // does not exist.
                            int delini = path.lastIndexOf("/");
                            String safetyapk = path.substring(0, delini);
                            if (destroot == null || destroot.length() == 0) {
                                delini = safetyapk.lastIndexOf("/");
                                safetyapk = safetyapk.substring(0, delini);
                                destroot = safetyapk + "/jar/" + appName + ".jar";
                                if (!(new File(destroot)).exists())
                                    destroot = safetyapk + "/jar/" + appName + ".jar.dload";
                            }

                            String icondir = getShortcutDir();
                            String loadcfg = safetyapk + "/" + appName + ".cfg";

                            // Long.parseLong needs a numeric id. If neither "gsid" nor "id" is
                            // present, or the value is not a number, the exception is caught and
                            // this element yields no result.
                            loadall = new AppInfo(context, appName, gameName, null, strIcon,
                                    destroot, is_jar_plugin, strGameType, id,
                                    Long.parseLong(gameId));
                            break;
                        }
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When a file holds several "ginfo" elements, each one replaces the last, so the final one
        // is returned.
        return loadall;
    }

    /**
     * Returns the same bitmap when it already measures w by h, and otherwise a new filtered copy.
     * When dpi is positive, the input's density is changed in place before the size check.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int w, int h, int dpi) {
        if (bitmap == null)
            return null;

        if (bitmap.getDensity() != dpi && dpi > 0) {
            bitmap.setDensity(dpi);
        }

        if (bitmap.getWidth() == w && bitmap.getHeight() == h)
            return bitmap;

        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Returns null for an empty list or for any style other than 1 (grid) or 2 (overlap). Each
     * non-null icon is first scaled to the launcher icon size, and null entries stay null.
     */
    public Bitmap composeGridIcon(Bitmap[] iconlist, Bitmap bg, int style) {
        if (iconlist == null || iconlist.length <= 0) {
            return null;
        }

        // iconSize is filled in lazily on first use, so this method needs context to have been set
        // by onReceive.
        if (iconSize <= 0) {
            iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        }

        Bitmap[] scaleIconlist = new Bitmap[iconlist.length];
        for (int i = 0; i < iconlist.length; i++) {
            if (iconlist[i] != null) {
                scaleIconlist[i] = scaleBitmap(iconlist[i], iconSize, iconSize, iconDensity);
            }
        }

        if (style == 1) {
            if (bg == null) {
                // With no background supplied, the grid style loads its default drawable by name
                // from the main resources. The cast requires that resource to be a BitmapDrawable.
                int shortcutbg = PluginResources.getMainResources(context).getIdentifier("gamebox_grid_shortcut_bg", "drawable", context.getPackageName());
                Drawable gridshortcutbg = PluginResources.getMainResources(context).getDrawable(shortcutbg);
                bg = ((BitmapDrawable) gridshortcutbg).getBitmap();
            }
            bg = scaleBitmap(bg, iconSize, iconSize, iconDensity);

            // The background is scaled to iconSize so that it matches the full-size canvas
            // composeMosaicIcon draws into.
            return composeMosaicIcon(scaleIconlist, bg, iconSize);
        } else if (style == 2) {
            int shortcutbg = PluginResources.getMainResources(context).getIdentifier("gamebox_overlap_shortcut_bg", "drawable", context.getPackageName());
            Drawable overlapshortcutbg = null;
            if (bg == null) {
                overlapshortcutbg = PluginResources.getMainResources(context).getDrawable(shortcutbg);
                bg = ((BitmapDrawable) overlapshortcutbg).getBitmap();
            }

            // The overlap style always loads a foreground frame, and this frame is drawn over the
            // icons.
            shortcutbg = PluginResources.getMainResources(context).getIdentifier("gamebox_overlap_shortcut_fore_icon", "drawable", context.getPackageName());
            Drawable overlapfore = PluginResources.getMainResources(context).getDrawable(shortcutbg);

            Bitmap icon_bg = ((BitmapDrawable) overlapfore).getBitmap();

            bg = scaleBitmap(bg, iconSize, iconSize, iconDensity);
            icon_bg = scaleBitmap(icon_bg, iconSize, iconSize, iconDensity);

            return composeOverlapIcon(scaleIconlist, bg, icon_bg, iconSize);
        }

        return null;
    }


    /**
     * Layers the background, up to two icons and the foreground into a new size-by-size bitmap.
     * Both bg and fore are recycled after drawing. scaleBitmap can return its input unchanged, so
     * this may recycle the caller's own bitmap.
     */
    public Bitmap composeOverlapIcon(Bitmap[] iconlist, Bitmap bg, Bitmap fore, int size) {
        if (iconlist == null || bg == null || fore == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        // The source rectangle covers size by size, which assumes the icons were already scaled to
        // size, as composeGridIcon does.
        Rect r = new Rect(0, 0, size, size);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        Rect dst = new Rect(0, 0, size, size);

        canvas.drawBitmap(bg, r, dst, paint);
        bg.recycle();

        if (iconlist.length >= 2) {
            // For size 72, the back icon fills (36,11)-(64,39), a 28-pixel square near the top
            // right, and the front icon fills the centered (18,18)-(54,54). Drawing the second
            // icon first puts the first icon on top.
            Rect dstleft =
                    new Rect(size * 2 / 4, size / 4 - size / 10, size / 2 + size * 2 / 5,
                            size / 4 + size * 3 / 10);
            Rect dstright =
                    new Rect(size / 4, size / 4, size * 3 / 4, size * 3 / 4);

            if (iconlist[1] != null && !iconlist[1].isRecycled())
                canvas.drawBitmap(iconlist[1], r, dstleft, paint);
            if (iconlist[0] != null && !iconlist[0].isRecycled())
                canvas.drawBitmap(iconlist[0], r, dstright, paint);
        } else if (iconlist.length == 1) {
            // A single icon takes the smaller top-right slot, not the center one.
            Rect dst2 =
                    new Rect(size * 2 / 4, size / 4 - size / 10, size / 2 + size * 2 / 5,
                            size / 4 + size * 3 / 10);
            if (iconlist[0] != null && !iconlist[0].isRecycled())
                canvas.drawBitmap(iconlist[0], r, dst2, paint);
        }

        canvas.drawBitmap(fore, r, dst, paint);
        fore.recycle();
        return bitmap;
    }

    /**
     * Draws up to four icons into a two-column grid on a scratch bitmap, then lays that grid over
     * baseBitmap with a small offset. Icons beyond the fourth are ignored. The scratch bitmap and
     * baseBitmap are both recycled.
     */
    public Bitmap composeMosaicIcon(Bitmap[] iconlist, Bitmap baseBitmap, int size) {
        if (iconlist == null || iconlist.length <= 0) {
            return null;
        }
        int sc = 5;

        Bitmap resultbitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultbitmap);
        Rect src = new Rect(0, 0, resultbitmap.getWidth(), resultbitmap.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        // Example for size 72: step is 30, so cell i in row j runs from 5+30i to 30(i+1) on each
        // axis. That gives 25-pixel squares at x 5 to 30 and 35 to 60.
        int step = (int) (resultbitmap.getWidth() / 2.4);

        Rect[] dst = new Rect[iconlist.length];

        // Rows needed: one for one or two icons, two for three or more. The inner loop stops as
        // soon as maxIndex cells have been placed.
        int stepy = iconlist.length >= 4 ? 2 : (iconlist.length + 1) / 2;
        int maxIndex = iconlist.length < 4 ? iconlist.length : 4;
        int index = 0;
        for (int j = 0; j < stepy; j++) {
            for (int i = 0; i < 2; i++) {
                if (index < maxIndex) {
                    dst[index] =
                            new Rect(sc + i * step, sc + j * step, (i + 1) * step, (j + 1) * step);
                    index++;
                } else {
                    break;
                }
            }
        }

        for (int i = 0; i < maxIndex; i++) {
            if (iconlist[i] != null && !iconlist[i].isRecycled())
                canvas.drawBitmap(iconlist[i], src, dst[i], paint);

        }

        Bitmap resultbitmap1 = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(resultbitmap1);

        // Centers the grid on the base. For size 72 this is (72-60-5)/2 = 3 pixels.
        int padding = (int) ((size - step * 2 - sc) / 2);

        canvas.drawBitmap(baseBitmap, src, src, paint);
        canvas.drawBitmap(resultbitmap, padding, padding, paint);

        resultbitmap.recycle();
        baseBitmap.recycle();
        return resultbitmap1;
    }

    /**
     * Returns the resource root, always ending in "/". With external storage mounted it is
     * "<external>/.<folder>/", where the folder name comes from VersionManager, which is
     * initialised first if the name is still empty. Otherwise it falls back to the app's data
     * directory.
     */
    String getShortcutDir() {
        String packageName = context.getPackageName();

        String res_root;
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            VersionManager vm = VersionManager.getInstance();
            String resFolder = vm.getResFolderName();
            if (resFolder.length() == 0) {
                vm.init(context);
                resFolder = vm.getResFolderName();
            }
            res_root = Environment.getExternalStorageDirectory()
                    .toString() + "/." + resFolder + "/";
        } else {
            res_root = "/data/data/" + packageName + "/";
        }
        return res_root;
    }

    /**
     * Counts stored entries whose enable field is "1". Malformed entries are skipped. Example:
     * "9:0:1;5:1:0" gives 1, and no stored list gives 0.
     */
    public int countEnabledShortcuts() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "shortcutinfo", Context.MODE_PRIVATE);
        String priorityApps = sharedPreferences.getString(
                "pref_key_shortcut_game_list_priority", null);

        String[] orderApps = null;
        if (priorityApps != null && priorityApps.length() > 0) {
            orderApps = priorityApps.split(";");
        }

        int count = 0;
        if (orderApps != null) {
            for (int i = 0; i < orderApps.length; i++) {
                String[] gameitem = orderApps[i].split(":");
                if (gameitem == null || gameitem.length != 3)
                    continue;

                String enable = gameitem[2];
                if (enable.equals("1")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds the shortcut game list from config files on disk, then orders it by the stored
     * priority list. Games the list does not name go last, and if nothing is found a non-empty
     * stored list is cleared.
     */
    public List getOrderedAppList() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "shortcutinfo", Context.MODE_PRIVATE);

        List<AppInfo> appList = new ArrayList<AppInfo>();
        List<AppInfo> orderedAppList = new ArrayList<AppInfo>();

        String cfgPath = getShortcutDir();
        // Only files ending in ".cfg" in the "game_res/3rd/config/" folder under the resource root
        // are read.
        File cfgFile = new File(cfgPath + "game_res/3rd/config/");
        if (cfgFile.exists()) {
            File[] cfgFiles = cfgFile.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".cfg"))
                        return true;
                    return false;
                }
            });

            for (int i = 0; i < cfgFiles.length; i++) {
                AppInfo appinfo = parseConfigFile(cfgFiles[i].getPath());
                if (appinfo != null) {
                    String appPackageName = appinfo.getAppName();
                    String gamePackage = appinfo.getAppPackageName();
                    boolean isExistedFile = true;
                    String jarPath = appinfo.getPath();
                    File file = new File(jarPath);
                    if (!file.exists()) {
                        isExistedFile = false;
                        // A missing pending path is retried without its last extension, so
                        // "g.jar.dload" becomes "g.jar" and is used when that file exists. A
                        // missing path that ends in ".jar" is not retried.
                        if (!jarPath.endsWith(".jar")) {
                            String apkPath = jarPath.substring(0, jarPath.lastIndexOf("."));
                            file = new File(apkPath);
                            if (file.exists()) {
                                isExistedFile = true;
                                appinfo.setPath(apkPath);
                            }
                        }
                    }

                    // A game is kept only if its AppInfo is a shortcut, its icon loads, its
                    // package file exists, and its config file still exists.
                    final Drawable d = GameUtilExt.getAppIcon(this.context, appinfo.getPath());
                    boolean couldShowedinExpand = isExistedFile;
                    if (isExistedFile && cfgFiles[i].getPath() != null) {
                        File fc = new File(cfgFiles[i].getPath());
                        couldShowedinExpand = fc.exists();
                    }
                    if (!appinfo.isShortcut() || d == null || !couldShowedinExpand) {
                        continue;
                    }
                    // The drawable is rendered into a bitmap at its intrinsic size and stored on
                    // the AppInfo for the icon composers.
                    final int w = d.getIntrinsicWidth();
                    final int h = d.getIntrinsicHeight();
                    final Bitmap bi = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bi);
                    d.setBounds(0, 0, w, h);
                    d.draw(canvas);
                    appinfo.setIcon(bi);
                    appList.add(appinfo);
                }
            }
        }

        String[] orderApps = null;
        String priorityApps = sharedPreferences.getString(
                "pref_key_shortcut_game_list_priority", null);
        if (appList.size() > 0) {

            if (priorityApps != null && priorityApps.length() > 0) {
                orderApps = priorityApps.split(";");
            }

            boolean[] flags = new boolean[appList.size()];
            if (orderApps != null) {
                // Walks the stored entries in order. For each one it takes the first scanned game
                // whose id matches exactly, marks that game new when the enable field is "1", and
                // appends it to the ordered list.
                for (int i = 0; i < orderApps.length; i++) {
                    String[] gameitem = orderApps[i].split(":");
                    if (gameitem == null || gameitem.length != 3)
                        continue;

                    String appName = gameitem[0];
                    String enable = gameitem[2];
                    boolean isNewGame = false;
                    if (enable.equals("1")) {
                        isNewGame = true;
                    }

                    for (int j = 0; j < appList.size(); j++) {
                        if (appName == null) {
                            break;
                        }

                        AppInfo app = appList.get(j);
                        if (app.getGameId() == null) {
                            continue;
                        }
                        // Matches the whole id, so a list entry "123:..." matches only the game
                        // whose id is "123".
                        boolean isSame = appName.equals(app.getGameId());
                        if (isSame) {
                            app.setNew(isNewGame);
                            orderedAppList.add(app);
                            flags[j] = true;
                            break;
                        }
                    }
                }
            }

            // Games the stored list does not name are appended in directory-scan order, using the
            // flags set above.
            if (appList.size() != orderedAppList.size()) {
                for (int j = 0; j < appList.size(); j++) {
                    AppInfo app = appList.get(j);
                    if (!flags[j]) {
                        /* 找不到对应的ID,排查出错误 */
                        orderedAppList.add(app);
                    }
                }
            }
        }
        Log.d(logTag, "getAppList appList size = " + appList.size() + ", orderedAppList.size = "
                + orderedAppList.size());

        // When no game survives the scan, a non-empty stored order is reset to "".
        if (orderedAppList.size() == 0 && priorityApps != null && priorityApps.length() > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pref_key_shortcut_game_list_priority", "");
            editor.commit();
        }
        return orderedAppList;
    }

    public void uninstallShortcut() {
        Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    }

    /**
     * 检测系统桌面 是否存在快捷监控
     */
    public boolean hasGameCenterShortcut() {
        // Queries the launcher favorites provider for rows whose title equals the app's
        // "game_center" string. The launcher2 authority is used from API 8 onward.
        ContentResolver cr = context.getContentResolver();
        Uri CONTENT_URI;
        //根据不同的SDK版本创建不同的Uri
        if (Build.VERSION.SDK_INT >= 8) {
            CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        } else {
            CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
        }
        int resid = PluginResources.getMainResources(context).getIdentifier("game_center", "string", context.getPackageName());
        String position = context.getString(resid);
        //查询含有该快捷方式的个数
        Cursor c = cr.query(CONTENT_URI, new String[]{"title"}, "title=?", new String[]{position}, null);
        // Returns true when at least one matching row exists. A null cursor, which some launchers
        // give, counts as no shortcut.
        if (c != null && c.getCount() > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality argument has no effect. Returns
     * null if writing fails.
     */
    static byte[] toPngBytes(Bitmap raw) {
        // 计算出合适的大小，并申请空间。
        int size = raw.getWidth() * raw.getHeight() * 4;
        // The starting capacity is the raw ARGB size, four bytes per pixel; the stream grows past
        // it if needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            // 像素压缩为100%
            raw.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("Favorite", "Could not write icon");
            return null;
        }
    }

    /**
     * 更新监控快捷方式图标
     */
    public boolean updateGameCenterShortcutIcon(Bitmap newIcon) {
        ContentResolver cr = context.getContentResolver();
        Uri CONTENT_URI;
        //根据不同的SDK版本创建不同的Uri
        if (Build.VERSION.SDK_INT >= 8) {
            CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        } else {
            CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
        }
        ContentValues values = new ContentValues();
        // The favorites "icon" column receives the PNG bytes, which replace the stored image in
        // every row whose title matches.
        values.put("icon", toPngBytes(newIcon));
        int count = 0;
        try {
            int resid = PluginResources.getMainResources(context).getIdentifier("game_center", "string", context.getPackageName());
            String position = context.getString(resid);
            // Any exception from the resource lookup or the provider update is logged, and count
            // stays 0, so the method returns false.
            count = cr.update(CONTENT_URI, values, "title=?", new String[]{position});
        } catch (Exception e) {
            Log.d(logTag, "ex");
        }
        Log.d(logTag, "updateGameCenterShortcutIcon count:"+count);
        return count > 0 ? true : false;
    }

    /**
     * 获得Home应用的包名
     */
    public String getHomePackageName(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves which activity answers the HOME intent with no flags. An empty string means no
        // default launcher.
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        String packageName = "";
        //判断是否有默认系统Launcher
        if (res.activityInfo == null) {
            packageName = "";
        } else if (res.activityInfo.packageName.equals("android")) {
            //系统中没有默认的系统Launcher
            packageName = "";
        } else {
            packageName = res.activityInfo.packageName;
        }
        return packageName;
    }
}
