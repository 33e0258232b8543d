/*
 * Performs reflective method calls, object construction, class loading and field reads by name,
 * and turns every caught failure into a logged message and a null return. Instance and static
 * calls look up only public methods and fields, including inherited ones. Construction and class
 * loading resolve names through the shared classLoader field and defer class initialization. The
 * single-argument overloads wrap their type and value into one-element arrays and delegate to the
 * array forms.
 */
package com.zenlalio.yljt.ara40lhg.reflect;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

    private static String tag = "Reflecting";

    /**
     * Must be set before newInstance or loadClass is called. Class.forName with a null loader
     * searches only the bootstrap loader, so application classes would not be found.
     */
    public static ClassLoader classLoader;

    public static <T> T invokeMethod(Class[] cl, Object[] param, String methodName, Object invoker) {
        try {
            // getMethod needs the exact declared parameter types, so an int parameter must be
            // passed as int.class, not Integer.class. invoke then unboxes the wrapped arguments.
            Method method = invoker.getClass().getMethod(methodName, cl);
            // The cast to T is unchecked and erased, so a wrong type fails with ClassCastException
            // at the caller's assignment, not here. A void method returns null, which the caller
            // cannot tell apart from a failure.
            return (T) method.invoke(invoker, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T invokeMethod(String methodName,
                                                 Object invoker) {
        try {
            Method method = invoker.getClass().getMethod(methodName);
            return (T) method.invoke(invoker);
        } catch (Exception e) {
            e.printStackTrace();
            logException(e);
        }
        return null;
    }

    public static <T> T invokeMethod(Class cl, Object param, String methodName, Object invoker) {
        return (T) invokeMethod(new Class[]{cl}, new Object[]{param}, methodName, invoker);
    }

    public static <T> T invokeStatic(Class[] cl, Object[] param, String methodName, Class invoker) {
        Method method = null;
        try {
            try {
                // If the lookup fails, method stays null and the invoke below throws
                // NullPointerException. The generic handler catches it, so the result is still
                // null.
                method = invoker.getMethod(methodName, cl);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                logException(e);
            }
            // For a static method, invoke ignores its first argument, so passing the Class object
            // here has no effect.
            return (T) method.invoke(invoker, param);

        } catch (IllegalAccessException e) {
            logException(e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            logException(e);
        }
        return null;
    }

    public static <T> T invokeStatic(String methodName,
                                                 Class invoker) {
        try {
            Method method = invoker.getMethod(methodName);
            return (T) method.invoke(invoker);
        } catch (Exception e) {
            e.printStackTrace();
            logException(e);
        }
        return null;
    }

    public static <T> T invokeStatic(Class cl, Object param, String methodName, Class invoker) {
        return (T) invokeStatic(new Class[]{cl}, new Object[]{param}, methodName, invoker);
    }

    public static Object newInstance(Class[] cl, Object[] param, String className) {
        Log.d(tag, "share className = " + className);
        Class targetClass;
        Constructor constructor = null;
        Object targetObj = null;
        try {
            // Passing false defers static initialization until the constructor below first runs.
            targetClass = Class.forName(className, false, classLoader);
            // getDeclaredConstructor also finds non-public constructors. Without setAccessible,
            // however, a private one fails with IllegalAccessException, which is logged and
            // returned as null.
            constructor = targetClass.getDeclaredConstructor(cl);
            targetObj = constructor.newInstance(param);
        } catch (Exception e) {
            logException(e);
        }
        return targetObj;
    }

    public static Object newInstance(String className) {
        Log.d(tag, "share className = " + className);
        Class targetClass;
        Constructor constructor = null;
        Object targetObj = null;
        try {
            targetClass = Class.forName(className, false, classLoader);
            constructor = targetClass.getDeclaredConstructor();
            targetObj = constructor.newInstance();
        } catch (Exception e) {
            logException(e);
        }
        return targetObj;
    }

    public static Object newInstance(Class cl, Object param, String className) {
        return newInstance(new Class[]{cl}, new Object[]{param}, className);
    }

    public static void logException(Exception e) {
        // Appending a space turns a null message into the text null plus a space, so Log never
        // receives null.
        Log.e(tag + "  getMessage", e.getMessage() + " ");
        Log.e(tag + "   getLocalizedMessage", e.getLocalizedMessage() + " ");
    }

    public static Class loadClass(String className) {
        Class targetClass;
        try {
            // Only ClassNotFoundException is caught here, and anything else thrown by forName
            // reaches the caller.
            targetClass = Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            logException(e);
            Log.d(tag, className);
            targetClass = null;
        }
        return targetClass;
    }


    public static Object getStaticField(String fieldName, Class invoker) {
        Object obj;
        try {
            Field field = invoker.getField(fieldName);
            // A null receiver works only for static fields. For an instance field, get throws
            // NullPointerException, which is logged and yields null.
            obj = field.get(null);
        } catch (Exception e) {
            logException(e);
            return null;
        }
        return obj;
    }

    // 获取变量
    public static Object getField(String fieldName, Object invoker) {
        Object obj;
        try {
            // getField returns only public fields, searched through the class, its interfaces and
            // its superclasses.
            Field field = invoker.getClass().getField(fieldName);
            obj = field.get(invoker);
        } catch (Exception e) {
            logException(e);
            return null;
        }
        return obj;
    }
}
