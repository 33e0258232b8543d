package com.zenlalio.game;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.galtenor.staticslio.StatisticsManager;
import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.yljt.download.AppStyleConfig;
import com.zenlalio.yljt.download.StatisticsUploader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SmtServService extends Service {
    private boolean stopRequested = false;
    private static final String SRC_KEY = "src";
    private static final String ACTION_ADD_APPS = "com.galtenor.kxqp.action.addApps";
    private static final String ACTION_RECOM_ADD = "com.galtenor.kxqp.action.recom_app_add";
    private static final String ACTION_APP_SELECT = "com.galtenor.kxqp.action.app_select";
    private static final String ACTION_REFERRER = "com.galtenor.kxqp.action.referrer";
    private static final String ACTION_INIT = "com.galtenor.kxqp.action.init";
    private static final String ACTION_LOAD_AD = "com.galtenor.kxqp.swipe.action.loadAd";
    private static final String ACTION_SRVREADY = "com.galtenor.kxqp.action.srvready";
    public static final String ACTION_SMTSRV = "com.galtenor.kxqp.action.smtsrv";
    private static final String ACTION_T490 = "com.galtenor.kxqp.action.t490";
    private static final String ACTION_APPSFLYER = "com.galtenor.kxqp.action.appsflyer";
    public static final String ACTION_UPLOAD = "com.galtenor.kxqp.action.upload";
    public static final int RESULT_OK = 1;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_NONE = 0;
    private static final int MSG_EXIT = 1;
    private static final int MSG_RESERVED_2 = 2;
    private static final int MSG_USAGE_DIALOG = 3;
    private static final int MSG_UPLOAD_FIRST = 4;
    private static final int MSG_RECOM_ADD = 5;
    private static final int MSG_APP_SELECT = 6;
    private static final int MSG_REFERRER = 7;
    private static final int MSG_START_CNT = 8;
    private static final int MSG_PERMI_PAGE = 9;
    private static final int MSG_CHOICE_PAGE = 10;
    private static final int MSG_GUIDE_PAGE = 11;
    private static final int MSG_FB = 12;
    private static final int MSG_ADWORDS = 13;
    private static final int MSG_TWITTER = 14;
    private static final int MSG_OTHER_INSTALL = 15;
    private static final int MSG_LOAD_PLT = 16;
    private static final int MSG_LOAD_PLT_RETRY = 17;
    private static Context appContext;
    private static ISmtCntComp cntService;
    private static PluginInstaller gameSdk;
    private static ServiceConnection cntConnection;
    private static SharedPreferences folderPrefs;
    public static int doneState = 2;
    public static String savedPkgs;
    public static boolean defaultSetNeeded;
    public static boolean enabledA;
    public static boolean enabledB;
    public static int state;
    public static long lastSentTime;
    private Timer uploadTimer;
    private Timer periodicTimer;
    public static boolean flagQ;
    private static String pendingPkgs;
    private static long lastRunTime;
    private AlertDialog usageDialog;
    private IBinder binder;
    public static String lastAction;
    VersionManager helper;
    private static int style;
    private static int bannerStyle;
    private static int displayStyle;
    private int ignoredCount;
    private boolean needsDefault;
    int defSet;
    private final Handler handler;
    private static final String TAG = "SmtServServiceYH";
    private static final boolean DEBUG = false;

    public SmtServService() {
        this.uploadTimer = null;
        this.periodicTimer = null;
        this.usageDialog = null;
        this.binder = new LocalBinder();
        this.helper = null;
        this.ignoredCount = -1;
        this.needsDefault = true;
        this.defSet = -1;
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        Process.killProcess(Process.myPid());
                        break;
                    case 3:
                        // Strings are looked up by name at runtime, so these resource names must
                        // exist in the package.
                        int idUseUsageGrant = SmtServService.appContext.getResources().getIdentifier("usage_pemission_grant", "string", SmtServService.appContext.getPackageName());
                        String messageUsageGrant = SmtServService.appContext.getResources().getString(idUseUsageGrant);
                        int idGrant = SmtServService.appContext.getResources().getIdentifier("grant", "string", SmtServService.appContext.getPackageName());
                        String messageGrant = SmtServService.appContext.getResources().getString(idGrant);
                        int idLater = SmtServService.appContext.getResources().getIdentifier("exit_dialog_no", "string", SmtServService.appContext.getPackageName());
                        String messageLater = SmtServService.appContext.getResources().getString(idLater);
                        SmtServService.this.showUsageDialog((String)null, messageUsageGrant, messageGrant, messageLater);
                        break;
                    case 4:
                        SharedPreferences sharedPreference = SmtServService.appContext.getSharedPreferences("UPLOADTIME", 0);
                        boolean firstSent = sharedPreference.getBoolean("FIRST_SENT", false);
                        String pkgs;
                        if (!firstSent) {
                            pkgs = "A";
                            // displayStyle 5 or 6 selects "A" or "B". -1 means not yet known and
                            // is read from ConfigHelper first. Any other value keeps "A".
                            if (SmtServService.displayStyle == -1) {
                                SmtServService.displayStyle = AppStyleConfig.getDisplayStyle(SmtServService.appContext);
                            }

                            if (SmtServService.displayStyle == 5) {
                                pkgs = "A";
                            } else if (SmtServService.displayStyle == 6) {
                                pkgs = "B";
                            }

                            StatisticsManager.getInstance(SmtServService.appContext).upLoadBasicInfoStaticData("105", "200", false, pkgs, true);
                            long time = System.currentTimeMillis();
                            // An existing UPDATA_TIME is kept rather than overwritten. The current
                            // time is stored only when none exists yet, which starts the 8 hour
                            // cycle in PeriodicTask.
                            time = sharedPreference.getLong("UPDATA_TIME", time);
                            sharedPreference.edit().putLong("UPDATA_TIME", time).commit();
                            // FIRST_SENT makes this first-start upload happen once per install.
                            // Later uploads come only from PeriodicTask.
                            sharedPreference.edit().putBoolean("FIRST_SENT", true).commit();
                        }

                        Log.e("SmtServServiceYH", "in_recomapp");
                        pkgs = (String)msg.obj;
                        if (pkgs != null) {
                            // The recommended-app list is comma-separated, unlike the ';' lists
                            // used by messages 6 and 16.
                            String[] arr = pkgs.split(",");

                            for(int i = 0; i < arr.length; ++i) {
                                StatisticsUploader.uploadData(SmtServService.appContext, "460", arr[i], "recom_app_f000", "1");
                            }
                        }
                        break;
                    case 5:
                        StatisticsUploader.uploadData(SmtServService.appContext, "460", "recom_app_add", "1");
                        break;
                    case 6:
                        String intel = (String)msg.obj;
                        String[] arr = intel.split(";");

                        for(int i = 0; i < arr.length; ++i) {
                            StatisticsUploader.uploadData(SmtServService.appContext, "460", arr[i], "recom_app_selected", "1");
                        }
                        break;
                    case 7:
                        Date now = new Date();
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
                        String value = (String)msg.obj;
                        StatisticsUploader.uploadData(SmtServService.appContext, "483", value, "k001", "1");
                        break;
                    case 8:
                        SmtServService.this.bindCntService();
                        break;
                    case 9:
                        StatisticsUploader.uploadData(SmtServService.appContext, "490", "permi_page", "1");
                        break;
                    case 10:
                        StatisticsUploader.uploadData(SmtServService.appContext, "490", "choice_page", "1");
                        break;
                    case 11:
                        StatisticsUploader.uploadData(SmtServService.appContext, "490", "guide_page", "1");
                    // Case 11 falls through into this empty branch on purpose. It only reports,
                    // and message 2 and unknown codes do nothing.
                    case 2:
                    default:
                        break;
                    case 12:
                        String staticData = (String)msg.obj;
                        StatisticsUploader.uploadData(SmtServService.appContext, "483", staticData, "k001", "1");
                        break;
                    case 13:
                        Bundle outBundle = msg.getData();
                        String staticData_adwords = outBundle.getString("adwords_staticData");
                        String agenda = outBundle.getString("agency");
                        StatisticsUploader.uploadData(SmtServService.appContext, "483", staticData_adwords, "k001", "1", agenda);
                        break;
                    case 14:
                        Bundle twitterBundle = msg.getData();
                        String twitter_staticData = twitterBundle.getString("twitter_staticData");
                        String twitter_agency = twitterBundle.getString("agency");
                        StatisticsUploader.uploadData(SmtServService.appContext, "483", twitter_staticData, "k001", "1", twitter_agency);
                        break;
                    case 15:
                        Bundle otherInstallBundle = msg.getData();
                        String otherInstall_staticData = otherInstallBundle.getString("OtherInstall_staticData");
                        String otherInstall_agency = otherInstallBundle.getString("agency");
                        StatisticsUploader.uploadData(SmtServService.appContext, "483", otherInstall_staticData, "k001", "1", otherInstall_agency);
                        break;
                    case 16:
                    // The first attempt (16) and the single retry (17) share this code. Only 16
                    // schedules a retry. If 17 still finds the plugin layer uninitialised, the
                    // done broadcast is sent and state is set without loading anything, so waiting
                    // clients are not left hanging.
                    case 17:
                        try {
                            Log.d("SmtServServiceYH", "MSG_LOAD_PLT GameSdk.isPtInited() = " + PluginInstaller.getInstance().isVmReady());
                            if (!PluginInstaller.getInstance().isVmReady()) {
                                PluginInstaller.getInstance().init(SmtServService.appContext);
                                Log.d("SmtServServiceYH", "MSG_LOAD_PLT after msg.obj = " + msg.obj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (PluginInstaller.getInstance().isVmReady()) {
                            pkgs = (String)msg.obj;
                            if (pkgs != null && pkgs.length() > 0) {
                                SmtServService.this.loadPackages(pkgs);
                            }
                        } else if (msg.what == 16) {
                            // Only one retry is kept pending. The message fields are copied
                            // because msg is recycled once this handler returns.
                            SmtServService.this.handler.removeMessages(17);
                            Message message = SmtServService.this.handler.obtainMessage(17);
                            message.obj = msg.obj;
                            message.arg1 = msg.arg1;
                            message.arg2 = msg.arg2;
                            SmtServService.this.handler.sendMessageDelayed(message, 500L);
                        } else {
                            Intent intent = new Intent(SmtServService.this.getPackageName() + ".action.addList.done");
                            SmtServService.this.sendBroadcast(intent);
                            SmtServService.state = SmtServService.doneState;
                        }
                }

            }
        };
    }

    public void onCreate() {
        super.onCreate();
        state = 0;
        appContext = this;
        style = AppStyleConfig.getStyle(appContext);
        bannerStyle = AppStyleConfig.getBannerStyle(appContext);
        displayStyle = AppStyleConfig.getDisplayStyle(appContext);
        this.handler.removeMessages(8);
        // The counterpart service is bound 3 s after creation. An earlier pending bind request is
        // dropped first.
        this.handler.sendEmptyMessageDelayed(8, 3000L);
        GameUtilExt.getIntance().setContext(appContext);

        if (this.periodicTimer == null) {
            try {
                this.periodicTimer = new Timer();
                // The first run is after 3 minutes, then every 60 minutes. Timer creation errors
                // are swallowed, leaving periodicTimer set only if construction worked.
                this.periodicTimer.scheduleAtFixedRate(new SmtServService.PeriodicTask(), 3L * 60L * 1000L, 60L * 60000L);
            } catch (Throwable e) {
                ;
            }
        }

        if (folderPrefs == null) {
            // Mode 4 is MODE_MULTI_PROCESS, which exists only from API 11. Older releases use
            // private mode 0.
            folderPrefs = this.getSharedPreferences("folder", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        }

        this.defSet = folderPrefs.getInt("defSet", -1);
        // A default set is needed only when both styles are unset (-1) and defSet is neither 0 nor
        // 2.
        if (style == -1 && bannerStyle == -1) {
            if (this.defSet != 0 && this.defSet != 2) {
                this.needsDefault = true;
            } else {
                this.needsDefault = false;
            }
        } else {
            this.needsDefault = false;
        }

    }

    public void onDestroy() {
        super.onDestroy();
        this.stopForeground(true);
        if (this.uploadTimer != null) {
            this.uploadTimer.cancel();
            this.uploadTimer = null;
        }

        if (this.periodicTimer != null) {
            this.periodicTimer.cancel();
            this.periodicTimer = null;
        }

        // Unless the stop extra asked for shutdown, destruction restarts the counterpart service.
        // stopRequested is set in onStartCommand before stopService is called.
        if (!this.stopRequested) {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
            intent.setComponent(new ComponentName(this.getPackageName(), SmtCntService.class.getName()));
            this.startService(intent);
        }

    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (this.ignoredCount == -1) {
            // The counter is read once per service instance. -1 marks it as not loaded yet.
            this.ignoredCount = this.getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? 0 : 4).getInt("use_ignored", 0);
        }

        if(this.helper==null){
            this.helper = VersionManager.getInstance();
            this.helper.init(appContext);
        }

        if (intent != null) {
            this.stopRequested = intent.getBooleanExtra("stop", false);
            if (this.stopRequested) {
                this.unbindCntService();
                this.stopService(new Intent(this, SmtServService.class));
                // 2 is START_NOT_STICKY, so the system does not recreate the service after this
                // explicit stop.
                return 2;
            }

            int t;
            String value;
            if (action != null && action.equals("com.galtenor.kxqp.action.srvready")) {
                t = intent.getIntExtra("src", 0);
                if (t == 1) {
                    try {
                        Notification notification;
                        try {
                            // Notification.Builder.build() needs API 16. On older platforms the
                            // NoSuchMethodError leads to the bare Notification fallback below.
                            notification = (new Notification.Builder(appContext)).setSmallIcon(appContext.getResources().getIdentifier("icon", "drawable", appContext.getPackageName())).build();
                        } catch (NoSuchMethodError e) {
                            Log.d("SmtServServiceYH", "Notification.Builder NoSuchMethodError");
                            notification = null;
                        } catch (Exception e) {
                            Log.d("SmtServServiceYH", "Notification.Builder Exception");
                            notification = null;
                        }

                        if (notification == null) {
                            notification = new Notification();
                        }
                        if (Build.VERSION.SDK_INT >= 16) {
                            notification.priority = -2;
                        }
                        // The service enters the foreground briefly and then leaves it straight
                        // away (stopForeground below). Minimum priority (-2) is set where the
                        // field exists (API 16+). Any failure here is ignored.
                        this.startForeground(20732, notification);
                    } catch (Exception e) {
                        ;
                    }

                    this.stopForeground(true);
                }
                // RESULT_SUCCESS is 1, which onStartCommand's caller reads as START_STICKY.
                return RESULT_SUCCESS;
            }

            if (action != null && action.equals("com.galtenor.kxqp.action.smtsrv")) {
                return RESULT_SUCCESS;
            }

            if (action != null && action.equals("com.galtenor.kxqp.action.addApps")) {
                state = 1;
                value = intent.getStringExtra("pkgs");
                t = intent.getIntExtra("defSet", -1);
                // If the plugin layer is ready, packages load now. Otherwise loading goes through
                // message 16, which retries once after 500 ms. An earlier pending 16 is dropped so
                // only the newest list is loaded.
                if (PluginInstaller.getInstance().isVmReady()) {
                    this.loadPackages(value);
                } else {
                    Message message = this.handler.obtainMessage(16);
                    message.obj = value;
                    this.handler.removeMessages(16);
                    this.handler.sendMessage(message);
                }

                Message message = new Message();
                message.what = 6;
                message.obj = value;
                // The same pkgs string is reported as selected apps 30 s later. Message 6 splits
                // on ';', the same separator loadPackages uses.
                this.handler.sendMessageDelayed(message, 30000L);
                return RESULT_SUCCESS;
            }

            if (action != null && action.equals(ACTION_UPLOAD)) {
                value = intent.getStringExtra("comApkNames");
                Message message = new Message();
                Log.e("SmtServServiceYH", "firststart" + value);
                // Unlike the init action, this always overwrites displayStyle, even with -1.
                // Message 4 then reloads it from ConfigHelper.
                displayStyle = intent.getIntExtra("defDisplayStyle", -1);
                message.what = 4;
                message.obj = value;
                this.handler.sendMessageDelayed(message, 3000L);
                return RESULT_SUCCESS;
            }

            if (action != null && action.equals("com.galtenor.kxqp.action.recom_app_add")) {
                this.handler.sendEmptyMessageDelayed(5, 3000L);
                Log.e("SmtServServiceYH", "dianjijiahao ");
                return RESULT_SUCCESS;
            }

            if (action != null && action.equals(ACTION_REFERRER)) {
                value = intent.getStringExtra("referrer");
                Message msg = new Message();
                msg.what = 7;
                msg.obj = value;
                this.handler.sendMessageDelayed(msg, 30000L);
                return RESULT_SUCCESS;
            }

            if (action != null && action.equals("com.galtenor.kxqp.action.app_select")) {
                value = intent.getStringExtra("app_select");
                Log.e("SmtServServiceYH", value);
                Message msg = new Message();
                msg.obj = value;
                msg.what = 6;
                this.handler.sendMessageDelayed(msg, 0L);
                return RESULT_SUCCESS;
            }

            if (action != null && action.equals("com.galtenor.kxqp.action.init")) {
                if (displayStyle == -1) {
                    // displayStyle is taken from the intent only while it is still unset (-1).
                    displayStyle = intent.getIntExtra("defDisplayStyle", -1);
                }

                return RESULT_SUCCESS;
            }

            // The loadAd action, and any action not matched here, falls to super.onStartCommand.
            // So do the t490 and appsflyer intents whose flags or data are missing.
            if (action == null || !action.equals("com.galtenor.kxqp.swipe.action.loadAd")) {
                if (action != null && action.equals("com.galtenor.kxqp.action.t490")) {
                    boolean bl = intent.getBooleanExtra("guide_page", false);
                    if (bl) {
                        Message msg = new Message();
                        msg.what = 11;
                        this.handler.sendMessageDelayed(msg, 30000L);
                        return RESULT_SUCCESS;
                    }

                    bl = intent.getBooleanExtra("PermSetting", false);
                    if (bl) {
                        Message msg = new Message();
                        msg.what = 9;
                        this.handler.sendMessageDelayed(msg, 15000L);
                        return RESULT_SUCCESS;
                    }

                    bl = intent.getBooleanExtra("first_enable", false);
                    if (bl) {
                        Message msg = new Message();
                        msg.what = 10;
                        this.handler.sendMessageDelayed(msg, 15000L);
                        return RESULT_SUCCESS;
                    }
                } else if (action != null && action.equals(ACTION_APPSFLYER)) {
                    boolean bl = intent.getBooleanExtra("is_fb", false);
                    if (bl) {
                        String staticData_fb = intent.getStringExtra("Fb_staticData");
                        if (staticData_fb != null) {
                            Message message = new Message();
                            message.obj = staticData_fb;
                            message.what = 12;
                            this.handler.sendMessageDelayed(message, 20000L);
                            return RESULT_SUCCESS;
                        }
                    } else {
                        bl = intent.getBooleanExtra("is_adwords", false);
                        if (bl) {
                            String staticData_adwords = intent.getStringExtra("Adwords_staticData");
                            String adwordsAgencyInfo = intent.getStringExtra("agency");
                            Bundle outBundle = new Bundle();
                            outBundle.putString("adwords_staticData", staticData_adwords);
                            outBundle.putString("agency", adwordsAgencyInfo);
                            // Adwords requires both the data and the agency. Twitter and
                            // other-install require only the data, and the agency may be null.
                            if (staticData_adwords != null && adwordsAgencyInfo != null) {
                                Message message = new Message();
                                message.setData(outBundle);
                                message.what = 13;
                                this.handler.sendMessageDelayed(message, 20000L);
                                return RESULT_SUCCESS;
                            }
                        } else {
                            bl = intent.getBooleanExtra("is_twitter", false);
                            if (bl) {
                                String twitter_staticData = intent.getStringExtra("Twitter_staticData");
                                String twitterAgencyInfo = intent.getStringExtra("agency");
                                Bundle twitterBundle = new Bundle();
                                twitterBundle.putString("twitter_staticData", twitter_staticData);
                                twitterBundle.putString("agency", twitterAgencyInfo);
                                if (twitter_staticData != null) {
                                    Message message = new Message();
                                    message.setData(twitterBundle);
                                    message.what = 14;
                                    this.handler.sendMessageDelayed(message, 20000L);
                                    return RESULT_SUCCESS;
                                }
                            } else {
                                bl = intent.getBooleanExtra("is_otherInstall", false);
                                if (bl) {
                                    String otherInstall_staticData = intent.getStringExtra("OtherInstall_staticData");
                                    String otherInstallAgencyInfo = intent.getStringExtra("agency");
                                    Bundle otherInstallBundle = new Bundle();
                                    otherInstallBundle.putString("OtherInstall_staticData", otherInstall_staticData);
                                    otherInstallBundle.putString("agency", otherInstallAgencyInfo);
                                    if (otherInstall_staticData != null) {
                                        Message message = new Message();
                                        message.setData(otherInstallBundle);
                                        message.what = 15;
                                        this.handler.sendMessageDelayed(message, 20000L);
                                        return RESULT_SUCCESS;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return super.onStartCommand(intent, flags, startId);
        }

        // A null intent means the system restarted the service. The stop flag is cleared so a
        // later onDestroy restarts the counterpart service again.
        this.stopRequested = false;
        return RESULT_SUCCESS;
    }

    /**
     * Packages are prepared on the calling thread. They are then imported on a worker thread,
     * which always ends by broadcasting addList.done and setting state to doneState (2), even for
     * a null or empty list.
     */
    private void loadPackages(final String pkgs) {
        final VersionManager manager = VersionManager.getInstance();
        manager.init(this);
        if (pkgs != null && pkgs.length() > 0) {
            String[] pkgsArray = pkgs.split(";");
            if (pkgsArray != null) {
                // The loop stops at the first empty entry. With "a;;b", only "a" is prepared and
                // "b" is skipped, though split drops trailing empties.
                for(int i = 0; i < pkgsArray.length && pkgsArray[i].length() > 0; ++i) {
                    manager.preparePackage(pkgsArray[i]);
                }
            }
        }

        (new Thread() {
            public void run() {
                if (pkgs != null && pkgs.length() > 0) {
                    String[] pkgsArray = pkgs.split(";");
                    if (pkgsArray != null) {
                        for(int i = 0; i < pkgsArray.length && pkgsArray[i].length() > 0; ++i) {
                            GameInfo info = manager.getGameInfo(pkgsArray[i]);
                            if (info != null) {
                                if (GameUtilExt.getIntance().appInfoMeta(pkgsArray[i], SmtServService.appContext)) {
                                    GameUtilExt.getIntance().addGame(SmtServService.appContext);
                                }

                                GameUtilExt.getIntance().checkAndImportLoginSdk(SmtServService.appContext, pkgsArray[i]);
                                if (VersionManager.isSpecialPackage(pkgsArray[i])) {
                                    UserUtils.getInstance().importApk(SmtServService.appContext, info.savePath, pkgsArray[i]);
                                }
                            } else {
                                // A package whose GameInfo cannot be found after preparation is
                                // removed again, so it is not left half-registered.
                                manager.removePackage(pkgsArray[i]);
                            }
                        }
                    }
                }

                Intent intent = new Intent(SmtServService.this.getPackageName() + ".action.addList.done");
                SmtServService.this.sendBroadcast(intent);
                SmtServService.state = SmtServService.doneState;
            }
        }).start();
    }

    private void bindCntService() {
        if (cntConnection == null) {
            cntConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    SmtServService.cntService = ISmtCntComp.Stub.asInterface(service);
                }

                public void onServiceDisconnected(ComponentName name) {
                    SmtServService.cntService = null;
                    Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
                    intent.setComponent(new ComponentName(SmtServService.this.getPackageName(), SmtCntService.class.getName()));
                }
            };
        }

        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
            intent.setComponent(new ComponentName(this.getPackageName(), SmtCntService.class.getName()));
            // Flag 1 is Context.BIND_AUTO_CREATE. The application context is used so the binding
            // is not tied to this service's context. Failures are ignored, and message 8 calls
            // this once, 3 s after onCreate.
            this.getApplicationContext().bindService(intent, cntConnection, 1);
        } catch (Exception e) {
            ;
        }

    }

    private void unbindCntService() {
        // Nothing is unbound until onServiceConnected has set cntService. Clearing cntConnection
        // makes the next bind create a new connection.
        if (cntConnection != null && cntService != null) {
            this.getApplicationContext().unbindService(cntConnection);
            cntConnection = null;
            cntService = null;
        }
    }

    private void showUsageDialog(String title, String messageInfo, String postiveString, String negativeString) {
        // One dialog is built and reused. Each button clears usageDialog, so the next request
        // builds it again.
        if (this.usageDialog == null) {
            int iTheme = appContext.getResources().getIdentifier("theme_dialog_no_title", "style", appContext.getPackageName());
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext, iTheme);
            if (title != null) {
                dialogBuilder.setTitle(title);
            }

            if (messageInfo != null) {
                dialogBuilder.setMessage(messageInfo);
            }

            if (postiveString != null) {
                dialogBuilder.setPositiveButton(postiveString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings.UsageAccessSettingsActivity"));
                        SmtServService.appContext.startActivity(intent);
                        dialog.dismiss();
                        SmtServService.this.usageDialog = null;
                    }
                });
            }

            if (negativeString != null) {
                dialogBuilder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SmtServService.this.usageDialog = null;
                    }
                });
            }

            this.usageDialog = dialogBuilder.create();
        }

        // show() is skipped while the dialog is already visible, so repeated message 3 does not
        // stack dialogs.
        if (!this.usageDialog.isShowing() && appContext != null) {
            this.usageDialog.show();
        }

    }

    class PeriodicTask extends TimerTask {
        PeriodicTask() {
        }

        public void run() {
            // The null check outside the lock avoids synchronizing on null. The check is repeated
            // inside because another run may have cancelled and cleared the timer in the meantime.
            if (SmtServService.this.periodicTimer != null)
                synchronized(SmtServService.this.periodicTimer) {
                if (SmtServService.this.periodicTimer != null) {
                    long now = System.currentTimeMillis();
                    // Fired again within a second of the last run: restart the timer instead of running twice
                    if (Math.abs(now - SmtServService.lastRunTime) < 1000L) {
                        SmtServService.lastRunTime = 0L;
                        SmtServService.this.periodicTimer.cancel();
                        SmtServService.this.periodicTimer = null;
                        try {
                            SmtServService.this.periodicTimer = new Timer();
                            SmtServService.this.periodicTimer.scheduleAtFixedRate(new SmtServService.PeriodicTask(), 3L * 60L * 1000L, 60L * 60000L);
                        } catch (Throwable e) {
                            ;
                        }
                        return;
                    }
                }
            }
            Intent intent;
            // The swipe service is started only when style is non-zero and no banner style is set
            // (-1).
            if (SmtServService.style != 0 && SmtServService.bannerStyle == -1) {
                intent = new Intent("com.galtenor.kxqp.action.swpsrv");
                intent.setComponent(new ComponentName(SmtServService.appContext.getPackageName(), "com.torsarix.nui.swipe.SwipeServicer"));
                SmtServService.appContext.startService(intent);
            }

            // When the plugin layer is running but that package is not, a connectivity-change
            // intent is sent to it on a worker thread.
            if (PluginInstaller.getInstance().isVmReady()) {
                boolean installed = PluginInstaller.getInstance().isAppRunning("com.tencent.mm");
                if (!installed) {
                    Log.d("SmtServServiceYH", "to start com.tencent.mm");

                    (new Thread() {
                        public void run() {
                            ArrayList<String> pkgs = new ArrayList<>();
                            Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                            pkgs.add("com.tencent.mm");
                            PluginInstaller.getInstance().sendIntentToPackages(intent, pkgs);
                        }
                    }).start();
                }
            }

            intent = new Intent("com.galtenor.kxqp.action.cntsrv");
            intent.setComponent(new ComponentName(SmtServService.appContext.getPackageName(), SmtCntService.class.getName()));
            SmtServService.appContext.startService(intent);
            long lastTime = System.currentTimeMillis();
            long currTime = SmtServService.appContext.getSharedPreferences("UPLOADTIME", 0).getLong("UPDATA_TIME", lastTime);
            // 28800000 ms is 8 hours (8 * 60 * 60 * 1000). If UPDATA_TIME was never stored, the
            // default equals now, the difference is 0 and nothing is sent. So the first upload
            // must come from message 4, which stores the timestamp.
            if (Math.abs(lastTime - currTime) >= 28800000L) {
                String function = "A";
                if (SmtServService.displayStyle == -1) {
                    SmtServService.displayStyle = AppStyleConfig.getDisplayStyle(SmtServService.appContext);
                }

                if (SmtServService.displayStyle == 5) {
                    function = "A";
                } else if (SmtServService.displayStyle == 6) {
                    function = "B";
                }

                StatisticsManager.getInstance(SmtServService.appContext).upLoadBasicInfoStaticData("105", "200", false, function, false);
                SmtServService.appContext.getSharedPreferences("UPLOADTIME", 0).edit().putLong("UPDATA_TIME", lastTime).commit();
            }

            // This is the timestamp used by the duplicate-run check at the top of run().
            SmtServService.lastRunTime = System.currentTimeMillis();
        }
    }

    static {
        enabledA = true;
        enabledB = true;
        state = -1;
        style = 1;
        bannerStyle = -1;
        displayStyle = -1;
    }

    public class LocalBinder extends ISmtServiceComponent.Stub {
        public LocalBinder() {
        }

        public SmtServService getService() {
            return SmtServService.this;
        }

        @Override
        public void execute() {
        }
    }
}
