/*
 * Tests WebActivity on session pages: the query it adds to the loaded URL, the day tabs and bottom
 * bar it builds from the page's settings, the links its WebViewClient takes over, alarms from
 * add_alarm and remove_alarm links, and the image popup for glance_sub links. Links are fed
 * straight to shouldOverrideUrlLoading through link, so no page has to load, and its boolean tells
 * whether the client handled the link itself. Expected alarm times come from at(), which builds
 * local times in June 2021. alarmFor looks an alarm up by the PendingIntent request code, which
 * the tests expect to equal the session sid.
 */
package com.veltanor.iden.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

public class S2021WebTest extends Base2021 {
    static final String PHP = Global.EZVURL + "php/session/";

    @Test
    public void glancePageBuildsBarFromSettingsAndDayTabOpensItsDay() {
        WebActivity web = open(PHP + "glance.php?code=IDEN2021");
        // code is already in the query, so only deviceid is appended. A bare list.php gets both
        // code=IDEN2021 and deviceid.
        assertEquals(PHP + "glance.php?code=IDEN2021&deviceid=" + device, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        LinearLayout tabs = web.findViewById(R.id.day_type1);
        // Two tabs appear once the page's settings arrive, and tab 0 is current on a first load.
        waitFor(() -> tabs.getChildCount() == 2);
        assertEquals(View.VISIBLE, web.findViewById(R.id.top_menu).getVisibility());
        assertEquals("June", ((TextView) web.findViewById(R.id.month)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.day_type2).getVisibility());
        assertCurrent(tabs, 0);
        // flags now, program, category are "Y", myfav "N"
        LinearLayout bottom = web.findViewById(R.id.bottom_layout);
        // Three bottom buttons are built; the third opens list.php with tab=-5.
        assertEquals(3, bottom.getChildCount());
        bottom.getChildAt(2).performClick();
        assertEquals(PHP + "list.php?code=IDEN2021&tab=-5", nextStarted().getStringExtra("page"));

        tabs.getChildAt(1).performClick();
        Intent day = nextStarted();
        // Tab 1's intent carries 282 both as the int extra and in the page URL. The screen built
        // from that intent must mark tab 1 current, so the tab number picks the highlighted tab.
        assertEquals(282, day.getIntExtra("tab", 0));
        assertEquals(PHP + "glance.php?code=IDEN2021&tab=282", day.getStringExtra("page"));
        assertTrue(web.isFinishing());
        WebActivity next = Robolectric.buildActivity(WebActivity.class, day).setup().get();
        LinearLayout nextTabs = next.findViewById(R.id.day_type1);
        waitFor(() -> nextTabs.getChildCount() == 2);
        assertCurrent(nextTabs, 1);
    }

    @Test
    public void addAlarmSchedulesTenMinutesBeforeOnTheTabsDayAndRemoveCancels() {
        WebActivity web = open(PHP + "list.php");
        assertEquals(PHP + "list.php?code=IDEN2021&deviceid=" + device, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Each alarm is expected ten minutes before the start time. Tab 282 gives 26 June 08:55
        // for 09:05, tab 281 gives 25 June 14:20 for 14:30, and tab -1 gives 25 June 10:00 for
        // 10:10.
        link(web, PHP + "add_alarm.php?sid=11&tab=282&time=09:05-09:50&title=Opening%20Talk");
        link(web, PHP + "add_alarm.php?sid=12&tab=281&time=14:30-15:00&title=Panel");
        link(web, PHP + "add_alarm.php?sid=13&tab=-1&time=10:10-11:00&title=Poster");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(at(26, 8, 55), alarmFor(alarms.getScheduledAlarms(), 11));
        assertEquals(at(25, 14, 20), alarmFor(alarms.getScheduledAlarms(), 12));
        assertEquals(at(25, 10, 0), alarmFor(alarms.getScheduledAlarms(), 13));
        // Removing sid 12 cancels only its alarm, leaving two.
        link(web, PHP + "remove_alarm.php?sid=12");
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(-1, alarmFor(alarms.getScheduledAlarms(), 12));
    }

    @Test
    public void linksOpenLoginPdfDocsMailAndOtherSites() {
        WebActivity web = open(PHP + "list.php?tab=-1&code=IDEN2021");
        // Without s2021_sid, view.php is taken over and starts LoginActivity. With a sid stored,
        // the client returns false and the WebView loads it.
        assertTrue(link(web, PHP + "view.php?sid=5"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        prefs().edit().putString("s2021_sid", "2101").commit();
        assertFalse(link(web, PHP + "view.php?sid=5"));
        // The pdf link has a "?v=2" query, yet the intent still gets type application/pdf.
        link(web, Global.URL + "files/guide.pdf?v=2");
        assertEquals("application/pdf", nextStarted().getType());
        // A .doc link is rewritten to the Google Docs viewer URL and loaded in the same WebView.
        link(web, Global.URL + "files/form.doc");
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Global.URL + "files/form.doc",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        callsAndMailsStay(web);
        // A link to another site starts an ACTION_VIEW intent and finishes this screen; back.php
        // finishes a screen too.
        link(web, "https://www.other.example/");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertTrue(web.isFinishing());
        WebActivity last = open(PHP + "list.php");
        link(last, Global.EZVURL + "php/back.php");
        assertTrue(last.isFinishing());
    }

    @Test
    public void glanceSubLinkOpensPopupShowingItsImageThatCloses() {
        WebActivity web = open(PHP + "glance.php?code=IDEN2021");
        String sub = PHP + "glance_sub.php?sid=3";
        link(web, sub);
        Intent popup = nextStarted();
        assertEquals(ImageViewActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(sub, popup.getStringExtra("page"));
        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, popup).setup().get();
        ImageView image = view.findViewById(R.id.imageview);
        waitFor(() -> image.getDrawable() != null);
        view.findViewById(R.id.close).performClick();
        assertTrue(view.isFinishing());
    }

    private static WebActivity open(String page) {
        // The page extra is the only input given; any query the activity adds shows in the last
        // loaded URL.
        return Robolectric.buildActivity(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("page", page)).setup().get();
    }

    private static boolean link(WebActivity web, String url) {
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        return client.shouldOverrideUrlLoading(view, url);
    }

    /** Tab i is drawn in the "on" colours (FFFFFF on 6A1B9A), the others in the plain ones (222222 on F3E5F5). */
    private static void assertCurrent(LinearLayout tabs, int i) {
        // Colours are compared as ARGB ints, and each tab's background has to be a ColorDrawable.
        for (int t = 0; t < tabs.getChildCount(); t++) {
            TextView tab = (TextView) tabs.getChildAt(t);
            assertEquals(t == i ? 0xFFFFFFFF : 0xFF222222, tab.getCurrentTextColor());
            assertEquals(t == i ? 0xFF6A1B9A : 0xFFF3E5F5, ((ColorDrawable) tab.getBackground()).getColor());
        }
    }

    private static long at(int day, int hour, int minute) {
        // clear() zeroes every field first, so seconds and milliseconds are 0 and only the day,
        // hour and minute in June 2021 count, in the default time zone.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2021, Calendar.JUNE, day, hour, minute);
        return c.getTimeInMillis();
    }

    private static long alarmFor(List<ShadowAlarmManager.ScheduledAlarm> alarms, int id) {
        // Returns the first matching alarm's trigger time, or -1 if no alarm has that request
        // code.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
            if (shadowOf(a.operation).getRequestCode() == id) {
                return a.getTriggerAtMs();
            }
        }
        return -1;
    }
}
