/*
 * Schedules and cancels one-off wake-up alarms that broadcast to AlarmReceiver. Both paths build
 * the same PendingIntent from the id, so the id ties an alarm to its cancellation and to its
 * notification.
 */
package com.veltanor.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * One-off alarms under an id. Month counts as Calendar does (0 = January); out-of-range hour or
 * minute values roll over. AlarmReceiver shows the notification when one fires.
 */
public class Alarm {
    Context context;

    public Alarm(Context context) {
        this.context = context;
    }

    public void InsertAlarm(int year, int month, int day, int hour, int minute, int id, String title) {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so the alarm fires on the minute; getInstance would
        // otherwise carry the current milliseconds.
        calendar.set(year, month, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent(id, title));
    }

    public void DelAlarm(int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A null title still matches because PendingIntent matching ignores extras, so the id,
        // used as the request code, alone picks the alarm to cancel.
        alarmManager.cancel(pendingIntent(id, null));
    }

    private PendingIntent pendingIntent(int id, String title) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with this id, so inserting
        // twice under one id leaves one alarm with the newest title.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
