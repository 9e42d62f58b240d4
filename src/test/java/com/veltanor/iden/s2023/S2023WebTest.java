/*
 * Robolectric tests of WebActivity, which hosts the sub-app's pages. They cover how it appends
 * code and deviceid to page URLs, builds the glance calendar and tab bars from server settings,
 * routes clicked links by kind, schedules and cancels session alarms, and opens the glance image
 * popup. Small helpers open the activity from a page or an intent, read the WebView's last loaded
 * URL through its Robolectric shadow, and reach into the days row for a cell's number text. The
 * paired cases show that the inherited link helper returns true for links the activity handles
 * itself and false for links left to the WebView.
 */
package com.veltanor.iden.s2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

/** Job 14: program pages, and job 18: the glance sub-page popup. */
public class S2023WebTest extends S2023Base {
    /**
     * This glance URL already carries the code, so loading it adds only deviceid, as the first
     * assertion below shows.
     */
    static final String GLANCE = PHP + "session/glance.php?code=" + Global.CODE;

    private static WebActivity open(Intent i) {
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    private static WebActivity open(String page) {
        return open(new Intent(app(), WebActivity.class).putExtra("page", page));
    }

    /**
     * The URL read here is the one after WebActivity appended its parameters, not the "page" extra
     * as passed in.
     */
    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The day number of calendar cell i: cell > [weekday, frame > [circle, number]]. */
    private static TextView day(WebActivity web, int i) {
        // The cell's second child is the frame, and the frame's second child is the number.
        // Reordering children in the cell layout breaks this lookup.
        ViewGroup cell = (ViewGroup) ((ViewGroup) web.findViewById(R.id.days)).getChildAt(i);
        return (TextView) ((ViewGroup) cell.getChildAt(1)).getChildAt(1);
    }

    @Test
    public void glanceBuildsBarsAndDayCellsFromSettings() {
        WebActivity web = open(GLANCE);
        // The page already has a query string, so only "&deviceid=" is appended.
        assertEquals(GLANCE + "&deviceid=" + device, loaded(web));
        View top = web.findViewById(R.id.top_menu);
        // The settings arrive from get_set.php asynchronously, and the top bar turns visible only
        // once they are applied, so every later check waits for it.
        waitFor(() -> top.getVisibility() == View.VISIBLE);
        assertEquals(Color.parseColor("#B71C1C"), ((ColorDrawable) top.getBackground()).getColor());
        assertEquals("June", ((TextView) web.findViewById(R.id.month)).getText().toString());
        LinearLayout bottom = web.findViewById(R.id.bottom_layout);
        assertEquals(4, bottom.getChildCount()); // now, program, myfav, category all "Y"
        assertEquals(View.VISIBLE, web.findViewById(R.id.day_type2).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.day_type1).getVisibility());
        ViewGroup days = web.findViewById(R.id.days);
        assertEquals(4, days.getChildCount());
        // no tab asked: the server's first day (455) is current
        assertEquals(Color.WHITE, day(web, 0).getCurrentTextColor());
        // Text colour marks the state of each day: white for the current day, #282828 for another
        // selectable day, and #9fa1a9 for a day that can't be picked. The last kind also gets no
        // click listener.
        assertEquals(Color.parseColor("#282828"), day(web, 1).getCurrentTextColor());
        assertEquals(Color.parseColor("#9fa1a9"), day(web, 3).getCurrentTextColor());
        assertFalse(days.getChildAt(3).hasOnClickListeners());

        // A day click reopens WebActivity on the glance page, with tab 409 both as an int extra
        // and in the URL, and finishes the current activity.
        days.getChildAt(1).performClick();
        Intent i = next(WebActivity.class);
        assertEquals(409, i.getIntExtra("tab", 0));
        assertEquals(GLANCE + "&tab=409", i.getStringExtra("page"));
        assertTrue(web.isFinishing());
        // The stub echoes back an asked tab when it is one of the days. Cell 1 therefore turns
        // white and cell 0 reverts to the normal colour.
        WebActivity day409 = open(i);
        waitFor(() -> day409.findViewById(R.id.top_menu).getVisibility() == View.VISIBLE);
        assertEquals(Color.WHITE, day(day409, 1).getCurrentTextColor());
        assertEquals(Color.parseColor("#282828"), day(day409, 0).getCurrentTextColor());

        // This bottom tab's URL puts the code before tab=-1, unlike the home footers.
        bottom.getChildAt(0).performClick();
        assertEquals(PHP + "session/list.php?code=" + Global.CODE + "&tab=-1", next(WebActivity.class).getStringExtra("page"));
    }

