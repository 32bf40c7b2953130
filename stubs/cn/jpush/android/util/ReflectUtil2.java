package cn.jpush.android.util;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 */
public class ReflectUtil2 {

    /**
     * Calls the public method name(types) on target with args.
     */
    public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) throws Exception {
        return target.getClass().getMethod(name, types).invoke(target, args);
    }
}
