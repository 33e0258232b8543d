package com.zenlalio.yljt.addgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.R;
import com.zenlalio.yljt.applist.AppListManager;
import com.zenlalio.yljt.download.addgame.DragAdapter;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import retrofit2.Retrofit;

/** Shared steps of the home grid tests: device apps, stored clones, the user, the main screen. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts from no stored clones and no cached user (a guest, grade 0), with the first-run steps done. */
    static void reset() {
        // Frames (and the home screen's endless swing animations) run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        // The app-list manager keeps the first context it is given; each test has a new app.
        try {
            java.lang.reflect.Field field = AppListManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        CacheManager.getInstance().put("skNativeInfo", null);
        CacheManager.getInstance().put(AppConfig.userInfo, null);
        FragmentFactory.getInstance().clear();
        PrefsUtil.putBoolean(app(), "SPKEY_GETSKINFO_ONLY_ONCE", true);
        PrefsUtil.putBoolean(app(), "SPKEY_ISCHECKED_ADDAPP", true);
    }

    /** Caches a logged-in user with the given grade (above 0 is a member). */
    static void user(String grade) {
        CacheManager.getInstance().put(AppConfig.userInfo,
                "{\"accessToken\":\"token-" + grade + "\",\"grade\":\"" + grade + "\"}");
    }

    /** An apk file with the given native library folders (e.g. "lib/arm64-v8a/"). */
    static File apk(String pkg, String... libDirs) throws Exception {
        File file = new File(app().getFilesDir(), pkg + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(pkg.getBytes("UTF-8"));
        zip.closeEntry();
        for (String dir : libDirs) {
            zip.putNextEntry(new ZipEntry(dir + "libapp.so"));
            zip.write(1);
            zip.closeEntry();
        }
        zip.close();
        return file;
    }

    /** Installs a launchable app on the device whose apk is the given file. */
    public static void installOnDevice(String pkg, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static SkNativeInfoBean2 cloneOf(String pkg, String name, int uid, File apk) {
        SkNativeInfoBean2 sk = new SkNativeInfoBean2();
        sk.setAppPackageName(pkg);
        sk.setAppName(name);
        sk.setUid(uid);
        sk.setApkPath(apk.getPath());
        File icon = new File(app().getFilesDir(), pkg + ".png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        sk.setIconPath(icon.getPath());
        sk.setGameId(String.valueOf(Math.abs(pkg.hashCode() % 100000)));
        sk.setFlag("0");
        sk.setAdt("0");
        return sk;
    }

    static void store(SkNativeInfoBean2... clones) {
        List<SkNativeInfoBean2> list = new ArrayList<>();
        for (SkNativeInfoBean2 sk : clones) {
            list.add(sk);
        }
        SkInfoUtils.saveInfo(list, false);
    }

    static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        versionChecked();
        return main;
    }

    /** Waits for the home screen's start-up version check and requests, whose answers would else reach a later test. */
    static void versionChecked() throws Exception {
        waitUntil(() -> app().getSharedPreferences(AppConfig.SP_INFO_YH, Context.MODE_PRIVATE).contains("SPKEY_ISNEW_VERSION"));
        answered();
    }

    /** Waits until every request sent through RetrofitClient is answered and its callback has run. */
    public static void answered() throws Exception {
        InvocationHandler service = Proxy.getInvocationHandler(RetrofitClient.getServiceApi());
        Field retrofit = service.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(service)).callFactory()).dispatcher();
        // A call counts as running until its callback has been posted to the main looper.
        waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    static CommonAppFragment home(MainActivity main) {
        return (CommonAppFragment) main.getSupportFragmentManager().findFragmentByTag("0");
    }

    static GridView grid(MainActivity main) {
        return (GridView) home(main).getView().findViewById(R.id.dragGridView2);
    }

    static DragAdapter adapter(MainActivity main) {
        return (DragAdapter) grid(main).getAdapter();
    }

    /** The grid cell at the position, laid out. */
    static View cell(MainActivity main, int position) {
        GridView grid = grid(main);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Broadcasts and network answers reach the main looper as its clock moves on.
            advance(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Drops the activity starts recorded so far. */
    static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