    @Test
    public void pageLinksAreRoutedByKind() {
        WebActivity web = open(PHP + "session/list.php");
        // A page with no query gets "?code=…&deviceid=…". A page with a query keeps it and gets
        // the pair appended after it, so a.php?x=1 becomes
        // a.php?x=1&code=<code>&deviceid=<device>.
        assertEquals(PHP + "session/list.php?code=" + Global.CODE + "&deviceid=" + device, loaded(web));
        assertEquals(PHP + "a.php?x=1&code=" + Global.CODE + "&deviceid=" + device, loaded(open(PHP + "a.php?x=1")));

        String view = PHP + "session/view.php?sid=5";
        // view.php needs a login. Before logIn the link is intercepted and LoginActivity opens;
        // afterwards the same link is left to the WebView.
        assertTrue(link(web, view));
        next(LoginActivity.class);
        logIn();
        assertFalse(link(web, view));

        // The query ?v=2 does not stop the link being recognised as a PDF. It is handed to another
        // app as ACTION_VIEW with the type application/pdf.
        assertTrue(link(web, "https://www.society.example/files/a.pdf?v=2"));
        Intent pdf = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());

        String doc = "https://www.society.example/files/a.doc";
        // A .doc file is loaded in the same WebView through the Google Docs viewer, with the raw
        // URL appended as is.
        assertTrue(link(web, doc));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + doc, loaded(web));
        // back.php walks the history, then closes
        ShadowWebView wv = shadowOf((WebView) web.findViewById(R.id.webview));
        // With two history entries, the first back.php goes back once and keeps the activity open.
        // The second back.php has nothing left to go back to, so it closes the activity.
        wv.pushEntryToHistory(PHP + "session/list.php");
        wv.pushEntryToHistory(view);
        assertTrue(link(web, PHP + "back.php"));
        assertEquals(1, wv.getGoBackInvocations());
        assertFalse(web.isFinishing());
        assertTrue(link(web, PHP + "back.php"));
        assertTrue(web.isFinishing());

        // off-site links go to another app; look-alike hosts are off-site too
        WebActivity other = open(PHP + "session/list.php");
        callsAndMailsStay(other);
        // A subdomain of the site counts as on-site and is left to the WebView.
        assertFalse(link(other, "https://2020.society.example/page.html"));
        // This host ends with "society.example" but has no dot before that suffix. The test
        // requires it to be treated as off-site: it opens as ACTION_VIEW with the exact URI, and
        // the WebActivity then finishes.
        String out = "https://xsociety.example/page.html";
        assertTrue(link(other, out));
        Intent view2 = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view2.getAction());
        assertEquals(Uri.parse(out), view2.getData());
        assertTrue(other.isFinishing());
    }

    /** The alarm scheduled under request code id, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager am, int id) {
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            // Alarms are told apart by the PendingIntent request code, which the app is expected
            // to set to the tab. The first match is returned.
            if (shadowOf(a.operation).getRequestCode() == id) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void alarmLinksScheduleTenMinutesBeforeOnTheTabsDay() {
        // The page's own tab is 455, but each alarm link carries its own tab, and that tab decides
        // the day.
        WebActivity web = open(PHP + "session/list.php?tab=455&code=" + Global.CODE);
        ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // tab, start, then the expected day, hour and minute
        int[][] cases = {{455, 9, 5, 8, 8, 55}, {409, 14, 10, 9, 14, 0}, {410, 10, 0, 10, 9, 50}};
        for (int[] c : cases) {
            // Only the start part of "start-end" should affect the alarm; the end is always 18:00
            // here.
            String time = String.format("%02d:%02d-18:00", c[1], c[2]);
            assertTrue(link(web, PHP + "session/add_alarm.php?code=" + c[0] + "&tab=" + c[0] + "&time=" + time + "&title=Talk%20" + c[0]));
            Calendar at = Calendar.getInstance();
            // The expected time is built in the default time zone with seconds and milliseconds
            // zeroed, and it must equal the scheduled trigger exactly.
            at.set(2023, Calendar.JUNE, c[3], c[4], c[5], 0);
            at.set(Calendar.MILLISECOND, 0);
            assertEquals(at.getTimeInMillis(), alarm(am, c[0]).triggerAtTime);
        }
        // The URL-encoded title "Talk%20409" must reach the alarm's saved intent decoded.
        assertEquals("Talk 409", shadowOf(alarm(am, 409).operation).getSavedIntent().getStringExtra("title"));
        // Removing by tab cancels only that alarm, so two of the three remain.
        assertTrue(link(web, PHP + "session/remove_alarm.php?code=409&tab=409"));
        assertNull(alarm(am, 409));
        assertEquals(2, am.getScheduledAlarms().size());
    }

    @Test
    public void glanceSubLinkOpensImagePopup() {
        WebActivity web = open(GLANCE);
        String sub = PHP + "session/glance_sub.php?sid=3";
        // glance_sub.php is intercepted and opens ImageViewActivity, passing the same URL as its
        // page.
        assertTrue(link(web, sub));
        Intent i = next(ImageViewActivity.class);
        assertEquals(sub, i.getStringExtra("page"));
        ImageViewActivity popup = Robolectric.buildActivity(ImageViewActivity.class, i).setup().get();
        // The image loads asynchronously, and the test takes photoViewAttacher becoming non-null
        // as the sign that loading has finished.
        waitFor(() -> popup.photoViewAttacher != null);
        assertNotNull(((ImageView) popup.findViewById(R.id.imageview)).getDrawable());
        popup.findViewById(R.id.close).performClick();
        assertTrue(popup.isFinishing());
    }
}
