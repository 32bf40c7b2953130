/*
 * Static helpers that report device identity and hardware details. They read from Build,
 * Settings.Secure, ActivityManager, the package manager, system properties and the kernel files
 * under /proc and /sys. Calls that need a Context use FamilyFarm.sharedInstance(). Most helpers
 * return an empty string or fallback text when a value is null or a read throws IOException.
 */
package com.obterex.familyfarm.Native;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.obterex.familyfarm.FamilyFarm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Declared abstract with only static members, so it is used without instances.
 */
public abstract class Identity {

    private static final String TAG = "FFS-Identity";

    /**
     * Returns Build.SERIAL, or "" when null. Each call also logs a debug dump that invokes every
     * other reporting helper except the RAM, heap and version ones, so it reads the kernel files
     * and needs the shared FamilyFarm instance.
     */
    public static String getSerialId() {
        String serial = null;
        serial = Build.SERIAL;
        if (serial == null) {
            Log.i(TAG, "serial number is null");
        }
        else if (serial.equals("")) {
            Log.i(TAG, "serial number is a blank string");
        } else {
            Log.i(TAG, "serial number = " + serial);
        }
        serial = (serial == null) ? "" : serial;

        Log.d(TAG, "build.SERIAL = " + Build.SERIAL);
        Log.d(TAG, "build.DEVICE = " + Build.DEVICE);
        Log.d(TAG, "build.DISPLAY = " + Build.DISPLAY);
        Log.d(TAG, "build.FINGERPRINT = " + Build.FINGERPRINT);
        Log.d(TAG, "build.MANUFACTURER = " + Build.MANUFACTURER);
        Log.d(TAG, "build.MODEL = " + Build.MODEL);
        Log.d(TAG, "build.PRODUCT = " + Build.PRODUCT);
        Log.d(TAG, "build.USER = " + Build.USER);
        Log.d(TAG, "build.HOST = " + Build.HOST);
        Log.d(TAG, "build.ID = " + Build.ID);
        Log.d(TAG, "build.BOOTLOADER = " + Build.BOOTLOADER);
        Log.d(TAG, "android.id = " + getAndroidId());
        Log.d(TAG, "cpuinfo = " + Arrays.toString(getCpuInfo()));
        Log.d(TAG, "cpuSpeed = " + getCpuMaxFreq());
        Log.d(TAG, "totalMemo = " + getTotalMemorySize());
        Log.d(TAG, "arch = " + getArch());
        return serial;
    }

    public static String getAndroidId(){
        String androidID = Settings.Secure.getString(
                        FamilyFarm.sharedInstance().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        androidID = (androidID == null) ? "" : androidID;
        return androidID;
    }

    /**
     * Returns the first line of the cpu0 max-frequency file, "" on IOException, or null if the
     * file is empty.
     */
    public static String getCpuMaxFreq() {
        BufferedReader byReader = null;
        String freq = "";
        try {
            byReader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            freq = byReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return freq;
    }

    /**
     * Element 0 joins the tokens from the third one on in the first line, each followed by a
     * space, so "a : b c" gives "b c ". Element 1 is the third token of the second line. A missing
     * line or one with too few tokens throws an unchecked exception that is not caught here.
     */
    public static String[] getCpuInfo() {
        String[] cpuInfo = {"", ""};
        FileReader fis = null;
        BufferedReader buffreader = null;
        try {
            fis = new FileReader("/proc/cpuinfo");
            buffreader = new BufferedReader(fis, 8192);
            String[] arrayOfString = buffreader.readLine().split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }
            arrayOfString = buffreader.readLine().split("\\s+");
            cpuInfo[1] = cpuInfo[1] + arrayOfString[2];
            buffreader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }

    /**
     * Both branches end in kB: on API levels above 15, totalMem of 2147483648 bytes becomes
     * "2097152kB". Otherwise the tokens after the first on the first meminfo line are joined
     * without spaces, so "X: 2048000 kB" gives "2048000kB". An IOException yields "" or a partial
     * string.
     */
    public static String getTotalMemorySize() {
        StringBuilder buffer = new StringBuilder();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ActivityManager am = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            buffer.append(mi.totalMem/1024);
            buffer.append("kB");
        } else {
            BufferedReader localBufferedReader;

            try {
                localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"));
                String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
                Log.i(TAG, Arrays.toString(arrayOfString));
                for (int i = 1; i < arrayOfString.length; i++) {
                    buffer.append(arrayOfString[i]);
                }
                localBufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    public static String getArch() {
        String arch = System.getProperty("os.arch");
        arch = (arch == null) ? "" : arch;
        return arch;
    }

    /**
     * Takes the second token of the first meminfo line, divides by 1024 and rounds up: 2048500
     * gives 2000.49, then "2001". Only IOException maps to "RAMsize unknown"; a token that is not
     * numeric throws NumberFormatException.
     */
    public static String getRamMaxSize() {
        int m_iAvaliableRam = 0;
        try {
            FileReader fis = new FileReader("/proc/meminfo");
            BufferedReader buffreader = new BufferedReader(fis, 2048);

            String arrayOfString = buffreader.readLine().split("\\s+")[1];
            buffreader.close();
            m_iAvaliableRam = (int) Math.ceil(new Float(Float.valueOf(arrayOfString)/1024));
        } catch (IOException e) {
            e.printStackTrace();
            return "RAMsize unknown";
        }

        return "" + m_iAvaliableRam;
    }

    /**
     * Both values come from ActivityManager in megabytes and are formatted as, for example,
     * "largeHeapsize:512,heapsize:256".
     */
    public static String getHeapSize(){
        ActivityManager activityManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);

        int heapsize = activityManager.getMemoryClass();
        int largeHeapsize = activityManager.getLargeMemoryClass();

        return "largeHeapsize:" + largeHeapsize + ",heapsize:" + heapsize;
    }

    /**
     * Any lookup failure is rethrown as a RuntimeException that does not carry the original
     * exception.
     */
    public static int getVersionCodeNum()
    {
        int versionCode;
        try
        {
            PackageInfo pInfo = FamilyFarm.sharedInstance().getPackageManager()
                    .getPackageInfo(FamilyFarm.sharedInstance().getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch(Exception e)
        {
            throw new RuntimeException("error in vCode");
        }
        return versionCode;
    } 
}
