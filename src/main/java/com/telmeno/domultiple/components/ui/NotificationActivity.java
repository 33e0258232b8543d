/*
 * Shows a global notification switch and a per-app switch list for the apps returned by
 * AppRepository. The global flag is stored in AdFreePrefs under "notification_all", and each app's
 * flag is stored in its AppSetting row. Every toggle builds CustomizeAppData records and pushes
 * them on a background "sync-setting" thread to a CloneClient for each ABI helper the device has,
 * 64-bit first and 32-bit second. The app list is loaded once in onCreate before the views are set
 * up, and the adapter and the global switch handler both read that same list.
 */
package com.telmeno.domultiple.components.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telmeno.clone.CloneClient;
import com.telmeno.clone.CustomizeAppData;
import com.telmeno.domultiple.TelmenoApp;
import com.telmeno.domultiple.R;
import com.telmeno.domultiple.db.AppSetting;
import com.telmeno.domultiple.db.AppSettingDao;
import com.telmeno.domultiple.widget.BlueSwitch;
import com.telmeno.domultiple.widget.FixedListView;
import com.telmeno.domultiple.widget.PackageSwitchListAdapter;

import io.AdFreePrefs;
import io.AppRepository;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

    private BlueSwitch notificationSwitch;
    private FixedListView appsListView;
    private PackageSwitchListAdapter adapter;
    private Context context;
    /**
     * Filled once by loadApps and shared by the adapter, the global switch handler and the
     * visibility checks, so it must be assigned before setupViews runs.
     */
    private List<AppSetting> apps;
    private TextView enable_per_app_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity_layout);
        context = this;
        // loadApps has to come first, because setupViews hands apps to the adapter and calls
        // apps.size(), which would throw on a null list.
        loadApps();
        setupViews();
    }
    private void loadApps() {
        apps = AppRepository.getInstance(this).getAppSettings();
    }

    private void setupViews() {
        setActivityTitle(getString(R.string.notification));
        notificationSwitch = (BlueSwitch) findViewById(R.id.switch_notification);
        appsListView = (FixedListView) findViewById(R.id.switch_notifications_apps);
        adapter = new PackageSwitchListAdapter(context);
        adapter.setOnItemToggleListener(new PackageSwitchListAdapter.OnItemToggleListener() {
            @Override
            public void onToggle(AppSetting app, boolean on) {
                // The row's AppSetting is updated in memory and in the database first. Then a
                // CustomizeAppData for the same package and user is saved with the new flag, so
                // the local copy is written before the helpers are told.
                app.setEnabled(on);
                AppSettingDao.update(context,app);
                final CustomizeAppData data = CustomizeAppData.create(app.getPackageName(), app.getUserId());
                data.enabled = on;
                data.save();
                // The calls to the helper processes run off the main thread, and each helper
                // present for the device's ABIs receives the same data object.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(TelmenoApp.hasArm64()){
                            CloneClient client = new CloneClient(NotificationActivity.this, "com.telmeno.domultiple.arm64");
                            client.sync(app.getPackageName(), app.getUserId(), data);
                        }
                        if(TelmenoApp.hasArm32()){
                            CloneClient client = new CloneClient(NotificationActivity.this, "com.tencent.Stay.id.arm32");
                            client.sync(app.getPackageName(), app.getUserId(), data);
                        }
                    }
                }, "sync-setting");
                t.start();
            }
        });
        adapter.setItemChecker(new PackageSwitchListAdapter.ItemChecker() {
            @Override
            public boolean isItemChecked(AppSetting app) {
                // A null row shows as unchecked instead of throwing.
                if (app == null) return false;
                return app.isEnabled();
            }
        });
        appsListView.setAdapter(adapter);
        adapter.setItems(apps);
        // The global flag defaults to on when it has never been stored.
        final boolean notificationAllOn = AdFreePrefs.getBoolean(context, "notification_all", true);
        notificationSwitch.setChecked(notificationAllOn);
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean notificationOn = ((BlueSwitch)v).isChecked();
                // The new global state is persisted before any syncing starts.
                AdFreePrefs.putBoolean(context, "notification_all", notificationOn);
                if (notificationOn) {
                    appsListView.setVisibility(View.VISIBLE);
                    // Turning on re-syncs every app with the CustomizeAppData that create yields,
                    // without overriding its enabled field. The helpers therefore receive each
                    // record's own enabled value rather than a blanket true.
                    final ArrayList<CustomizeAppData> list = new ArrayList<>();
                    for(AppSetting app : apps) {
                        list.add(CustomizeAppData.create(app.getPackageName(), app.getUserId()));
                    }
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (TelmenoApp.hasArm64()) {
                                CloneClient client = new CloneClient(NotificationActivity.this, "com.telmeno.domultiple.arm64");
                                for(CustomizeAppData data : list) {
                                    client.sync(data.packageName, data.userId, data);
                                }
                            }
                            if (TelmenoApp.hasArm32()) {
                                CloneClient client = new CloneClient(NotificationActivity.this, "com.tencent.Stay.id.arm32");
                                for(CustomizeAppData data : list) {
                                    client.sync(data.packageName, data.userId, data);
                                }
                            }
                        }
                    }, "sync-setting");
                    t.start();
                    // The per-app hint reappears only when there is at least one app to toggle.
                    if (apps.size() > 0) {
                        enable_per_app_txt.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Turning off sends enabled=false for every app to the helpers, but only in
                    // these temporary records. Nothing here calls save or touches the AppSetting
                    // rows.
                    final ArrayList<CustomizeAppData> list = new ArrayList<>();
                    for(AppSetting app : apps) {
                        CustomizeAppData data = CustomizeAppData.create(app.getPackageName(), app.getUserId());
                        data.enabled = false;
                        list.add(data);
                    }
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (TelmenoApp.hasArm64()) {
                                CloneClient client = new CloneClient(NotificationActivity.this, "com.telmeno.domultiple.arm64");
                                for(CustomizeAppData data : list) {
                                    client.sync(data.packageName, data.userId, data);
                                }
                            }
                            if (TelmenoApp.hasArm32()) {
                                CloneClient client = new CloneClient(NotificationActivity.this, "com.tencent.Stay.id.arm32");
                                for(CustomizeAppData data : list) {
                                    client.sync(data.packageName, data.userId, data);
                                }
                            }
                        }
                    }, "sync-setting");
                    t.start();
                    adapter.notifyDataSetChanged();
                    appsListView.setVisibility(View.INVISIBLE);
                    enable_per_app_txt.setVisibility(View.INVISIBLE);

                }
            }
        });
        // The lookup comes after the click listener is attached, which works because the listener
        // only runs on a later tap, once this field is assigned.
        enable_per_app_txt = (TextView) findViewById(R.id.enable_per_app_txt);
        // The per-app hint shows only with at least one app and the global switch on; the list is
        // hidden while the switch is off.
        if (apps.size() == 0 || !notificationAllOn) {
            enable_per_app_txt.setVisibility(View.INVISIBLE);
        }
        if (!notificationAllOn) {
            appsListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home button closes the screen, and every other item goes to
        // BaseActivity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
