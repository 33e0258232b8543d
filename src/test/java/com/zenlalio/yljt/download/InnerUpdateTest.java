package com.zenlalio.yljt.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.CloneEngine;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.SpManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.AppServer;

/** The inner (built-in) copy of a clone: the update check of the home grid and the prompt before a launch. */
@RunWith(RobolectricTestRunner.class)
public class InnerUpdateTest {

    private static final String PKG = "com.example.game";

    private Application app;
    private Activity activity;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the installed app is an arm64 build
        File apk = new File(app.getFilesDir(), PKG + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libgame.so"));
        zip.write(1);
        zip.closeEntry();
        zip.close();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = 100;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Game";
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    private static Callable<Boolean> dialogShowing() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_right) != null;
            }
        };
    }

    private void innerCopyFrom(String served) throws Exception {
        File inner = new File(Arm64Utils.getInnerApkPath(app, PKG));
        inner.getParentFile().mkdirs();
        InputStream in = new URL(AppServer.start() + "download/" + served).openStream();
        Files.copy(in, inner.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
    }

    private SkNativeInfoBean2 cloneOfGame() {
        SkNativeInfoBean2 clone = new SkNativeInfoBean2();
        clone.setAppPackageName(PKG);
        clone.setUid(1);
        return clone;
    }

    /** A folder of apks copied to a folder that does not exist yet lands in that folder. */
    @Test
    public void apkFolderIsCopiedIntoANewFolder() throws Exception {
        File source = new File(app.getFilesDir(), "split");
        source.mkdirs();
        new FileOutputStream(new File(source, "base.apk")).close();
        File target = new File(app.getFilesDir(), "copy/" + PKG);
        assertTrue(FileUtil.copyApkFiles(app, source.getPath(), target.getPath(), true));
        assertTrue(new File(target, "base.apk").exists());
    }

    /** A repair that fails (the app is gone from the device) still takes its progress away. */
    @Test
    public void failedRepairClosesItsProgress() throws Exception {
        SkNativeInfoBean2 gone = new SkNativeInfoBean2();
        gone.setAppPackageName("com.example.gone");
        RepairUtil.repair(activity, gone);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog progress = ShadowDialog.getLatestDialog();
                return progress != null && !progress.isShowing();
            }
        });
    }

    @Test
    public void homeGridUpdateDownloadsTheNewerInnerCopy() throws Exception {
        InnerHandleUtil.checkAppUpdate(activity, cloneOfGame());

        waitUntil(dialogShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView yes = dialog.findViewById(R.id.tv_right);
        assertEquals(app.getString(R.string.update_yes), yes.getText().toString());
        yes.performClick();

        final File inner = new File(Arm64Utils.getInnerApkPath(app, PKG));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inner.exists() && ChannelInfo.getApkVersionCodeByPath(app, inner.getPath()) == 120;
            }
        });
        assertEquals(120, ChannelInfo.getApkVersionCodeByPath(app, Arm64Utils.getDownloadApkPath(app, PKG)));
    }

    @Test
    public void homeGridUpdateWithTheListedCopyAlreadyInside() throws Exception {
        innerCopyFrom("com.example.game64.apk");

        InnerHandleUtil.checkAppUpdate(activity, cloneOfGame());

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.now_is_the_last_version).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void olderInnerCopyPromptsBeforeTheLaunchAndRemembersTheOptOut() throws Exception {
        innerCopyFrom("com.example.game110.apk");
        PluginInstaller.getInstance().init(app);
        CloneEngine.put(0, PKG, Arm64Utils.getInnerApkPath(app, PKG));
        VersionManager.pullConfigFromServer(app, null);
        AppInfo appInfo = cloneOfGame();
        appInfo.setUid(0);
        appInfo.setImportFromSdCard(true);
        final int[] result = {-1};
        InnerApkUpdater.ResultCallback callback = new InnerApkUpdater.ResultCallback() {
            @Override
            public void onResult(int code) {
                result[0] = code;
            }
        };

        InnerApkUpdater.checkNeedUpdate(activity, appInfo, callback);

        // ui_force_type 1: "continue" stays, with the opt-out box
        waitUntil(dialogShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView cont = dialog.findViewById(R.id.tv_left);
        assertEquals(View.VISIBLE, cont.getVisibility());
        assertEquals(app.getString(R.string.mutli_wechat_continue_launch), cont.getText().toString());
        assertEquals(app.getString(R.string.update_now), ((TextView) dialog.findViewById(R.id.tv_right)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_checkbox).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.cb_noToast)).setChecked(true);
        cont.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] == InnerApkUpdater.ResultCallback.RESULT_OK;
            }
        });
        assertEquals(120, SpManager.getInt(app, "inner_app", "_exceed_install_not_remind" + PKG, 0));

        // opted out for version 120: the next launch goes ahead without asking
        result[0] = -1;
        ShadowDialog.reset();
        InnerApkUpdater.checkNeedUpdate(activity, appInfo, callback);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] == InnerApkUpdater.ResultCallback.RESULT_OK;
            }
        });
        assertNull(ShadowDialog.getLatestDialog());
    }
}
