/*
 * Shows the apps held in list 1 of AppListManager in a grid and launches them, either inside the
 * plugin's virtual environment or through a detail screen. Startup runs createContentView (plugin
 * init and receiver registration), then initViews, then initData; onResume and the adapter's
 * data-change callback call refreshList, which switches between the grid and an empty-state
 * prompt. Starting an app first checks the ABI and the stored APK; if the APK's architecture does
 * not match, a serial background task deletes it, copies in the copy installed on the device,
 * reinstalls it and then launches. Adding an app goes through AddAllAppFragment with request code
 * 100, and its result reloads the list and offers to uninstall the original. HomeKeyReceiver
 * closes the screen when the user presses Home or opens recent apps.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.download.AbiManager;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;
import com.zenlalio.yljt.download.CacheCleaner;
import com.zenlalio.yljt.download.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivSpaceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PrivSpacActivity";

    private TextView titleText;
    private ImageView backIcon;
    private Button addButton;
    private PrivGridView gridView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private PrivAppAdapter appAdapter;

    private PluginInstaller pluginInstaller;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private HomeKeyReceiver homeKeyReceiver;

    @Override
    protected View createContentView() {
        // The plugin installer must be initialized before launchApp queries isVmReady and
        // isInstalled; doing it here puts it ahead of any click.
        pluginInstaller = PluginInstaller.getInstance();
        pluginInstaller.init(mContext);

        homeKeyReceiver = new HomeKeyReceiver();
        // HomeKeyReceiver reads the "reason" extra of these broadcasts to decide whether to close
        // the screen.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);

        return LayoutInflater.from(mContext).inflate(R.layout.activity_priv_spac, null);
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.tv_toolbar);
        backIcon = findViewById(R.id.iv_back);
        addButton = findViewById(R.id.bt_add_privadd);

        gridView = findViewById(R.id.priv_gridView);
        emptyIcon = findViewById(R.id.iv_no_app);
        emptyText = findViewById(R.id.tv_noapp_desc);
    }

    @Override
    protected void initData() {
        titleText.setText("小猫框架32");
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The same list index 1 is read in refreshList and onActivityResult, so all three show one
        // list.
        List<AppInfo> list = AppListManager.getInstance(mContext).getAppList(1);

        // The adapter is created and attached only once; later calls replace its data instead of
        // attaching a new adapter.
        if (appAdapter == null) {
            appAdapter = new PrivAppAdapter(mContext);
            gridView.setAdapter(appAdapter);
        }
        appAdapter.setData(list);
        Log.d(TAG, "listsize initData= " + list.size());

        appAdapter.setOnAddClickListener(new PrivAppAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                // Uses the same request code 100 as the add button, so both paths reach the same
                // branch of onActivityResult.
                startActivityForResult(new Intent(PrivSpaceActivity.this, AddAllAppFragment.class),100);
            }
        });

        appAdapter.setOnItemClickListener(new PrivAppAdapter.OnAppClickListener() {
            @Override
            public void onItemClick(AppInfo appInfo) {
                PluginInstaller.getInstance();
                Log.d(TAG, "startGame: pkgName = " + appInfo.getAppPackageName());
                startApp(appInfo);
            }
        });

        appAdapter.setOnDataChangedListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                refreshList();
            }
        });
    }


    /**
     * Proceeds only when AbiManager reports a usable 64-bit install and the stored APK file
     * exists; otherwise it just logs and returns. A matching APK is launched at once, while a
     * mismatching one is rebuilt in the background from the device-installed copy before
     * launching, with a loading dialog shown meanwhile.
     */
    private void startApp(final AppInfo appInfo) {
        Log.d(TAG, "startApp: " + appInfo);
        if (!AbiManager.isAppAbi64Installed(mContext, appInfo)) {
            Log.d(TAG, "startApp: checkApkCanUse false");
            return;
        }
        final String apkPath = appInfo.getPath();
        final File file=new File(apkPath);
        if (file.exists()) {
            final boolean armMatch = Arm64Utils.isArmMatch(mContext, appInfo.getAppPackageName(), apkPath);
            Log.d(TAG, "startApp: armMatch = " + armMatch);
            if (!armMatch) {
                LoadingDialog.show(mContext);
                // The serial executor runs these tasks one at a time, and the deletion, copy and
                // install all happen off the main thread.
                ThreadPools.executeComputationViaSerial(new Runnable() {
                    public void run() {
                        // The mismatching APK is removed before any check, so if a later step
                        // fails the stored file is gone and the next tap only logs that the file
                        // does not exist.
                        FileUtil.deleteRecursively(file);
                        boolean appInstalled = ChannelInfo.isAppInstalled(PrivSpaceActivity.this.mContext, appInfo.getAppPackageName());
                        Log.d(TAG, "startApp: appInstalled = " + appInstalled);
                        // Each of the four outcomes (not installed, architecture still
                        // mismatching, copy failed, copy succeeded) posts a main-thread task that
                        // dismisses the loading dialog; only the success path launches the app,
                        // and only the not-installed path shows a toast.
                        if (appInstalled) {
                            boolean checkArmMatch = Arm64Utils.isArmMatch(mContext, appInfo.getAppPackageName());
                            Log.d(TAG,"startApp: checkArmMatch = " + checkArmMatch);
                            if (checkArmMatch) {
                                String packageSourceDir = ChannelInfo.getInstalledApkPath(PrivSpaceActivity.this.mContext, appInfo.getAppPackageName());
                                // Overwrites the stored APK path with the device-installed APK, so
                                // the same path is then reinstalled under the app's uid.
                                boolean copyFile = FileUtil.copyFile(packageSourceDir, apkPath);
                                Log.d(TAG, "startApp: copyFile = " + copyFile + ", " + apkPath);
                                if (copyFile) {
                                    // installApk's return value is only logged; the launch on the
                                    // main thread proceeds regardless of it.
                                    Log.d(TAG, "startApp: ret = "
                                            + UserUtils.getInstance().installApk(PrivSpaceActivity.this.mContext, apkPath, true, appInfo.getUid()));

                                    ThreadPools.runOnMainThread(new Runnable() {
                                        public void run() {
                                            LoadingDialog.dismiss();
                                            launchApp(appInfo);
                                        }
                                    });
                                } else {
                                    ThreadPools.runOnMainThread(new Runnable() {
                                        public void run() {
                                            LoadingDialog.dismiss();
                                        }
                                    });
                                }
                            } else ThreadPools.runOnMainThread(new Runnable() {
                                public void run() {
                                    LoadingDialog.dismiss();
                                }
                            });
                        } else ThreadPools.runOnMainThread(new Runnable() {
                            public void run() {
                                ToastUtils.show(PrivSpaceActivity.this.mContext, R.string.uninstall);
                                LoadingDialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                launchApp(appInfo);
            }
        } else {
            Log.e(TAG, "startApp: file not exists = " + apkPath);
        }
    }


    /**
     * Launches directly only when the virtual environment is ready, the package is installed for
     * this uid and CacheCleaner returns package info for it; it then copies the AppInfo fields
     * into a SkNativeInfoBean2 and hands off to openNativeApp. In every other case it opens
     * AppDetailActivity instead.
     */
    private void launchApp(AppInfo appInfo) {
        Log.d(TAG, "launchApp: "+appInfo);
        if (pluginInstaller.isVmReady()) {
            // The empty branch lets a package not installed under this uid fall through to the
            // detail screen below.
            if (appInfo != null && !pluginInstaller.isInstalled(appInfo.getAppPackageName(), appInfo.getUid())) {
            } else {
                if (CacheCleaner.getInstance().getPackageInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0) != null) {
                    SkNativeInfoBean2 temp = new SkNativeInfoBean2();
                    temp.setDownloadStatus(appInfo.getDownloadStatus());
                    temp.setFlag(appInfo.getFlag() );
                    temp.setCid(appInfo.getCid());
                    temp.setGameId(appInfo.getGameId());
                    temp.setAdt(appInfo.getAdt());
                    temp.setAppPackageName(appInfo.getAppPackageName());
                    temp.setAppName(appInfo.getAppName());
                    temp.setIconPath(appInfo.getIconPath());
                    temp.setApkPath(appInfo.getPath());
                    temp.setUid(appInfo.getUid());
                    openNativeApp(temp);
                    return;
                }
            }
        }
        Intent startAppDetailIntent = new Intent(mContext, AppDetailActivity.class);
        // Uid 0 keeps the plain name; any other uid appends uid + 1, so an app named "Game" with
        // uid 1 is shown as "Game2".
        if (appInfo.getUid() == 0) {
            startAppDetailIntent.putExtra("appName", appInfo.getAppName());
        } else {
            startAppDetailIntent.putExtra("appName", appInfo.getAppName() + (appInfo.getUid() + 1));
        }
        startAppDetailIntent.putExtra("iconpath", appInfo.getIconPath());
        startAppDetailIntent.putExtra("packageName", appInfo.getAppPackageName());
        startAppDetailIntent.putExtra("path", appInfo.getPath());
        startAppDetailIntent.putExtra("uid", appInfo.getUid());
        startAppDetailIntent.putExtra("isPrivate", true);
        mContext.startActivity(startAppDetailIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.bt_add_privadd:
                startActivityForResult(new Intent(this, AddAllAppFragment.class),100);
                break;


            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up apps added or removed while another screen was in front.
        refreshList();
    }

    private void refreshList() {
        List<AppInfo> list =  AppListManager.getInstance(mContext).getAppList(1);
        // A non-empty list hides the empty icon, empty text and add button and hands the list to
        // the adapter; an empty list shows those three views and leaves the adapter's data as it
        // was.
        if (list.size() > 0) {
            if (appAdapter == null) {
                appAdapter = new PrivAppAdapter(mContext);
                gridView.setAdapter(appAdapter);
            }
            emptyIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            appAdapter.setData(list);
        } else {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 100 is handled; the "pkg" extra names the
        // added package and is later used to build the uninstall request.
        if (resultCode == RESULT_OK) {
            if(requestCode==100){
                final String pkg = data.getStringExtra("pkg");
                Log.d(TAG, pkg);
                ArrayList<AppInfo> list =  AppListManager.getInstance(mContext).getAppList(1);
                Log.d(TAG, "listsize Result= " + list.size());
                if (appAdapter == null) {
                    appAdapter = new PrivAppAdapter(mContext);
                    gridView.setAdapter(appAdapter);
                }
                appAdapter.setData(list);
                showToast("添加成功");

                // The dialog offers to uninstall the device copy of the app: "保留" only dismisses
                // it, while "卸载" dismisses it and sends ACTION_DELETE for package:pkg, which opens
                // the system uninstall prompt.
                final AlertDialog dialog = DialogUtil.createDialog(mContext, R.layout.dialog_basic_view);
                TextView title = dialog.findViewById(R.id.tv_basic_dialog_title);
                title.setText("添加成功");
                TextView desc = dialog.findViewById(R.id.tv_basic_dialog_desc);
                desc.setText("是否卸载原应用？\n卸载前请备份数据");
                TextView cancel = dialog.findViewById(R.id.tv_basic_dialog_cancel);
                cancel.setText("保留");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView ok = dialog.findViewById(R.id.tv_basic_dialog_ok);
                ok.setText("卸载");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Intent uninstall_intent = new Intent();
                        uninstall_intent.setAction(Intent.ACTION_DELETE);
                        uninstall_intent.setData(Uri.parse("package:" + pkg));
                        startActivity(uninstall_intent);
                    }
                });
            }
        }

    }
    /**
     * Asks UserUtils whether the APK can run inside the virtual environment and, if so, launches
     * it there with its package name and uid. Otherwise it shows the "ad_not_support" string,
     * looked up by name, and falls back to the device: the installed app's launch intent if one
     * exists, or else the APK opened with the system package installer.
     */
    public void openNativeApp(SkNativeInfoBean2 info) {
        //判断当前设备是否支持原生应用直玩
        UserUtils useUtils = UserUtils.getInstance();
        boolean ban = useUtils.isSupported(info.getApkPath());
        if (ban) {
            //拼装应用，打开应用
            useUtils.launchApp(mContext, info.getApkPath(), info.getAppPackageName(),
                    info.getUid());
            Log.d(TAG, "app uid = " + info.getUid());
        } else {
            String adnotsupport = mContext.getResources().getString(mContext.getResources().getIdentifier("ad_not_support", "string", mContext.getPackageName()));
            Toast.makeText(mContext, adnotsupport, Toast.LENGTH_SHORT).show();
            // Any exception from the device fallback is caught and ignored, so the user sees only
            // the toast.
            try {
                Intent startIntent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(info.getAppPackageName());
                if (startIntent != null) {
                    mContext.startActivity(startIntent);
                    Activity activity = (Activity) mContext;
                } else {
                    Uri uri = Uri.fromFile(new File(info.getApkPath()));
                    // The explicit package installer activity is tried first; if starting it
                    // throws, a plain ACTION_VIEW intent for the same APK lets the system pick a
                    // handler.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                        mContext.startActivity(intent);
                    } catch (Exception ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 注销广播接收者
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in createContentView; the null check skips unregistering if
        // that never ran.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * Finishes this activity when a close-system-dialogs broadcast carries the reason "homekey" or
     * "recentapps"; any other reason, or a missing one, is ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                        finish();
                    } else if (reason.equals(recentAppsValue)) {
                        finish();
                    }
                }
            }
        }
    }

}
