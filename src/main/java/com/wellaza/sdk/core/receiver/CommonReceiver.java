/*
 * Handles the push-return broadcast. When the action matches, it reads the optional
 * "push_back_data" extra. If the SDK is already initialized, it records the extra as a
 * "push_reback" custom analytics event; otherwise it saves it to local storage under the same key.
 * It then starts the host app's launch activity.
 */
package com.wellaza.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.util.LocalStorageUtils;

public class CommonReceiver extends BroadcastReceiver {

    private static String TAG = CommonReceiver.class.getSimpleName();
    public static final String ACTION_WELLAZA_PUSH_REBACK = "com.wellaza.pushReback.event";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "CommonReceiver");
        if (action.equals(ACTION_WELLAZA_PUSH_REBACK)){
            Log.d(TAG,"ACTION_WELLAZA_PUSH_REBACK");
            // Stays null when the extra is absent, and null is then what gets traced or saved.
            String extra = null;
            if (intent.hasExtra("push_back_data")){
                extra = intent.getStringExtra("push_back_data");
                Log.d(TAG, "extra:" +extra);
            }
            if (DDSDKCore.getInstance().isDDSdkInited()){
                BiTraceManager.getInstance().traceCustome("push_reback",extra);
                Log.d(TAG, "bi extra:"+extra);
            }else{
                LocalStorageUtils.save("push_reback", extra);
                Log.d(TAG, "bi extra save");
            }
            // Brings the host app forward with its own package's launch intent, whichever branch
            // above ran.
            PackageManager packageManager = context.getPackageManager();
            Intent it = packageManager.getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(it);
        }
    }
}
