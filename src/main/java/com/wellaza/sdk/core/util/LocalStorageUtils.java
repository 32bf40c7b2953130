/*
 * Keeps SDK values in one private SharedPreferences file, dd_sp, reached through the core's
 * application context except in the retrieve overload that takes a Context. Primitives go through
 * save and the typed retrieve methods, which return the given default when the key holds another
 * type. Objects are Java-serialized and kept as Base64 text by writeObject and read back by
 * readObject. Writes use apply, so they are queued asynchronously.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellaza.sdk.core.DDSDKCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalStorageUtils {
    private final static String PREF_NAME = "dd_sp";
    public static final String FPID = "fpid";
    public static final String USER_SESSION = "user_session";
    public static final String GUID = "guid";
    public static final String KEY_UID_CREATE_TS = "created_ts";
    public static final String APP_INFO = "app_info";
    public static final String DELAY_BI_PAYMENT = "delay_bi_payment";
    public static final String BI_APP_KEY = "bi_app_key";
    public static final String IDCARD_VERIFY_STATUS = "idcard_verify_status";
    public static final String IDCARD_VERIFY_PI = "idcard_verify_PI";
    public static final String GAME_ID = "game_id";

    /**
     * Only String, Long, Integer, Boolean and Float are written; any other type, or null, leaves
     * the editor empty, so apply stores nothing.
     */
    public static void save(String key, Object object) {
        SharedPreferences sp = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) editor.putString(key, (String) object);
        else if (object instanceof Long) editor.putLong(key, (Long) object);
        else if (object instanceof Integer) editor.putInt(key, (Integer) object);
        else if (object instanceof Boolean) editor.putBoolean(key, (Boolean) object);
        else if (object instanceof Float) editor.putFloat(key, (Float) object);
        editor.apply();
    }

    /**
     * Returns def when the key is absent, or when it holds a non-string value, since getString
     * then throws ClassCastException.
     */
    public static String retrieve(String key, String def) {
        SharedPreferences sp = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String value = def;
        try {
            value = sp.getString(key, def);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        return value;
    }

    /**
     * Same lookup through a caller-supplied Context, so it does not depend on DDSDKCore's
     * application.
     */
    public static String retrieve(Context context, String key, String def) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String value = def;
        try {
            value = sp.getString(key, def);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        return value;
    }

    /**
     * Ints and longs are kept as separate types, so a key saved as a Long returns def here.
     */
    public static int retrieveInteger(String key, int def) {
        SharedPreferences sp = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int value = def;
        try {
            value = sp.getInt(key, def);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        return value;
    }

    public static long retrieveLong(String key, long def) {
        SharedPreferences sp = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long value = def;
        try {
            value = sp.getLong(key, def);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        return value;
    }

    public static float retrieveFloat(String key, float def) {
        SharedPreferences sp = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        float value = def;
        try {
            value = sp.getFloat(key, def);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        return value;
    }

    public static boolean retrieveBoolean(String key, boolean def) {
        SharedPreferences sp = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean value = def;
        try {
            value = sp.getBoolean(key, def);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        return value;
    }

    /**
     * Removes the key whatever its type; later retrieves return their defaults.
     */
    public static void wipe(String key) {
        SharedPreferences sp = DDSDKCore.getInstance().getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Serializes with ObjectOutputStream, Base64-encodes with DEFAULT flags, which wrap lines, and
     * stores the text via save. A non-serializable object throws inside the try and is printed,
     * and nothing is stored.
     */
    public static void writeObject(String key, Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(byteArrayOutputStream);
            os.writeObject(object);
            byte[] resultArray;
            resultArray = Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            save(key, new String(resultArray));

            os.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is missing or when decoding or deserialization fails; the result
     * must be cast to the type that was written.
     */
    public static Object readObject(String key) {
        Object result = null;
        try {
            String sessionStr = retrieve(key, null);
            if(sessionStr!=null) {
                // DEFAULT decoding accepts the line breaks that writeObject's encoding inserted.
                byte[] sessionByteArray = Base64.decode(sessionStr.getBytes(), Base64.DEFAULT);

                ByteArrayInputStream inputStream = new ByteArrayInputStream(sessionByteArray);
                ObjectInputStream is = new ObjectInputStream(inputStream);
                result = is.readObject();
                is.close();
                inputStream.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
