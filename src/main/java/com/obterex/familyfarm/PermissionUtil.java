/*
 * Wraps Android runtime permission requests for the one Activity stored by init, which must run
 * before any other instance method because each of them dereferences mAct. getBasicPermissions and
 * getPermission return true when the permissions are already held; otherwise they post
 * requestPermissions to the UI thread and return false. The answer comes back later through
 * onRequestPermissionsResult, which the activity must forward here. That method picks a language
 * suffix for the messages, and on the China channel it keeps only the storage results. It then
 * shows a toast, a dialog or the app settings screen, reports to the stored callback, and updates
 * the IMEI flag for phone-state requests.
 */
package com.obterex.familyfarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.obterex.familyfarm.Native.NFFUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    /**
     * Request codes passed to requestPermissions and handed back as requestCode in
     * onRequestPermissionsResult; getPermissionCode maps a single permission to one of them.
     */
    public static final int REQUEST_BASIC = 0;
    public static final int REQUEST_WRITE_EXSTORAGE = 10;
    public static final int REQUEST_READ_EXSTORAGE = 11;
    public static final int REQUEST_SEND_SMS = 20;
    public static final int REQUEST_READ_SMS = 21;
    public static final int REQUEST_READ_PHONE_STATE = 30;
    public static final int REQUEST_GET_ACCOUNTS = 40;

    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    public static PermissionUtil INSTANCE = new PermissionUtil();

    /**
     * Looks up a string resource by name at runtime and returns 0 when none exists, which callers
     * test with <= 0 to fall back to the English resource.
     */
    public static int getStringIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    private PermissionUtil() {
    }

    private Activity mAct = null;

    public void init(Activity act) {
        mAct = act;
    }

    /**
     * Callback from the most recent getPermission call; each call overwrites it, and it is never
     * cleared, so later results, including basic requests, also reach it.
     */
    private PermissionRequestCallback mCallbackInst;

    /**
     * Returns -1 for any permission not listed here, and that value is used as the request code as
     * it stands.
     */
    private int getPermissionCode(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return REQUEST_WRITE_EXSTORAGE;
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
            return REQUEST_READ_EXSTORAGE;
        if (permission.equals(Manifest.permission.SEND_SMS))
            return REQUEST_SEND_SMS;
        if (permission.equals(Manifest.permission.READ_SMS))
            return REQUEST_READ_SMS;
        if (permission.equals(Manifest.permission.READ_PHONE_STATE))
            return REQUEST_READ_PHONE_STATE;
        if (permission.equals(Manifest.permission.GET_ACCOUNTS))
            return REQUEST_GET_ACCOUNTS;
        return -1;
    }

    /**
     * True only when every entry is PERMISSION_GRANTED, so an empty array counts as all granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports a denial the user cannot be asked about again: at least one permission is denied and
     * the channel says no rationale should be shown. It returns false for null or empty input or
     * when there is no channel.
     */
    private boolean neverAskAgain(String[] permissions, final int[] grantResults) {
        if (permissions == null || grantResults == null)
            return false;

        if (grantResults.length == 0)
            return false;

        FFSChannel ch = FamilyFarm.sharedInstance().getChannel();
        if (ch == null)
            return false;

        for (int idx = 0, len = permissions.length; idx < len; idx ++) {
            String p = permissions[idx];
            if ((grantResults[idx] == PackageManager.PERMISSION_DENIED)
                    && (!ch.shouldShowRequestPermission(mAct, p))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Before Android M, permissions are granted at install time, so they are treated as held.
     */
    private boolean hasSelfPermission(String[] perms) {
        if (!isMNC())
            return true;

        for (String perm: perms) {
            if (mAct.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    private boolean hasSelfPermission(String perm) {
        if (!isMNC())
            return true;

        return mAct.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Requests all missing permissions under REQUEST_BASIC without setting a callback, so the
     * result is handled only by the generic messages in onRequestPermissionsResult.
     */
    public boolean getBasicPermissions(final String[] permissions) {
        if (hasSelfPermission(permissions))
            return true;


        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAct.requestPermissions(
                        permissions,
                        REQUEST_BASIC);
            }
        });
        return false;
    }

    /**
     * Single-permission request: it stores cb and clears the light-load-on-resume flag before
     * posting the request, then returns false while the result is pending.
     */
    public boolean getPermission(final String permission, PermissionRequestCallback cb) {
        if (hasSelfPermission(permission))
            return true;

        NFFUtils.setPerformResumeLightLoad(false);

        Log.d(TAG, "in getPermission of " + permission);
        mCallbackInst = cb;
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAct.requestPermissions(
                        new String[]{permission},
                        getPermissionCode(permission));
            }
        });

        return false;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults, Activity act) {
        // Builds the resource-name suffix; for example zh_CN gives "Hans", so the code looks up
        // basic_p_success_Hans, zh_TW gives "Hant", other zh stays "zh", and en_US gives "en".
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("zh")) {
            String cc = Locale.getDefault().getCountry();
            if (cc.equals("CN"))
                lang = "Hans";
            else if (cc.equals("TW"))
                lang = "Hant";
        }

        Log.d(TAG, "morgan lang: " + lang);

        Log.d(TAG, "Received response for basic permissions request.");

        // getChannel() must be non-null here; every channel except China passes all results
        // through unchanged.
        if (FamilyFarm.sharedInstance().getChannel().getChannel() !=
                FFSChannel.FFS_CHANNEL.FFS_CHANNEL_CHINA) {
            checkPermission(requestCode, permissions, grantResults, act, lang);
        } else {

            // On the China channel only the storage permissions are checked.

            Map<String, Integer> map = new HashMap<String, Integer>();

            Log.d(TAG, "Received response for basic permissions request.");
            // Filters to the two storage permissions; the HashMap drops duplicate names, and if
            // neither storage permission is present, no message is shown.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                Integer grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    map.put(permission, grantResult);
                }
            }

            int count = map.size();
            if (count > 0) {
                String[] storagePermissions = new String[count];
                int[] storageGrantResults = new int[count];
                int idx = 0;
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    storagePermissions[idx] = entry.getKey();
                    storageGrantResults[idx] = entry.getValue();
                    Log.d(TAG, "Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    idx++;
                }
                checkPermission(requestCode, storagePermissions, storageGrantResults, act, lang);
            }
        }

        // The callback receives only the first result, even when several permissions were
        // requested.
        if (grantResults != null && grantResults.length > 0) {
            if (mCallbackInst != null)
                mCallbackInst.onPermissionGranted(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }

        // For phone-state requests, the native IMEI flag is set from the first result and is false
        // when the array is empty.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            Log.d(TAG, "Received response for PHONE STATE permission request.");

            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "PHONE STATE permission granted.");
                showMsg("PHONE STATE permission granted.");

                NFFUtils.setIMEI(true);
            } else {
                NFFUtils.setIMEI(false);
            }

        }
    }

    /**
     * Has three outcomes: all granted shows a toast, a permanent denial shows a toast and opens
     * settings, and any other denial shows a blocking dialog.
     */
    private void checkPermission(int requestCode, String[] permissions, int[] grantResults, Activity act, String lang) {

        if (verifyPermissions(grantResults)) {
            // All permissions are granted
            int resId = getStringIdentifier(act, "basic_p_success_" + lang);
            if (resId <= 0) {
                resId = R.string.basic_p_success_en;
            }
            Log.d(TAG, "BASIC permissions have now been granted.");
            showMsg(act.getString(resId));

        } else {
            if (neverAskAgain(permissions, grantResults)) {
                // Never ask again was chosen
                int resId = getStringIdentifier(act, "basic_p_fail_" + lang);
                if (resId <= 0) {
                    resId = R.string.basic_p_fail_en;
                }
                Log.d(TAG, "BASIC permissions were NOT granted.");
                showMsg(act.getString(resId));
                // The settings path receives the English title and message ids whatever lang is,
                // though only the package settings screen is opened.
                showRequestPermissionRationale(
                        R.string.basic_p_title_en, R.string.basic_p_msg_en, permissions, requestCode);

            } else {
                // Permissions denied
                int resTitle = getStringIdentifier(act, "basic_p_title_" + lang);
                if (resTitle <= 0) {
                    resTitle = R.string.basic_p_title_en;
                }

                int resMsg = getStringIdentifier(act, "basic_p_msg_" + lang);
                if (resMsg <= 0) {
                    resMsg = R.string.basic_p_msg_en;
                }

                int resBtn = getStringIdentifier(act, "basic_p_btn_" + lang);
                if (resBtn <= 0) {
                    resBtn = R.string.basic_p_btn_en;
                }

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Log.d("TAG", "morgan click");
                        }
                    }
                };

                // The dialog is not cancelable and its button only logs, so dismissing it does not
                // request the permission again.
                new AlertDialog.Builder(act).setCancelable(false)
                        .setTitle(resTitle).setMessage(resMsg)
                        .setPositiveButton(act.getString(resBtn), listener).show();

            }
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
    }

    private void showRequestPermissionRationale(int resTitle, int resMsg,
                                                String[] permissions, final int requestCode) {
        // On M and later, opens this package's app details settings, where the user can grant the
        // permission by hand; below M, nothing happens.
        if (isMNC()) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mAct.getPackageName(), null);
            intent.setData(uri);
            mAct.startActivity(intent);
        }
    }
}
