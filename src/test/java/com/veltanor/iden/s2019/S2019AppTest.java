/*
 * Tests the s2019 sub-app's intro, home, login, side menu and web pages by starting each activity
 * with start, tapping its views, and checking the next started intent, the preferences and what
 * StubServer recorded. Login state is the "s2019_sid" preference. Without it, the abstract entries
 * and session view links open LoginActivity. loggedInPassesGates stores it to check the other
 * route. Steps that wait on the server, such as token registration, login, the push setting and
 * the glance bar, are awaited with waitFor rather than asserted right after the tap.
 */
package com.veltanor.iden.s2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.iden.AppTestBase;
import com.veltanor.iden.R;
import com.veltanor.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The s2019 sub-app: intro, home, login, side menu, program pages. */
public class S2019AppTest extends AppTestBase {
    /**
     * URL prefixes the society site's html pages and EZV the voting server's pages; together they
     * build every expected "page" extra.
     */
    static final String URL = "https://www.society.example/app/";
    static final String EZV = "https://voting.example:4447/voting/";

    private static <T extends Activity> T start(Class<T> type, String page) {
        Intent intent = new Intent(app(), type);
        // With a null page the intent carries no "page" extra at all, for screens that are opened
        // without one.
        if (page != null) {
            intent.putExtra("page", page);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a view and returns the screen it opened, checking its class. */
    private static Intent tap(View view, Class<?> expected) {
        view.performClick();
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps a side menu group or child (packed position), as its row would be tapped. */
    private static void tapRow(ExpandableListView list, long packed) {
        // performItemClick needs a flat row index, and getFlatListPosition converts a packed group
        // or child position into it. A child has no row until its group is expanded, so its group
        // must be tapped first.
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
    }

    // Job 10: the intro registers the push token under the event code, then opens the home.
    @Test
    public void introRegistersTokenAndOpensHome() {
        // The token is stored before the intro starts so that registration has a value to send.
        prefs().edit().putString("registration_id", "token-s2019").commit();
        IntroActivity intro = start(IntroActivity.class, null);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it saw, since captured locals must
        // be effectively final.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The server records the token under the event code and this device's id.
        assertEquals("token-s2019", StubServer.token("iden2019", device));
        // s2019's server is plain HTTP, which the app must allow
        assertTrue((app().getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    // Job 11: permissions asked; each tile and bottom tab opens its page; abstract gated.
    @Test
    public void homeTilesAndBottomTabs() {
        MainActivity main = start(MainActivity.class, null);
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions.length > 0);
        // The null entries are tile 4, which opens LoginActivity while logged out, and tile 6,
        // which opens PhotoActivity; neither page is checked.
        String[] pages = {URL + "html/contents/invitation.html", EZV + "php/session/list.php", EZV + "php/faculty/list.php",
                URL + "html/contents/overview.html", null, URL + "html/contents/venue.html", null,
                EZV + "php/bbs/list.php", EZV + "php/booth/list.php"};
        int[] tiles = {R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu6, R.id.menu7, R.id.menu8, R.id.menu9};
        for (int i = 0; i < tiles.length; i++) {
            Class<?> target = i == 4 ? LoginActivity.class : i == 6 ? PhotoActivity.class : WebActivity.class;
            Intent next = tap(main.findViewById(tiles[i]), target);
            if (pages[i] != null) {
                assertEquals(pages[i], next.getStringExtra("page"));
            }
        }
        tap(main.findViewById(R.id.menu), SideMenuActivity.class);
        tap(main.findViewById(R.id.foot1), MainActivity.class);
        String list = EZV + "php/session/list.php?tab=";
        // The session tabs run -1, -3, -2 for foot3 to foot5, after the glance page on foot2.
        String[] foot = {EZV + "php/session/glance.php?code=iden2019", list + "-1&code=iden2019", list + "-3&code=iden2019", list + "-2&code=iden2019"};
        int[] feet = {R.id.foot2, R.id.foot3, R.id.foot4, R.id.foot5};
        for (int i = 0; i < feet.length; i++) {
            assertEquals(foot[i], tap(main.findViewById(feet[i]), WebActivity.class).getStringExtra("page"));
        }
    }

    // Job 12: empty entry toasts without a request; unknown shows the server's text; registered
    // stores the sid and closes.
    @Test
    public void loginStoresSid() {
        LoginActivity login = start(LoginActivity.class, null);
        // With the field empty, only the toast appears.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please, Check your email again.", ShadowToast.getTextOfLatestToast());
        login.email.setText("99999");
        login.findViewById(R.id.login).performClick();
        // An unknown number shows the server's reply as a toast and keeps the screen open.
        waitFor(() -> "This number is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        login.email.setText("19001");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        // The stored sid is "1901" although "19001" was entered, so the value comes from the
        // server's answer and not from the field.
        assertEquals("1901", prefs().getString("s2019_sid", ""));
    }

    // Job 13: child items open pages with a title, leaf groups their screen (Abstract gated),
    // the bottom entries their screens, and push follows the server.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sideMenuOpensScreensAndTogglesPush() {
        SideMenuActivity menu = start(SideMenuActivity.class, null);
        assertEquals(View.VISIBLE, menu.login.getVisibility());
        // Group 1 is expanded first so that child (1, 1) has a row to tap.
        tapRow(menu.menu_list, ExpandableListView.getPackedPositionForGroup(1));
        tapRow(menu.menu_list, ExpandableListView.getPackedPositionForChild(1, 1));
        Intent next = nextStarted();
        assertEquals(EZV + "php/session/list.php?tab=68", next.getStringExtra("page"));
        assertEquals("June 14 (Fri.)", next.getStringExtra("title"));
        assertTrue(menu.isFinishing());
        // Leaf groups: 2 opens a web page, 4 opens login while logged out, and 6 opens the photo
        // gallery; each needs a fresh menu because a tap closes the menu.
        Object[][] groups = {{2, WebActivity.class}, {4, LoginActivity.class}, {6, PhotoActivity.class}};
        for (Object[] g : groups) {
            menu = start(SideMenuActivity.class, null);
            tapRow(menu.menu_list, ExpandableListView.getPackedPositionForGroup((Integer) g[0]));
            assertEquals(((Class<?>) g[1]).getName(), nextStarted().getComponent().getClassName());
        }
        menu = start(SideMenuActivity.class, null);
        tap(menu.home, MainActivity.class);
        // app_home goes to the root app's MainActivity, not to the s2019 one that home opens.
        tap(menu.app_home, com.veltanor.iden.MainActivity.class);
        tap(menu.login, LoginActivity.class);
        menu = start(SideMenuActivity.class, null);
        menu.close.performClick();
        assertTrue(menu.isFinishing());

        SideMenuActivity push = start(SideMenuActivity.class, null);
        // The icon text is awaited because it only shows the server's push setting once that has
        // loaded; the tap then flips it.
        waitFor(() -> "\uf0f3".contentEquals(push.push_icon.getText()));
        Bitmap on = drawn(push.push_icon);
        push.push.performClick();
        waitFor(() -> "\uf1f6".contentEquals(push.push_icon.getText()));
        // the icon font draws on and off as two different bells
        assertFalse(on.sameAs(drawn(push.push_icon)));
        // A new menu shows the flipped state, so the change outlives the activity that made it.
        SideMenuActivity again = start(SideMenuActivity.class, null);
        waitFor(() -> "\uf1f6".contentEquals(again.push_icon.getText()));
    }

    // Side menu: one group open at a time; tapping the open group closes it.
    @Test
    public void sideMenuExpandsOneGroup() {
        ExpandableListView list = start(SideMenuActivity.class, null).menu_list;
        tapRow(list, ExpandableListView.getPackedPositionForGroup(0));
        assertTrue(list.isGroupExpanded(0));
        tapRow(list, ExpandableListView.getPackedPositionForGroup(3));
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(3));
        // Tapping the group that is already open collapses it.
        tapRow(list, ExpandableListView.getPackedPositionForGroup(3));
        assertFalse(list.isGroupExpanded(3));
    }

    // Jobs 14 and 18: the page gets code and deviceid; links go where they belong.
    @Test
    public void programPageLinks() {
        WebActivity web = start(WebActivity.class, EZV + "php/session/glance.php?code=iden2019");
        WebView w = web.webview;
        // The page already has a query, so code and deviceid are added with "&"; the next check
        // shows a page with no query getting them after "?".
        assertEquals(EZV + "php/session/glance.php?code=iden2019&deviceid=" + device, shadowOf(w).getLastLoadedUrl());
        assertEquals(URL + "a.html?code=iden2019&deviceid=" + device,
                shadowOf(start(WebActivity.class, URL + "a.html").webview).getLastLoadedUrl());

        // A session view link while logged out opens LoginActivity.
        assertTrue(link(w, EZV + "php/session/view.php?sid=5"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // glance_sub links open the s2020 ImageViewActivity with the same URL as their page.
        assertTrue(link(w, EZV + "php/glance_sub.php?sid=5"));
        Intent popup = nextStarted();
        assertEquals(com.veltanor.iden.s2020.ImageViewActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(EZV + "php/glance_sub.php?sid=5", popup.getStringExtra("page"));
        // A PDF link is still recognised with a query string after the file name.
        assertTrue(link(w, EZV + "file/a.pdf?v=1"));
        Intent pdf = nextStarted();
        assertEquals("application/pdf", pdf.getType());
        assertEquals(EZV + "file/a.pdf?v=1", pdf.getDataString());
        assertTrue(link(w, EZV + "file/a.doc"));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + EZV + "file/a.doc", shadowOf(w).getLastLoadedUrl());
        // tel links open the dialer.
        assertTrue(link(w, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        assertTrue(link(w, "mailto:office@society.example"));
        assertEquals("mailto:office@society.example", nextStarted().getDataString());
        // Another list page loads in the WebView, and nothing is started.
        assertFalse(link(w, EZV + "php/session/list.php?tab=69"));
        assertNull(nextStarted());
        // With no history pushed, back.php finishes the activity.
        assertTrue(link(w, EZV + "back.php"));
        assertTrue(web.isFinishing());
    }

    private static boolean link(WebView webview, String url) {
        return shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url);
    }

    // Glance bar from get_set: a button per "Y" flag, type 1 day tabs with the asked tab
    // highlighted; a day tab reopens the glance page on its tab.
    @Test
    public void glanceBarFromSettings() {
        // The "tab" extra, 69, picks which day tab is highlighted.
        Intent intent = new Intent(app(), WebActivity.class).putExtra("tab", 69)
                .putExtra("page", EZV + "php/session/glance.php?code=iden2019&tab=69");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The top bar only becomes visible once the settings have arrived.
        waitFor(() -> web.top_menu.getVisibility() == View.VISIBLE);
        assertEquals(0xFF1F4E79, ((ColorDrawable) web.top_menu.getBackground()).getColor());
        assertEquals("June", web.month.getText().toString());
        String list = EZV + "php/session/list.php?code=iden2019";
        // One bottom button for each "Y" flag, in this order.
        String[] pages = {list + "&tab=-1", list, list + "&tab=-2"};
        assertEquals(pages.length, web.bottom_layout.getChildCount());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], tap(web.bottom_layout.getChildAt(i), WebActivity.class).getStringExtra("page"));
        }
        LinearLayout days = web.day_type1;
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(3, days.getChildCount());
        // The middle tab is 69, the asked one: white text on the bar's colour; the others have
        // dark text on grey.
        int[] text = {0xFF333333, 0xFFFFFFFF, 0xFF333333};
        int[] bg = {0xFFE0E0E0, 0xFF1F4E79, 0xFFE0E0E0};
        for (int i = 0; i < 3; i++) {
            TextView day = (TextView) days.getChildAt(i);
            assertEquals(text[i], day.getCurrentTextColor());
            assertEquals(bg[i], ((ColorDrawable) day.getBackground()).getColor());
        }
        assertEquals("June 14", ((TextView) days.getChildAt(0)).getText().toString());
        Intent next = tap(days.getChildAt(0), WebActivity.class);
        // The first day tab is 68; tapping it reopens the glance page with "&tab=68" and finishes
        // this one.
        assertEquals(68, next.getIntExtra("tab", 0));
        assertEquals(EZV + "php/session/glance.php?code=iden2019&tab=68", next.getStringExtra("page"));
        assertTrue(web.isFinishing());
    }

    // Logged in: the session view link loads, and the abstract tile and menu group open the page.
    @Test
    public void loggedInPassesGates() {
        // A stored sid means logged in for every screen started after it.
        prefs().edit().putString("s2019_sid", "1901").commit();
        WebView w = start(WebActivity.class, EZV + "php/session/list.php").webview;
        // false: the session view now loads inside the WebView instead of opening login.
        assertFalse(link(w, EZV + "php/session/view.php?sid=5"));
        String abstracts = EZV + "php/abstract/category.php";
        assertEquals(abstracts, tap(start(MainActivity.class, null).findViewById(R.id.menu5), WebActivity.class).getStringExtra("page"));
        SideMenuActivity menu = start(SideMenuActivity.class, null);
        // The login entry hides once a sid is stored.
        assertEquals(View.GONE, menu.login.getVisibility());
        tapRow(menu.menu_list, ExpandableListView.getPackedPositionForGroup(4));
        assertEquals(abstracts, nextStarted().getStringExtra("page"));
    }
}
