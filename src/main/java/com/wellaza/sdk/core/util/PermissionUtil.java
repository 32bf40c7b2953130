/*
 * Requests READ_PHONE_STATE at runtime on Android 6.0 and later for apps targeting that level. It
 * asks through the platform request a fixed number of times, then switches to a dialog that sends
 * the user to the app's settings page. requestPermission relies on findRequestPermission to list
 * permissions that are declared but not yet granted, which in turn calls checkPermission for each
 * one; showDialog and simpleSetting handle the fallback. The attempt counter and the dialog
 * reference are static and shared by all callers for the life of the process.
 */
package com.wellaza.sdk.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionUtil {
    private static String TAG = PermissionUtil.class.getSimpleName();
    /**
     * 请求权限次数
     */
    private static int REQUEST_PERMISSION_COUNT = 3;

    /**
     * Counts down from 3, and each platform request consumes one; it is never reset, so after
     * three requests in a process only the dialog path remains.
     */
    private static int requestCount = REQUEST_PERMISSION_COUNT;

    public static boolean passPermission = false;
    /**
     * Holds the last dialog shown so requestPermission can avoid opening a second one while it is
     * still visible.
     */
    private static AlertDialog dialog = null;

    /**
     * 检查是否拥有指定的权限
     */
    public static boolean checkPermission(Activity activity, String permission) {
        boolean result = false;
        if (null == activity) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "checkpermission error : activity is null");
        } else {
            // Checks against this process's own pid and uid, so the result reflects permissions
            // held by this app.
            int permissionCode = activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            if (permissionCode == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    public static void requestPermission(final Context context) {
        if (context == null) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[requestPermission] context was null");
            return;
        }
        if (!(context instanceof Activity)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[requestPermission] context must instanceof Activity");
            return;
        }
        // Below API 23, and for apps targeting an older SDK, permissions are granted at install
        // time, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        //检查权限
        try {
            List<String> requestPermission = new ArrayList<String>();
            requestPermission.add(Manifest.permission.READ_PHONE_STATE);
            final List<String> missingPermissions = findRequestPermission(context, requestPermission);
            if (null == missingPermissions || missingPermissions.isEmpty()) {
                //返回为null 或者list 为空 都判断为添加权限成功
                return;
            } else {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "lackPermissions:" + missingPermissions);
                // Trace: the first three calls with a missing permission take the counter from 3
                // to 2, 1 and 0 and each issue a request; the fourth call shows the dialog
                // instead.
                if (requestCount == 0) {
                    // The dialog is built on the main thread and attached to the activity held by
                    // DDSDKCore rather than the context passed in.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String s : missingPermissions) {
                                if (s.equals(Manifest.permission.READ_PHONE_STATE)) {
                                    if (dialog == null || !dialog.isShowing()) {
                                        showDialog(DDSDKCore.getInstance().getActivity());
                                    }
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    requestCount--;
                    // Invokes Activity.requestPermissions by reflection with request code 1; the
                    // user's answer arrives in that activity's onRequestPermissionsResult.
                    Class<?> clazz = Class.forName("android.app.Activity");
                    Method method = clazz.getDeclaredMethod("requestPermissions", String[].class, int.class);
                    method.invoke(context, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
                }
            }
        } catch (Exception e) {
            // This also catches the RuntimeException thrown by findRequestPermission for a
            // permission missing from the manifest, so that case is only logged.
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "#unexcepted - requestPermission e:" + e.getMessage());
        }
    }

    /**
     * 查找需要申请权限
     *
     * @param requestList 需要申请的权限
     * @return 返回需要申请的权限 (为null 或者为空时 均为无权限添加的权限)
     */
    public static List<String> findRequestPermission(Context context, List<String> requestList) {
        List<String> returnList = new ArrayList<>();
        List<String> allPermission = new ArrayList<>();

        // Scans every installed package to find this app's own PackageInfo; if none matches, the
        // empty list is returned and callers treat it as nothing missing.
        List<PackageInfo> appInstall = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        PackageInfo info = null;
        for (PackageInfo appinfo : appInstall) {
            if (appinfo.packageName.equals(context.getApplicationInfo().packageName)) {
                info = appinfo;
                break;
            }
        }
        if (info != null) {
            String[] reqPermission = info.requestedPermissions;
            // With no declared permissions, requestList is never examined, so no
            // undeclared-permission exception can occur on this path.
            if (null == reqPermission || reqPermission.length <= 0) {
                //权限为空或者长度为0
                return returnList;
            }
            Collections.addAll(allPermission, reqPermission);
            for (String per : requestList) {
                if (!allPermission.contains(per)) {
                    //运行时申请的权限没有注册到AndroidManifest.xml里
                    throw new RuntimeException(per + " permission not register in AndroidManifest");
                }
                // The cast requires an Activity; requestPermission checks this beforehand, but
                // other callers passing a non-activity context get a ClassCastException.
                if (!checkPermission((Activity) context, per)) {
                    returnList.add(per);
                }
            }
        }


        return returnList;
    }

    public static void showDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("友情提示");
        builder.setMessage("您目前还没有给游戏 在手机上获取设备ID或写数据的权限， 可能会导致游戏数据丢失或推送消息无法收到等， 建议开启该权限");
        builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system settings page so the user can grant the permission by
                // hand.
                simpleSetting(context);
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // show() both creates and displays the dialog; storing it lets later calls test isShowing.
        dialog = builder.show();
        // Only outside touches are blocked; the dialog stays cancelable with the back key because
        // setCancelable is never called.
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void simpleSetting(Context context) {

        Intent intent = new Intent();

        try {
            // NEW_TASK lets startActivity work even when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 (GINGERBREAD) is met on every device that reaches this point, so this branch
            // opens the details page for this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Log.e("HLQ_Struggle", "APPLICATION_DETAILS_SETTINGS");
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);

                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("HLQ_Struggle", e.getLocalizedMessage());
            // If no activity handles the details page, the general settings screen is opened; this
            // second start has no handler of its own.
            Intent settingsIntent = new Intent("android.settings.SETTINGS");
            context.startActivity(settingsIntent);
        }
    }

    /**
     * Returns true only when the class loads and can be instantiated through an accessible no-arg
     * constructor; each of the three listed failures logs and returns false.
     */
    public static boolean isHelpShiftValiable(String classPath) {
        try {
            Class<?> coreClass = Class.forName("com.helpshift.Core");
            coreClass.newInstance();
            return true;

        } catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", "helpshift ClassNotFoundException");
            return false;

        } catch (IllegalAccessException e) {
            Log.e("DDOneSDK", "helpshift IllegalAccessException");
            return false;

        } catch (InstantiationException e) {
            Log.e("DDOneSDK", "helpshift InstantiationException");
            return false;
        }
    }
}
