/*
 * Receives local-message broadcasts and turns them into a system notification when the game is not
 * in the foreground. It reads the "message" extra and creates the notification channel on Android
 * O and later. It then posts through NotificationBuilder and reports the handler's run time to
 * FFSWellaZaSDK. Loading the class also loads the native library "game".
 */
package com.obterex.familyfarm.Native;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;

public class NotificationCenter extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("ffs-dev", "onLocalReceive");
        long beginTime = System.nanoTime();
        Bundle extras = intent.getExtras();
        String message = "";
        if (extras != null)
        {
            // If the bundle has no "message" key, message becomes null rather than the empty
            // default.
            message = extras.getString("message");
            Log.i("ffs-dev", "local message: " + message);
        }

        FamilyFarm app = FamilyFarm.sharedInstance();
        // When no shared instance exists, the notification is still posted; only a live foreground
        // app suppresses it.
        if (app != null && app.isAppForeground())
        {
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent launchIntent = new Intent(context, FamilyFarm.class);
        // The whole incoming bundle, possibly null, is passed to the launched activity under this
        // key.
        launchIntent.putExtra("LOCAL_MESSAGE_PARAM", extras);
        String channelId = "FFS_CHANNEL";
        // With a fixed id, each new notification replaces the previous one instead of stacking.
        int notificationId = 1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "FamilyFarm Channel";
            String description = "FamilyFarm Channel Description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.setDescription(description);

            // Register the notificationChannel with the system.
            // You can't change the importance
            // or other notificationChannel settings after this.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notificationId, NotificationBuilder.build(context, launchIntent, message, channelId));
        long excuteTime = System.nanoTime();
        // Elapsed nanoseconds for the handler; the foreground early return skips this report.
        long endTime = excuteTime - beginTime;
        FFSWellaZaSDK.rumLogEvent("ANR", "NotificationCenter onReceive excuteTime = "+ endTime, "");
    }

    static
    {
        // Runs once when the class is first initialised; if the library cannot be loaded, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("game");
    }
}
