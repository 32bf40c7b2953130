/*
 * Looks up an array resource id by name in the app's own package.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;

/**
 * 按名称查找资源 id。
 */
public class ResourceLoader {

    public static int getArrayId(Context context, String name) {
        // getIdentifier returns 0 when no array has that name.
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}
