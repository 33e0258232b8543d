/*
 * Wraps one Context given at construction and forwards common calls to it, so callers can hold
 * this helper instead of the Context. Each method is a one-line delegation, except getResources,
 * which goes through PluginResources instead of the Context.
 */
package com.zenlalio.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * 
 * 类描述： 包装Context的常用方法
 * 
 */
public class ContextHelper {

    /**
     * FLAG_DEFAULT and FLAG_NONE both equal 0, so either can be passed where a zero mode or flag
     * set is expected, such as the mode argument of getSharedPreferences.
     */
    public static final int FLAG_DEFAULT = 0;

    public static final int FLAG_NONE = 0;

    /**{@link android.content.Context#CONNECTIVITY_SERVICE}*/
    public static final String CONNECTIVITY_SERVICE = Context.CONNECTIVITY_SERVICE;
    
    /**
     * Never reassigned after the constructor. Most forwarding methods dereference it directly, so
     * a helper built with null fails on those calls.
     */
    private Context context;
    
    public ContextHelper(Context context) {
        this.context = context;
    }

    /**{@link android.content.Context#getPackageName()}*/
    public String getPackageName() {
        return context.getPackageName();
    }

    /**{@link android.content.Context#startService(android.content.Intent)}*/
    public ComponentName startService(Intent intent) {
        return context.startService(intent);
    }

    /**{@link android.content.Context#startActivity(android.content.Intent)}*/
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    /**{@link android.content.Context#sendBroadcast}*/
    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
    
    /**{@link android.content.Context#getSystemService}*/
    public Object getSystemService(String name) {
        return context.getSystemService(name);
    }
    
    /**{@link android.content.Context#getString(int)}*/
    public final String getString(int resId) {
        return context.getString(resId);
    }

    /**{@link android.content.Context#getString(int, Object...)}*/
    public final String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    /**{@link android.content.Context#getResources()}*/
    public Resources getResources() {
        return PluginResources.getMainResources(context);
    }

    /**{@link android.content.Context#getSharedPreferences(String, int)}*/
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
    
    /**{@link android.content.Context#getPackageManager}*/
    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }
    
}
