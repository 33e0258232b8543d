/*
 * Reflection helpers that find public methods and fields by name, invoke or read them on an
 * instance or on a Class, and build objects from class names resolved through the shared
 * mClassLoader. Each helper catches its reflection exceptions, logs them and returns null, so a
 * caller cannot tell a failure apart from a method that returned null or was void. Single-argument
 * overloads wrap their one type and value in arrays and delegate to the array versions.
 */
package com.zenlalio.yljt.download;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static String TAG = "Reflecting";
    /**
     * Loader used by getObj and getClass; if it is null, Class.forName uses the bootstrap loader,
     * so it must be set before application classes can be found.
     */
    public static ClassLoader mClassLoader;

    public static Object invokeMethod(Class[] types, Object[] pamars, String mname, Object obj) {
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match the types array exactly.
            Method method = obj.getClass().getMethod(mname, types);
            Object pay_score = method.invoke(obj, pamars);
            return pay_score;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void printError(Exception e) {
        Log.e(TAG + "  getMessage", e.getMessage() + " ");
        Log.e(TAG + "   getLocalizedMessage", e.getLocalizedMessage() + " ");
    }

    public static Object invokeMethod(Class types, Object ob, String mname, Object obj) {
        // Wraps one parameter, so (String.class, "x") becomes {String.class} and {"x"} before
        // delegating.
        return invokeMethod(new Class[] { types }, new Object[] { ob }, mname, obj);
    }

    public static Object invokeMethod(String mname, Object obj) {
        try {
            // Looks up a public no-argument method; unlike the array overload, this one catches
            // every exception, runtime ones included.
            Method method = obj.getClass().getMethod(mname);
            Object pay_score = method.invoke(obj);
            return pay_score;
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
            printError(ex);
            return null;
        }


    }

    /**
     * @函数名:invokeMethod
     * @函数作用:静态的方法
     */
    public static Object invokeMethod(String mname, Class clas) {
        try {
            Method method = clas.getMethod(mname);
            // The Class object is passed as receiver, which invoke ignores for static methods; an
            // instance method throws here and the catch returns null.
            Object pay_score = method.invoke(clas);
            return pay_score;
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
            printError(ex);
            return null;
        }


    }

    public static Object invokeMethod(Class types, Object ob, String mname, Class clas) {
        // Because clas is typed Class, this resolves to the static-method array overload, not the
        // instance one.
        return invokeMethod(new Class[] { types }, new Object[] { ob }, mname, clas);
    }

    public static Object invokeMethod(Class[] types, Object[] pamars, String mname, Class clas) {

        try {
            Method method = null;
            try {
                method = clas.getMethod(mname, types);
            } catch (java.lang.NoSuchMethodException e) {
                e.printStackTrace();
                printError(e);
                return null;
            }
            // An IllegalArgumentException from wrong argument types is not caught here and
            // propagates.
            Object pay_score = method.invoke(clas, pamars);
            return pay_score;
        } catch (IllegalAccessException e) {
            printError(e);
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
            printError(e);
        }

        return null;
    }




    public static Object getObj(Class types, Object ob, String className) {
        return getObj(new Class[] { types }, new Object[] { ob }, className);
    }

    /**
     * @函数名:getObj
     * @函数作用:获得对象
     */
    public static Object getObj(Class[] types, Object[] pamars, String className) {
        Log.d(TAG, "share className = " + className);
        try {
            // initialize is false, so static initializers run only when the class is first used by
            // newInstance; any failure, including a missing or inaccessible constructor, is caught
            // and gives null.
            Object load_obj = Class.forName(className, false, mClassLoader).getDeclaredConstructor(types).newInstance(pamars);
            return load_obj;

        } catch (Exception ex) {
            printError(ex);
            return null;
        }
    }

    public static Class getClass(String className) {
        try {
            // Only ClassNotFoundException is caught; errors thrown while linking the class still
            // propagate.
            Class clas = Class.forName(className, false, mClassLoader);
            return clas;
        } catch (ClassNotFoundException e) {
            printError(e);
            Log.d(TAG, className);
        }
        return null;
    }

    /**
     * @函数名:getFiled
     * @函数作用:获取变量
     */
    public static Object getFiled(String name, Class clas) {
        try {
            Field field = clas.getField(name);
            // get(null) works only for static fields; an instance field throws, which is caught
            // and returns null.
            Object schedule = field.get(null);
            return schedule;
        } catch (Exception e) {
            printError(e);
        }
        return null;

    }

    public static Object getFiled(String name, Object ob) {
        try {
            // Reads the public field from ob itself; a null ob throws inside the try and yields
            // null.
            Field field = ob.getClass().getField(name);
            Object schedule = field.get(ob);
            return schedule;
        } catch (Exception e) {
            printError(e);
        }
        return null;

    }

    public static Object getObj(String className) {
        Log.d(TAG, "share className = " + className);
        try {
            // Same as the array getObj but uses the no-argument constructor.
            Object load_obj = Class.forName(className, false, mClassLoader).getDeclaredConstructor().newInstance(); //获取类
            return load_obj;
        } catch (Exception ex) {
            printError(ex);

            return null;
        }
    }

}
