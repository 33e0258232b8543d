/*
 * Shows the apps running under each user id with their memory use, plus a bar that splits total
 * memory into other use, these apps and what is left. Each resume runs loadTaskList on a
 * background thread, which merges rows per user and posts the new list to the UI thread. It then
 * computes the memory figures and sends MSG_LOAD_DONE to the handler, which fills the header views
 * and animates the bar. The handler also attaches the adapter on the first load. Tapping a row's
 * button collapses it, kills that app and reloads. The list object in taskItems is shared with
 * TaskAdapter, and the animating flag stops a second dismissal until the reload finishes.
 */
package com.zenlalio.yljt.download.addgame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.AppItemView;
import com.zenlalio.yljt.download.CacheCleaner;
import com.zenlalio.yljt.download.StatusBarActivity;
import com.zenlalio.yljt.download.TaskItem;
import com.zenlalio.yljt.download.TaskProgressBar;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.PluginInstaller;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.zenlalio.yljt.addgame.SkInfoUtils;

/**
 * Its fields are shared by the loader thread, the handler and the adapter, so their order of
 * assignment matters more than their declaration order.
 */
public class TaskManagerActivity extends StatusBarActivity {

    private PluginInstaller configHolder;
    private TaskAdapter adapter;
    private ListView listView;
    private ImageView backButton;
    /**
     * Reassigned on every getView call, so it only points at the holder of the row bound most
     * recently.
     */
    ViewHolder holder = null;
    /**
     * Percentages of totalMemory, set in refreshMemoryViews and used by the handler as stop points
     * for the stepped bar animation.
     */
    private float osPercent;
    private float myPercent;
    /**
     * Both are in the same unit as totalMemory (kB values divided by 1024) and are written by the
     * loader thread before MSG_LOAD_DONE is sent.
     */
    private float myMemory;
    private float osMemory;
    private DecimalFormat memoryFormat;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    /**
     * MemTotal from meminfo divided by 1024; it is the denominator for both percentages.
     */
    private float totalMemory;
    private AppItemView osMemoryView;
    private AppItemView myMemoryView;
    private AppItemView lastMemoryView;
    private TaskProgressBar progressBar;
    /**
     * Formatted figure for this process, shown on row 0 and also parsed back to a number when
     * myMemory is computed.
     */
    private String processMemoryText;
    /**
     * Created lazily and kept across loads, because the adapter reads this same object; onDestroy
     * sets it to null, which makes a late UI update return early.
     */
    private ArrayList<TaskItem> taskItems;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 21 and above, content is laid out behind the status and navigation bars, with a
        // transparent status bar. The window is set up before super.onCreate and setContentView
        // run.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        // Must be set before initViews and getResourceId, which look up ids in this package by
        // name.
        packageName = getPackageName();
        resId = getResources().getIdentifier("activity_task_manager_yh", "layout", getPackageName());
        Log.v(TAG3, resId + "");
        Log.v(TAG3, resId + "");
        setContentView(resId);
        configHolder = PluginInstaller.getInstance();
        resId = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
        // Uses the "#0.##" pattern, so 1234.567 is shown as "1234.57" and 20.0 as "20".
        memoryFormat = decimalFormat;
        // Set before onResume starts the loader thread, which resolves icons and labels through
        // it.
        packageManager = getPackageManager();

        // Runs after setContentView, because every view is found by id in that layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // With taskItems null, a UI update still queued from a running load returns without
        // touching the list.
        super.onDestroy();
        if (taskItems != null) {
            taskItems.clear();
            taskItems = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity; closeWithAnimation then sets the exit
        // animation.
        super.onBackPressed();
        closeWithAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress layout stays visible until MSG_LOAD_DONE hides it and shows the content.
        progressLayout.setVisibility(View.VISIBLE);
        loadTaskList();
    }

