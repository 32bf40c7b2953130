/*
 * Calls methods of optional classes by name through reflection, so the SDK runs whether or not
 * those classes are packaged. invokeFunction calls a static method directly. reflectWith and
 * reflectReturn first call a no-arg static accessor to obtain an instance, then invoke the target
 * method on it. Failures are logged rather than thrown, and reflectReturn then yields null.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static String TAG = ReflectUtil.class.getSimpleName();

    /**
     * getDeclaredMethod finds only methods declared on the class itself, not inherited ones, and
     * the null receiver requires a static target; every failure is logged with the same
     * ClassNotFoundException text whatever its real type.
     */
    public static void invokeFunction(String classPath, String funcName, Class[] paramsClass, Object... params) {
        try {
            Class<?> clazz = Class.forName(classPath);
            clazz.getDeclaredMethod(funcName, paramsClass).invoke(null, params);
        } catch (Exception e) {
            Log.e(TAG, "classpath:" + classPath + "  funcName:" + funcName + " ClassNotFoundException");
        }

    }

    public static void invokePushInit(boolean isDebug) {
        String classPath = "com.wellaza.ddTencentpush.DDPushManager";
        try {
            Class<?> pushClass = Class.forName(classPath);
            Method instanceGetter = pushClass.getDeclaredMethod("getInstance");
            Object pushManager = instanceGetter.invoke(null);
            Method pushInit = pushClass.getDeclaredMethod("DDPushInit", boolean.class, Context.class);
            // The push manager receives the application context, not an activity, along with the
            // debug flag.
            pushInit.invoke(pushManager, isDebug, DDSDKCore.getInstance().getApplication().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "classpath:" + classPath + " ClassNotFoundException:" + e.getMessage());
        }
    }

    /**
     * 通过反射构造类
     */
    public static void reflectWith(String classPath, String structMethod, String methodName, String tag, Object[] params, Class... paramsClass) {
        try {
            Class<?> reflectClass = Class.forName(classPath);
            Method instanceGetter = reflectClass.getDeclaredMethod(structMethod);
            Object instance = instanceGetter.invoke(null);
            Method method;

            // A null or empty paramsClass selects the no-argument overload.
            if (paramsClass != null && paramsClass.length > 0) {
                method = reflectClass.getDeclaredMethod(methodName, paramsClass);
            } else {
                method = reflectClass.getDeclaredMethod(methodName);
            }
            // params are the arguments of methodName.
            if (params != null) {
                // The array is spread as varargs, so its length and element types must match
                // paramsClass.
                method.invoke(instance, params);
            } else {
                method.invoke(instance);
            }
        } catch (NoSuchMethodException e) {
            // Only these four checked exceptions are caught; an IllegalArgumentException from
            // mismatched arguments, or a NullPointerException when structMethod is not static,
            // reaches the caller.
            Log.e("DDOneSDK", tag + " NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", tag + " ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Log.e("DDOneSDK", tag + " IllegalAccessException");
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps an exception thrown inside the target method; only
            // the tag is logged, not the cause.
            Log.e("DDOneSDK", tag + " InvocationTargetException");
        }

    }

    /**
     * 通过反射构造类有返回值
     */
    public static Object reflectReturn(String classPath, String structMethod, String methodName, String tag, Object[] params, Class... paramsClass) {
        // Stays null when the target returns null or void and when a caught failure occurs, so
        // callers cannot tell these cases apart.
        Object result = null;
        try {
            Class<?> reflectClass = Class.forName(classPath);

            Method instanceGetter = reflectClass.getDeclaredMethod(structMethod);
            Object instance = instanceGetter.invoke(null);
            Method method;

            if (paramsClass != null && paramsClass.length > 0) {
                method = reflectClass.getDeclaredMethod(methodName, paramsClass);
            } else {
                method = reflectClass.getDeclaredMethod(methodName);
            }
            if (params != null) {
                result = method.invoke(instance, params);
            } else {
                result = method.invoke(instance);
            }
        } catch (NoSuchMethodException e) {
            Log.e("DDOneSDK", tag + " NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", tag + " ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Log.e("DDOneSDK", tag + " IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e("DDOneSDK", tag + " InvocationTargetException");
        }
        return result;
    }
}
