/*
 * Checks that the s2019 WebActivity turns add_alarm.php and remove_alarm.php links into
 * AlarmManager alarms. program opens the session list page. link feeds URLs to its WebViewClient.
 * at builds the expected trigger times in the default time zone, and alarms reads the shadow's
 * list of scheduled alarms. Firing an alarm and then idling the main looper lets the notification
 * it posts be read back.
 */
package com.veltanor.iden.s2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.veltanor.iden.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** Session alarms set and removed through the program page's links, and fired. */
public class S2019AlarmTest extends AppTestBase {
    static final String EZV = "https://voting.example:4447/voting/php/session/";

    private WebView program() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app(), WebActivity.class).putExtra("page", EZV + "list.php?tab=-1&code=iden2019")).setup().get();
        // The webview field is read directly, which the shared package allows.
        return web.webview;
    }

    private static boolean link(WebView webview, String url) {
        return shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url);
    }

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear zeroes milliseconds and every other field first, so the result is an exact minute
        // that can equal the scheduled trigger; without it the current time's milliseconds would
        // leak in.
        c.clear();
        c.set(2019, Calendar.JUNE, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    // Job 15: add_alarm schedules 10 minutes before the start, the fired alarm shows the session
    // title on channel "iden"; remove_alarm cancels another one so it never fires.
    @Test
    public void alarmFiresWithTitleAndRemovedOneDoesNot() {
        WebView webview = program();
        // Type 49 maps to day 20, and the start 14:30 minus 10 minutes gives 14:20, which is the
        // at(20, 14, 20) checked below.
        assertTrue(link(webview, EZV + "add_alarm.php?sid=901&type=49&time=14:30-15:20&title=Keynote%20Lecture"));
        assertTrue(link(webview, EZV + "add_alarm.php?sid=902&type=50&time=16:40-17:00&title=Closing"));
        // Removal is addressed by sid and type, so only sid 901's alarm stays scheduled.
        assertTrue(link(webview, EZV + "remove_alarm.php?sid=902&type=50"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(at(20, 14, 20), scheduled.get(0).triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);

        alarms().fireAlarm(scheduled.get(0));
        // Idling runs the work that firing queued on the main thread, before the notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Keynote Lecture", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("iden", shown.get(0).getChannelId());
    }

    // A start minute below 10 borrows an hour; a type other than 49 is June 19.
    @Test
    public void alarmBorrowsAnHour() {
        link(program(), EZV + "add_alarm.php?sid=911&type=50&time=09:05-10:00&title=A");
        // 09:05 minus 10 minutes: the minute goes to 55 and the hour drops to 8, on day 19 because
        // the type is 50.
        assertEquals(at(19, 8, 55), alarms().getScheduledAlarms().get(0).triggerAtTime);
    }
}
