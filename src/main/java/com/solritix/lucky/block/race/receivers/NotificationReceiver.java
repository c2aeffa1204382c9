/*
 * Runs each time the repeating alarm fires. It makes sure the notification channel exists, then
 * posts one auto-cancelling notification built from the two texts in "myNotify". If those keys are
 * missing, the texts are empty strings.
 */
package com.solritix.lucky.block.race.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solritix.lucky.block.race.R;
import com.solritix.lucky.block.race.activity.MainActivity;

/**
 * Receives the daily alarm that MainActivity.runNotify sets and posts the reminder with the two
 * texts that it stored in "myNotify". Tapping the reminder opens MainActivity.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences mSettings = context.getSharedPreferences("myNotify", Context.MODE_PRIVATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating one that already exists leaves it in place,
        // so doing this on every alarm does not add channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 and FLAG_UPDATE_CURRENT mean every alarm reuses the same PendingIntent
        // rather than piling up new ones.
        PendingIntent openMain = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Fixed id 1: each day's reminder replaces the previous one if it was never dismissed,
        // instead of adding a second notification.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(mSettings.getString("title_notify", ""))
                .setContentText(mSettings.getString("description_notify", ""))
                .setContentIntent(openMain)
                .setAutoCancel(true)
                .build());
    }
}
