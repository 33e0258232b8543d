package com.zenlalio.game;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.GameUtilBuild;
import com.zenlalio.yljt.addgame.PrefsUtil;

/**
 * The manifest's Application: holds the application context that fragments and helpers read, and
 * on launches after the user has agreed to the privacy terms starts what the splash screen starts
 * on agreement: statistics, the clone engine and the service actions.
 */
public class App extends Application {

    public static Context context;

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appContext = context;
        if (PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_SHOW_PRIVACY_DIALOG")) {
            GameUtilBuild.getIntance().initStatitics(context, GameUtilBuild.getIntance().getCurProcessName());
            PluginInstaller.getInstance().init(context);
            startSmtService("com.galtenor.kxqp.action.upload");
            startSmtService("com.galtenor.kxqp.action.smtsrv");
        }
    }

    private void startSmtService(String action) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(getPackageName(), SmtServService.class.getName()));
        startService(intent);
    }
}
