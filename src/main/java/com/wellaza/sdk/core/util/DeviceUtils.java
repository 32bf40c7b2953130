/*
 * Reads device, package and network details for reporting and computes hashes. Package lookups
 * share getPackageInfo, which gives null for a missing package, so each getter falls back to null
 * or 0. The signature hashes share getSignature, digest and hex.
 */
package com.wellaza.sdk.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备与应用信息。
 */
public class DeviceUtils {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        // May be null; getUuid allows for that.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getGameVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? null : info.versionName;
    }

    public static int getGameVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? 0 : info.versionCode;
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? 0 : info.firstInstallTime;
    }

    /**
     * Language and country, e.g. "zh_CN".
     */
    public static String getLanguage(Locale locale) {
        // Locale.toString omits empty parts, so a locale without a country gives just "zh".
        return locale.toString();
    }

    /**
     * 第一个非回环的 IPv4 地址，没有时为 ""。
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and addresses are scanned in the order the system lists them; any
            // exception, including a null interface list, falls through to "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * A stable id of this device, derived from the Android id.
     */
    public static String getUuid(Context context) {
        String androidId = getAndroidId(context);
        // A name-based UUID from the id's UTF-8 bytes: the same Android id always gives the same
        // UUID, and a null id is hashed as empty text.
        return UUID.nameUUIDFromBytes((androidId == null ? "" : androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * 设备 guid：游戏设置的 guid，没有时生成一个并保存。
     */
    public static String getGuid(Context context) {
        String guid = LocalStorageUtils.retrieve(LocalStorageUtils.GUID, null);
        // isEmpty covers both a missing and an empty stored value; saving the new one makes later
        // calls return it.
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            LocalStorageUtils.save(LocalStorageUtils.GUID, guid);
        }
        return guid;
    }

    /**
     * Available system memory in MB, e.g. "1536MB".
     */
    public static String getSystemAvaialbeMemorySize() {
        // Needs DDSDKCore's application to be set.
        ActivityManager am = (ActivityManager) DDSDKCore.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Integer division truncates, e.g. 1,000,000,000 bytes available gives "953MB".
        return (memoryInfo.availMem / (1024 * 1024)) + "MB";
    }

    /**
     * The IMEI, or null when it may not be read.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission or a missing telephony service throws, and the catch turns that
            // into null.
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(String text) {
        // Lower-case hex with no separator: 32 characters for the 16-byte digest.
        return hex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)), "");
    }

    /**
     * SHA1 of the signing certificate, colon-separated upper-case hex.
     */
    public static String getSHA1Signature(Context context) {
        byte[] cert = getSignature(context);
        // A 20-byte SHA1 gives 59 characters: 40 hex digits and 19 colons.
        return cert == null ? null : hex(digest("SHA1", cert), ":").toUpperCase(Locale.US);
    }

    /**
     * MD5 of the signing certificate, lower-case hex.
     */
    public static String getSignMd5Str(Context context) {
        byte[] cert = getSignature(context);
        return cert == null ? null : hex(digest("MD5", cert), "");
    }

    private static byte[] getSignature(Context context) {
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        Signature[] signatures = info == null ? null : info.signatures;
        // Only the first signer's certificate is used; no signatures gives null, and the callers
        // then return null.
        return signatures == null || signatures.length == 0 ? null : signatures[0].toByteArray();
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked one, so callers need no handling for it.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes, String separator) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The separator goes only between bytes, never before the first.
            if (builder.length() > 0) {
                builder.append(separator);
            }
            // Masking with 0xFF stops sign extension, so byte -1 prints as "ff" rather than
            // "ffffffff".
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
