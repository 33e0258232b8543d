/*
 * Builds a payment handler by reflection. A pay type picks a class name, the plugin jar for it is
 * loaded through an InitialData instance, and the named class's static getInstance(Context) result
 * is returned as a PayBase.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.text.TextUtils;

public class PayFactory {

    public static final int PAY_TYPE_ALI = 1;//支付宝支付
    public static final int PAY_TYPE_WX = 2;//微信支付

    /**
     * Indexed directly by the pay-type constants; index 0 is an empty placeholder.
     */
    public static final String[] PAY_CLASS_NAMES = {"", "com.torsarix.nui.pay.ali.AliPay", "com.zenlalio.yljt.addgame.WxPayManager"};


    public static PayBase getPayInstance(Context context, int payType) {
        String className = "";
        String interfaName = null;


        // ReflectUtil's shared class loader is set once from the application context, and later
        // lookups reuse it.
        if (ReflectUtil.mClassLoader == null) {
            Context applicationContext = context.getApplicationContext();
            ClassLoader classLoader = applicationContext.getClassLoader();
            ReflectUtil.mClassLoader = classLoader;
        }

        // Only PAY_TYPE_WX selects a class; any other type leaves className empty, and the method
        // returns null below.
        switch (payType) {
            case PAY_TYPE_WX:
                interfaName = "wx";

                className = PAY_CLASS_NAMES[PAY_TYPE_WX];
                break;
        }
        if (className == null || "null".equals(className) || "".equals(className)) {
            return null;
        }
        // 先加载支付插件 jar

        if (!TextUtils.isEmpty(interfaName)) {
            // Before the class lookup, InitialData.getInstance(context) is called and
            // loadDynamicJar(interfaName, className) is invoked on the result; if either step
            // yields null, the lookup still goes ahead.
            Class clazz = ReflectUtil.getClass("com.torsarix.nui.ui.InitialData");
            Object inItData = null;
            if (clazz != null) {
                inItData = ReflectUtil.invokeMethod(Context.class, context, "getInstance", clazz);
                if (inItData != null) {
                    ReflectUtil.invokeMethod(new Class[]{String.class, String.class}, new Object[]{interfaName, className}, "loadDynamicJar", inItData);
                }
            }
        }
        Class clazz = ReflectUtil.getClass(className);
        if (clazz == null) {
            return null;
        }
        return (PayBase) ReflectUtil.invokeMethod(Context.class, context, "getInstance", clazz);
    }
}