    /**
     * Collects running apps for every user id from 0 to the last one on a background thread. It
     * then hands the list to the UI thread, and the memory figures through MSG_LOAD_DONE. Any
     * exception inside the thread is only printed, and no load-done message is sent, so the
     * progress layout stays visible.
     */
    private void loadTaskList() {
        // Only the first call creates the list; later loads update it in place.
        if (taskItems == null) {
            taskItems = new ArrayList<TaskItem>();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // Entries whose uid and package match a running app override that app's name
                    // and icon.
                    List<SkNativeInfoBean2> infoList = SkInfoUtils
                            .loadInfoList();
                    List<TaskItem> taskList;
                    // Sums pss over every kept app for all user ids; it later splits used memory
                    // into these apps and everything else.
                    Long totalPss = 0L;
                    // The loop includes this bound, so a result of 2 scans users 0, 1 and 2.
                    int _lastUid = UserUtils.getMaxUserId(TaskManagerActivity.this);
                    List<TaskItem> taskList2 = new ArrayList<TaskItem>();
                    for (int u = 0; u <= _lastUid; u++) {
                        taskList = new ArrayList<TaskItem>();
                        // Each value map must hold "pkg" and "pss". A missing entry throws, and
                        // the outer catch then ends the whole load.
                        SparseArray<HashMap<String, Object>> runningAppMemoryInfos2 = CacheCleaner
                                .getInstance().getRunningAppMemoryInfos(u);
                        Log.d(TAG3, "runningAppMemoryInfos2.size():"
                                + runningAppMemoryInfos2.size() + ", u = " + u);
                        for (int j = 0; j < runningAppMemoryInfos2.size(); j++) {
                            HashMap<String, Object> map = runningAppMemoryInfos2
                                    .get(runningAppMemoryInfos2.keyAt(j));
                            String pkg = map.get("pkg").toString();
                            String pss = map.get("pss").toString();
                            Drawable icon = null;
                            String label = null;
                            // Packages that the package manager cannot resolve, or that have no
                            // icon or label, are skipped and add nothing to totalPss.
                            try {
                                ApplicationInfo pkginfo = packageManager
                                        .getApplicationInfo(pkg, 0);
                                icon = pkginfo.loadIcon(packageManager);
                                label = pkginfo.loadLabel(packageManager)
                                        .toString();
                                if (icon == null || label == null) {
                                    continue;
                                }
                            } catch (Exception e) {
                                Log.d(TAG3, "get info error:" + e);
                                continue;
                            }

                            // Runs only for kept apps; a pss value that is not a number throws and
                            // ends the load through the outer catch.
                            totalPss += Long.parseLong(pss);
                            TaskItem item = new TaskItem();
                            item.setName(label);
                            item.setIcon(icon);
                            // The first matching entry wins because of the break. Paths holding
                            // one of three markers map to bundled drawables, and any other path is
                            // decoded as an image file.
                            for (int i = 0; i < infoList.size(); i++) {
                                if (infoList.get(i).getUid() == u
                                        && TextUtils.equals(infoList.get(i)
                                        .getAppPackageName(), pkg)) {
                                    item.setName(((SkNativeInfoBean2) infoList
                                            .get(i)).getAppName());
                                    String icon_path = ((SkNativeInfoBean2) infoList
                                            .get(i)).getIconPath();
                                    if (icon_path.contains("custom_img_clock")) {
                                        item.setIcon(getResources().getDrawable(
                                                R.drawable.custom_img_clock
                                        ));
                                    } else if (icon_path
                                            .contains("custom_img_weather")) {
                                        item.setIcon(getResources()
                                                .getDrawable(
                                                        R.drawable.custom_img_weather));
                                    } else if (icon_path
                                            .contains("custom_img_photo")) {
                                        item.setIcon(getResources()
                                                .getDrawable(
                                                        R.drawable.custom_img_photo));
                                    } else {
                                        item.setIcon(new BitmapDrawable(
                                                getResources(), icon_path));

                                    }
                                    break;
                                }
                            }
                            // processId holds the user id u, which removeItem later passes to
                            // killApp along with the package.
                            item.setProcessId(u);
                            item.setPackName(pkg);
                            // For example, a pss of "51200" gives 50.0, shown as "50 M".
                            item.setMemSize(Float.parseFloat(pss) / 1024F);
                            taskList.add(item);
                        }
                        // Merging happens per user, since each u gets its own taskList, so one
                        // package running under two users stays as two rows.
                        mergeDuplicates(taskList);
                        taskList2.addAll(taskList);
                        // addAll has already copied the references into taskList2, so clearing
                        // this list leaves the collected rows in place.
                        taskList.clear();
                    }

                    // The list update is posted before the memory figures are computed, so the
                    // rows can refresh before the header does.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (taskItems == null) {
                                return;
                            }
                            // Update taskItems in place to match the freshly loaded list
                            int taskListSize = taskList2.size();
                            // taskItems is resized in place rather than replaced, because the
                            // adapter reads this same list object. This happens on the UI thread,
                            // so the list never draws a half-updated list.
                            int taskItemsSize = taskItems.size();
                            int count = Math.max(taskListSize, taskItemsSize);
                            // Example: 3 new rows and 5 old ones give count 5, so indexes 0 to 2
                            // are replaced and the last element is removed twice. With 4 new and 2
                            // old, indexes 0 and 1 are set and two rows are appended.
                            for (int i = 0; i < count; i++) {
                                if (i < taskListSize) {
                                    TaskItem tmpItem = taskList2.get(i);
                                    if (tmpItem != null) {
                                        if (i < taskItemsSize) {
                                            taskItems.set(i, tmpItem);
                                        } else {
                                            taskItems.add(tmpItem);
                                        }
                                    }
                                } else {
                                    // Each pass removes the current last element, so after the
                                    // loop the size equals taskListSize.
                                    taskItems.remove(taskItems.size() - 1);
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    // meminfo reports kB, so this yields the same unit as the pss sums divided by
                    // 1024.
                    totalMemory = getTotalMemory() / 1024F;
                    processMemoryText = getDalvikMemoryText();
                    // This is the listed apps plus this process's figure, parsed from the text
                    // shown on row 0, so it keeps at most two decimals.
                    myMemory = (totalPss / 1024F)
                            + memoryFormat.parse(processMemoryText).floatValue();
                    // Used memory minus the listed apps' pss. For example, used 3,000,000 and
                    // totalPss 1,000,000 give about 1953.1.
                    osMemory = (getUsedMemory() - totalPss) / 1024F;
                    // The handler was created while the activity was built on the main thread, so
                    // handleMessage runs there even though this send comes from the loader.
                    handler.sendEmptyMessage(MSG_LOAD_DONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Merges rows by package name alone, across user ids. Removal waits until after the scan so
     * the indexes stay valid during it, and an exception stops the scan but still removes the rows
     * found so far.
     */
    private void mergeSamePackageItems() {
        List<TaskItem> toRemove = new ArrayList<TaskItem>();
        try {
            for (int i = 0; i < taskItems.size(); i++) {
                String pkg = taskItems.get(i).getPackName();
                for (int j = i + 1; j < taskItems.size(); j++) {
                    if (pkg.equals(taskItems.get(j).getPackName())) {
                        taskItems.get(i).setMemSize(taskItems.get(i).getMemSize() + taskItems.get(j).getMemSize());
                        toRemove.add(taskItems.get(j));
                    }
                }
            }
        } catch (Exception e) {
        }
        taskItems.removeAll(toRemove);
    }

    /**
     * Same merge as mergeSamePackageItems, but rows must match on both package and user id. With
     * three rows of sizes 1, 2 and 3, the first row ends at 6. The inner loop adds the third row
     * twice to the removal list, which does not matter for removeAll.
     */
    private void mergeDuplicates(List<TaskItem> taskList) {
        List<TaskItem> toRemove = new ArrayList<TaskItem>();
        try {
            for (int i = 0; i < taskList.size(); i++) {
                String pkg = taskList.get(i).getPackName();
                int uid = taskList.get(i).getProcessId();
                for (int j = i + 1; j < taskList.size(); j++) {
                    if (pkg.equals(taskList.get(j).getPackName()) && uid == taskList.get(j).getProcessId()) {
                        taskList.get(i).setMemSize(taskList.get(i).getMemSize() + taskList.get(j).getMemSize());
                        toRemove.add(taskList.get(j));
                    }
                }
            }
        } catch (Exception e) {
        }
        taskList.removeAll(toRemove);
    }

    /**
     * MY animates up to myPercent, then hands off to ALL, which continues up to osPercent plus
     * myPercent. LOAD_DONE ends a load.
     */
    private static final int MSG_PROGRESS_ALL = 0;
    private static final int MSG_PROGRESS_MY = 1;
    private static final int MSG_LOAD_DONE = 2;
    /**
     * Each step first clears any pending message of its kind, so only one timer chain per kind is
     * active.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int value = progressBar.getProgress();
            switch (msg.what) {
                case MSG_PROGRESS_ALL:
                    progressBar.setProgress(++value);
                    // Example: with myPercent 12.5 and osPercent 40, the MY phase stops at 13 and
                    // starts ALL. ALL then steps every 10 ms until the bar reaches 53.
                    if (value <= osPercent + myPercent) {
                        handler.removeMessages(MSG_PROGRESS_ALL);
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS_ALL, 10);
                    }
                    break;
                case MSG_PROGRESS_MY:
                    progressBar.setProgress(++value);
                    if (value <= myPercent) {
                        handler.removeMessages(MSG_PROGRESS_MY);
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS_MY, 10);
                    } else {
                        // The switch to ALL happens once, when the value first passes myPercent.
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS_ALL, 0);
                    }
                    break;
                // The adapter is only created here, so the list shows nothing until the first load
                // completes.
                case MSG_LOAD_DONE:
                    handler.removeMessages(MSG_LOAD_DONE);
                    refreshMemoryViews();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new TaskAdapter();
                        listView.setAdapter(adapter);
                    }
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // This is the only place that clears the flag set when a dismissal animation
                    // starts, so the next dismissal must wait for this reload.
                    animating = false;
                    break;
            }
        }
    };
    private boolean loaded = false;

    /**
     * Resets the bar to 0 before the stepped animation starts from there.
     */
    protected void refreshMemoryViews() {
        progressBar.setProgress(0);
        osMemoryView.setMemoryText(memoryFormat.format(osMemory) + "");
        myMemoryView.setMemoryText(memoryFormat.format(myMemory) + "");
        // What is left is total minus both used parts; for example, 3800 - 1953.1 - 700 leaves
        // about 1146.9.
        lastMemoryView.setMemoryText(memoryFormat.format(totalMemory
                - osMemory - myMemory) + "");

        // For example, 1953.1 of 3800 gives about 51.4.
        osPercent = (osMemory / totalMemory * 100);
        myPercent = (myMemory / totalMemory * 100);
        progressBar.setMyMemory(myPercent);

        handler.sendEmptyMessage(MSG_PROGRESS_MY);
    }

    /**
     * Reads the row at this index, so it must run before that row is removed from taskItems.
     */
    private void removeItem(int position) {
        CacheCleaner.getInstance().killApp(taskItems.get(position).getProcessId(),
                taskItems.get(position).getPackName());
    }

    /**
     * Checked by each row's button, so only one collapse and reload runs at a time.
     */
    private boolean animating = false;

    /**
     * After the collapse ends, the app is killed and its row removed. The holder is then marked
     * removed, so getView inflates a new row instead of reusing the collapsed one, and a reload
     * brings the list back in line with what is still running.
     */
    private void dismissItem(final View view, final int position) {
        collapseView(view, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeItem(position);
                taskItems.remove(position);
                adapter.notifyDataSetChanged();
                ((ViewHolder) view.getTag()).removed = true;
                loadTaskList();
            }
        });
    }

    /**
     * The height is read once at the start, then shrinks linearly over 300 ms. For height 200 at
     * time 0.25 it is 150. At the last frame the view is hidden instead of being set to 0.
     */
    private void collapseView(final View view, Animation.AnimationListener listener) {

        final int height = view.getMeasuredHeight();

        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = height
                            - (int) (height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        anim.setDuration(300);
        view.startAnimation(anim);
    }

    /**
     * Every lookup goes through the shared resId field and the package name set in onCreate.
     */
    private void initViews() {
        resId = getResourceId("task_content_list", "id");
        listView = (ListView) findViewById(resId);
        resId = getResourceId("task_progressbar", "id");
        progressBar = (TaskProgressBar) findViewById(resId);
        resId = getResourceId("os_task_layout", "id");
        osMemoryView = (AppItemView) findViewById(resId);
        resId = getResourceId("my_task_layout", "id");
        myMemoryView = (AppItemView) findViewById(resId);
        resId = getResourceId("last_task_layout", "id");
        lastMemoryView = (AppItemView) findViewById(resId);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        TextView title_tv = (TextView) findViewById(R.id.tv_toolbar);
        title_tv.setText("内存管理");

        resId = getResourceId("progerss_layout", "id");
        progressLayout = (RelativeLayout) findViewById(resId);
        resId = getResourceId("content_layout", "id");
        contentLayout = (RelativeLayout) findViewById(resId);

        // These resource names are handed to AppItemView, which loads the dot drawables and name
        // texts itself.
        osMemoryView.setDrawableName("task_dot_my");
        myMemoryView.setDrawableName("task_dot_os");
        lastMemoryView.setDrawableName("task_dot_last");

        osMemoryView.setNameText("task_os_memory");
        myMemoryView.setNameText("app_name");
        lastMemoryView.setNameText("task_last_memory");

        // The back icon takes the same exit path as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });
    }

    /**
     * An enter animation of 0 means none, and the exit animation is looked up by name in this
     * package.
     */
    private void closeWithAnimation() {
        finish();
        overridePendingTransition(0, getResources().getIdentifier("task_out", "anim", getPackageName()));
    }

    /**
     * Scratch field overwritten by onCreate, initViews, getResourceId and getView; its value only
     * holds until the next lookup.
     */
    private int resId = 0;
    private static final String TAG3 = "TaskManagerActivityYh";
    private String packageName;
    private DecimalFormat decimalFormat = new DecimalFormat("#0.##");
    private PackageManager packageManager;

    /**
     * Also stores the result in resId. getIdentifier returns 0 when no resource has that name.
     */
    private int getResourceId(String name, String type) {
        resId = getResources().getIdentifier(name, type, packageName);
        return resId;
    }

    /**
     * Icon of this app, shown on row 0; returns null if the lookup fails.
     */
    public Drawable getAppIcon() {
        try {
            PackageManager pm = packageManager;
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppLabel() {
        try {
            PackageManager pm = packageManager;
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * dalvikPrivateDirty is reported in kB, so 20480 becomes "20". The text is shown as-is and
     * also parsed by the loader.
     */
    public String getDalvikMemoryText() {
        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        int[] pids = new int[1];
        pids[0] = pid;
        android.os.Debug.MemoryInfo[] memoryInfo2 = activityManager
                .getProcessMemoryInfo(pids);
        return String
                .valueOf(memoryFormat.format(memoryInfo2[0].dalvikPrivateDirty / 1024F));
    }

    /**
     * Only the first line is read, and everything from "MemTotal:" onward has its non-digits
     * stripped. For example, "MemTotal:  3891232 kB" gives 3891232. A missing or unreadable file
     * returns 0. A first line without that label makes substring throw, and the exception passes
     * to the caller.
     */
    public long getTotalMemory() {
        String meminfoPath = "proc/meminfo";
        String firstLine;
        String digits;
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(meminfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 2048);
            firstLine = bufferedReader.readLine();
            digits = firstLine.substring(firstLine.indexOf("MemTotal:")).replaceAll(
                    "\\D+", "");
            initial_memory = Long.parseLong(digits);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return initial_memory;
    }

    /**
     * availMem is in bytes and becomes kB to match MemTotal. For example, 4,000,000 kB total with
     * 2,048,000,000 bytes free gives 2,000,000.
     */
    public long getUsedMemory() {
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return (long) (getTotalMemory() - mi.availMem / 1024F);
    }

    /**
     * Row 0 always shows this app, and rows 1 to n map to taskItems at index position - 1, so the
     * count is one more than the list size, or 1 when the list is null.
     */
    class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (taskItems != null ? taskItems.size() : 0) + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row 0 and rows whose holder was marked removed always get a newly inflated view;
            // other recycled views reuse their holder.
            if (convertView == null || position == 0 || ((ViewHolder) convertView.getTag()).removed) {
                resId = getResources().getIdentifier("task_list_item_yh", "layout", getPackageName());
                convertView = LayoutInflater.from(TaskManagerActivity.this).inflate(resId, null);
                holder = new ViewHolder();
                resId = convertView.getResources().getIdentifier("task_game_iv", "id", packageName);
                holder.icon = (ImageView) convertView.findViewById(resId);
                resId = convertView.getResources().getIdentifier("task_game_btn", "id", packageName);
                holder.action = (Button) convertView.findViewById(resId);
                resId = convertView.getResources().getIdentifier("task_game_tv", "id", packageName);
                holder.name = (TextView) convertView.findViewById(resId);
                resId = convertView.getResources().getIdentifier("task_memory_tv", "id", packageName);
                holder.memory = (TextView) convertView.findViewById(resId);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row 0 has no action button, so this app cannot dismiss itself.
            if (position == 0) {
                holder.icon.setImageDrawable(getAppIcon());
                holder.name.setText(getAppLabel());
                holder.memory.setText(processMemoryText + " M");
                holder.action.setVisibility(View.GONE);
            } else {
                holder.icon.setImageDrawable(taskItems.get(position - 1).getIcon());
                holder.action.setVisibility(View.VISIBLE);
                holder.memory.setText(memoryFormat.format(taskItems.get(
                        position - 1).getMemSize()) + " M");
                holder.name.setText(taskItems.get(position - 1).getName());
                // The row view and position - 1 are captured for the click, because dismissItem
                // collapses that view and removes that index.
                final View itemView = convertView;
                holder.action.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Clicks during a collapse or its reload are ignored.
                        if (!animating) {
                            dismissItem(itemView, position - 1);
                        }
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * removed is set once a row has collapsed, so that view, now hidden, is never bound again.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        Button action;
        TextView memory;
        boolean removed = false;
    }
}
