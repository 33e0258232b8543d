package com.zenlalio.game;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's Application: holds the application context that fragments and helpers read.
 */
public class App extends Application {

    public static Context context;

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appContext = context;
    }
}
