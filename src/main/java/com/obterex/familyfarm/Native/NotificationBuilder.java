/*
 * Assembles the notification for a local message: it uses the app name as title, opens the given
 * intent when tapped, and is removed once tapped.
 */
package com.obterex.familyfarm.Native;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.obterex.familyfarm.R;

/**
 * Builds the notification shown for a local game message.
 */
public class NotificationBuilder
{
    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
     * activity intent, so the newest extras apply. Only default lights are enabled, with no
     * default sound or vibration.
     */
    public static Notification build(Context context, Intent intent, String message, String channelId) {
        return new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
            .setDefaults(Notification.DEFAULT_LIGHTS)
            .setAutoCancel(true)
            .setChannelId(channelId)
            .build();
    }
}
