/*
 * Robolectric tests for the 2020 WebActivity: how the loaded URL gets the event code and device
 * id, how the glance top bar and day strip are filled, and how its WebViewClient intercepts links
 * for alarms, the login gate, documents, back and the sub-page popup. open() builds the activity
 * with page and tab extras, link() passes a URL to shouldOverrideUrlLoading and returns whether
 * the app took it, alarm() finds a scheduled alarm by the PendingIntent request code used as
 * session number, and at() builds the expected local trigger time.
 */
package com.veltanor.iden.s2020;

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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.iden.AppTestBase;
import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** s2020 program pages (job 14), their alarm links and the sub-page popup (job 18). */
public class S2020WebTest extends AppTestBase {
    static final String SESSION = "https://voting.example:4447/voting/php/session/";

    static WebActivity open(String page, int tab) {
        // The tab extra selects the highlighted day in the glance bar; tests with no day pass 0.
        Intent it = new Intent(app(), WebActivity.class).putExtra("page", page).putExtra("tab", tab);
        return Robolectric.buildActivity(WebActivity.class, it).setup().get();
    }

    /** Feeds the page's WebViewClient a link; true when the app handled it. */
    static boolean link(WebActivity web, String url) {
        WebView view = web.findViewById(R.id.webview);
        // True means the app handled the link itself; false means the WebView loads the URL as
        // usual.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The alarm scheduled under this session number, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(int pnum) {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm is scanned, and the first whose PendingIntent request code equals
        // pnum is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == pnum) {
                return a;
            }
        }
        return null;
    }

    static long at(int day, int hour, int minute) {
        // The default time zone is used and seconds and milliseconds are zeroed, so the result can
        // equal an alarm's trigger time exactly.
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.SEPTEMBER, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void pageLoadsWithCodeAndDevice() {
        WebActivity web = open(SESSION + "list.php?tab=233", 0);
        // A page without a code gets code=iden2020s and then deviceid; a page that already has
        // code, like glance.php below, only gets deviceid appended.
        assertEquals(SESSION + "list.php?tab=233&code=iden2020s&deviceid=" + device,
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web = open(SESSION + "glance.php?code=iden2020s", 0);
        assertEquals(SESSION + "glance.php?code=iden2020s&deviceid=" + device,
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web.findViewById(R.id.menu).performClick();
        assertEquals(SideMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Home opens MainActivity and also finishes the page.
        web.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void glanceBarFollowsGetSet() {
        WebActivity web = open(SESSION + "glance.php?code=iden2020s&tab=234", 234);
        LinearLayout top = web.findViewById(R.id.top_menu);
        // The top bar appears only after the server data arrives, so the color and month checks
        // wait for it.
        waitFor(() -> top.isShown());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) top.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) web.findViewById(R.id.top_menu_txt)).getCurrentTextColor());
        assertEquals("September", ((TextView) web.findViewById(R.id.month)).getText().toString());
        assertTrue(web.findViewById(R.id.day_type2).isShown());
        assertFalse(web.findViewById(R.id.day_type1).isShown());

        LinearLayout days = web.findViewById(R.id.days);
        // Three day cells: cell 0 dark and clickable, cell 1 (tab 234) white with a red-tinted
        // icon, cell 2 grey with no click listener.
        assertEquals(3, days.getChildCount());
        assertEquals(Color.parseColor("#282828"), dayText(days, 0).getCurrentTextColor());
        assertEquals(Color.WHITE, dayText(days, 1).getCurrentTextColor());
        // Each day cell's second child is a group whose child 0 is the icon and child 1 the text,
        // the same path dayText follows.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#C62828"), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) ((ViewGroup) ((ViewGroup) days.getChildAt(1)).getChildAt(1)).getChildAt(0)).getColorFilter());
        assertEquals(Color.parseColor("#9fa1a9"), dayText(days, 2).getCurrentTextColor());
        assertFalse(days.getChildAt(2).hasOnClickListeners());
        // Picking day 0 starts a new page for tab 233 on the conference host and finishes this
        // one.
        days.getChildAt(0).performClick();
        Intent it = nextStarted();
        assertEquals(233, it.getIntExtra("tab", 0));
        assertEquals("https://conference.example:4447/voting/php/session/glance.php?code=iden2020s&tab=233", it.getStringExtra("page"));
        assertTrue(web.isFinishing());

        LinearLayout bottom = web.findViewById(R.id.bottom_layout);
        // The three bottom buttons map in order to the plain list, tab -2 and tab -5.
        assertEquals(3, bottom.getChildCount());
        String list = "https://conference.example:4447/voting/php/session/list.php?code=iden2020s";
        String[] pages = {list, list + "&tab=-2", list + "&tab=-5"};
        for (int i = 0; i < 3; i++) {
            bottom.getChildAt(i).performClick();
            assertEquals(pages[i], nextStarted().getStringExtra("page"));
        }
    }

    static TextView dayText(LinearLayout days, int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) days.getChildAt(i)).getChildAt(1)).getChildAt(1);
    }

    @Test
    public void linksOnTheVotingHost() {
        WebActivity web = open(SESSION + "list.php", 0);
        // The title carries a tab code that picks the day and the time's start sets the hour:
        // 14:30 with tab 234 gives day 26 at 14:20, ten minutes early, and msg is URL-decoded into
        // the alarm's title.
        assertTrue(link(web, SESSION + "add_alarm.php?pnum=7001&title=234&time=14:30-15:20&msg=Opening%20Session"));
        assertEquals("Add Alarm", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm a = alarm(7001);
        assertEquals(at(26, 14, 20), a.getTriggerAtMs());
        assertEquals("Opening Session", shadowOf(a.operation).getSavedIntent().getStringExtra("title"));
        // Removing by pnum cancels the alarm, so the lookup finds none.
        assertTrue(link(web, SESSION + "remove_alarm.php?pnum=7001"));
        assertNull(alarm(7001));

        // Without a sid the session view is intercepted and sends the user to login; once a sid is
        // stored the link is left to the WebView.
        assertTrue(link(web, SESSION + "view.php?sid=5"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        prefs().edit().putString("s2020_sid", "2001").commit();
        assertFalse(link(web, SESSION + "view.php?sid=5"));

        // A PDF link is handled even with a query string and is handed off as an application/pdf
        // intent.
        assertTrue(link(web, "https://voting.example:4447/voting/upload/a.pdf?v=2"));
        Intent pdf = nextStarted();
        assertEquals("application/pdf", pdf.getType());
        // Other document links stay in the WebView but are wrapped in an embedded viewer URL that
        // carries the original address.
        assertTrue(link(web, "https://voting.example:4447/voting/upload/b.doc"));
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://voting.example:4447/voting/upload/b.doc",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        callsAndMailsStay(web);
        // Foreign hosts and the glance page load in place, while back.php is caught and finishes
        // the page.
        assertFalse(link(web, "https://www.other.example/page.html"));
        assertFalse(link(web, SESSION + "glance.php?code=iden2020s"));
        assertTrue(link(web, SESSION + "back.php"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void alarmBorrowsAnHourAndMapsTabsToDays() {
        WebActivity web = open(SESSION + "list.php", 0);
        // 09:05 minus ten minutes borrows an hour to give 08:55, while 10:10 gives 10:00; tabs 233
        // and -1 both map to day 25.
        link(web, SESSION + "add_alarm.php?pnum=7002&title=233&time=09:05-09:50&msg=A");
        link(web, SESSION + "add_alarm.php?pnum=7003&title=-1&time=10:10-11:00&msg=B");
        assertEquals(at(25, 8, 55), alarm(7002).getTriggerAtMs());
        assertEquals(at(25, 10, 0), alarm(7003).getTriggerAtMs());
    }

    @Test
    public void subPagePopupShowsImageWithZoomAndCloses() {
        WebActivity web = open(SESSION + "glance.php?code=iden2020s", 0);
        String sub = SESSION + "glance_sub.php?sid=3";
        // The glance sub-page is caught and opened in ImageViewActivity with the same URL as its
        // page.
        assertTrue(link(web, sub));
        Intent it = nextStarted();
        assertEquals(ImageViewActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(sub, it.getStringExtra("page"));
        ImageViewActivity popup = Robolectric.buildActivity(ImageViewActivity.class, it).setup().get();
        ImageView image = popup.findViewById(R.id.imageview);
        // The scale type becomes MATRIX once the image is loaded and zoom is set up, so the wait
        // ends only after a drawable is present.
        waitFor(() -> image.getScaleType() == ImageView.ScaleType.MATRIX);
        assertNotNull(image.getDrawable());
        popup.findViewById(R.id.close).performClick();
        assertTrue(popup.isFinishing());
    }
}
