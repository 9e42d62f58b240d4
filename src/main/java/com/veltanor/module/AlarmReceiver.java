/*
 * Turns a fired alarm broadcast into a notification titled with the alarm's title and posted under
 * its id. It disappears when tapped, and a later alarm with the same id replaces it.
 */
package com.veltanor.module;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltanor.iden.R;

/** Shows an Alarm's title as a notification on the "iden" channel, under the alarm's id. */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The "iden" channel must already exist; LaunchTest shows the intro screen creates it.
        Notification notification = new Notification.Builder(context, "iden")
                .setSmallIcon(R.drawable.ic_pushon)
                .setContentTitle(intent.getStringExtra("title"))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing id falls back to 0.
        notificationManager.notify(intent.getIntExtra("id", 0), notification);
    }
}
