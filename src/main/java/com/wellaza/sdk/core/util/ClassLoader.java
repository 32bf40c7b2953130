/*
 * Creates objects from class names or Class objects through their no-argument constructor, using
 * the app's class loader once loadDex has run.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;

/**
 * 渠道类加载：用应用的类加载器创建渠道类（manifest 的 channel_class_path）。
 */
public class ClassLoader {
    private static final ClassLoader INSTANCE = new ClassLoader();
    /**
     * Fully qualified because this class's own name hides java.lang.ClassLoader; it is this
     * class's loader until loadDex replaces it.
     */
    private java.lang.ClassLoader mLoader = ClassLoader.class.getClassLoader();

    public static ClassLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Classes are then loaded through the context's class loader, which holds the app's dex.
     */
    public void loadDex(Context context) {
        mLoader = context.getClassLoader();
    }

    /**
     * A new instance of the named class, made with its no-argument constructor.
     */
    public Object loadClass(String className) {
        try {
            // Initializes the class, running its static blocks, before creating the instance.
            return loadClass(Class.forName(className, true, mLoader));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("class not found: " + className, e);
        }
    }

    public <T> T loadClass(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including one thrown by the constructor, becomes an
            // unchecked RuntimeException.
            throw new RuntimeException("can not create " + clazz.getName(), e);
        }
    }
}
