/*
 * Looks up a drawable id by name in the app's own package; an unknown name gives 0.
 */
package com.wellaza.ddsharelib.util;

import android.content.Context;

/**
 * 按名称查找资源 id。
 */
public class ResourceLoader {

    public static int getResDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
