/*
 * Robolectric tests for the 2020 intro, home, login and side menu screens, checking which screen
 * each tap starts and what "page" extra it carries. tap() clicks a view and checks the started
 * intent. The stored s2020_sid preference decides several routes: without it the abstract and
 * photo entries lead to LoginActivity, and with it they open the abstract page and the gallery.
 * The intro test checks token registration on StubServer, the login tests check the preferences
 * written after a lookup, and the side menu tests check one-open-group expansion by flat row index
 * and a push toggle kept on the server.
 */
package com.veltanor.iden.s2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veltanor.iden.AppTestBase;
import com.veltanor.iden.R;
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** s2020 intro, home, login and side menu (jobs 10 to 13). */
public class S2020ScreensTest extends AppTestBase {
    /**
     * Bases for expected page extras: EZV for the voting PHP pages and SITE for static contents
     * pages.
     */
    static final String EZV = "https://voting.example:4447/voting/php/";
    static final String SITE = "https://2020.society.example/app/html/contents/";

    /** Taps the view and returns the screen it started, checking its class and "page" extra. */
    static Intent tap(Activity activity, int id, Class<?> screen, String page) {
        activity.findViewById(id).performClick();
        Intent it = nextStarted();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        // A null page passes only when the intent has no "page" extra, which is what the login,
        // menu and home targets expect.
        assertEquals(page, it.getStringExtra("page"));
        return it;
    }

    @Test
    public void introRegistersTokenAndOpensHome() throws Exception {
        // nanoTime makes the token unique per run, so a match in StubServer can only come from
        // this registration.
        String token = "tok-" + System.nanoTime();
        prefs().edit().putString("registration_id", token).commit();
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The lambda stores the intent in the array because it cannot assign a local variable, and
        // the wait ends once a start appears.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The token is looked up on the stub server by event code iden2020s and this device's id.
        assertEquals(token, StubServer.token("iden2020s", device));
        assertTrue(intro.isFinishing());
        assertNotNull(intro.findViewById(R.id.iden2020Intro).getBackground());

        // Closed before its 2.5 s, the intro opens nothing.
        Robolectric.buildActivity(IntroActivity.class).setup().pause().stop().destroy();
        // 3.5 s passes the intro's delay with margin; idling the main looper then runs any posted
        // start, so a null start proves destroy cancelled it.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
    }

    @Test
    public void homeAsksPermissionsAndOpensTilesMenuAndBottomTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the home screen must request at least one permission.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        tap(main, R.id.menu1, WebActivity.class, SITE + "invitation_2020.html");
        tap(main, R.id.menu2, WebActivity.class, SITE + "live.html");
        tap(main, R.id.menu3, WebActivity.class, EZV + "session/list.php");
        tap(main, R.id.menu4, WebActivity.class, EZV + "faculty/list.php");
        // With no s2020_sid stored, menu5 and menu6 both lead to login; later, with sid 2001
        // stored, the same tiles open the abstract page and the gallery.
        tap(main, R.id.menu5, LoginActivity.class, null);
        tap(main, R.id.menu6, LoginActivity.class, null);
        tap(main, R.id.menu7, WebActivity.class, SITE + "spon.html");
        tap(main, R.id.menu, SideMenuActivity.class, null);
        // foot1 starts MainActivity again, with no page extra.
        tap(main, R.id.foot1, MainActivity.class, null);
        tap(main, R.id.foot2, WebActivity.class, EZV + "session/glance.php?code=iden2020s");
        tap(main, R.id.foot3, WebActivity.class, EZV + "session/list.php?tab=-1&code=iden2020s");
        tap(main, R.id.foot4, WebActivity.class, EZV + "session/list.php?tab=-3&code=iden2020s");
        tap(main, R.id.foot5, WebActivity.class, EZV + "session/list.php?tab=-2&code=iden2020s");
        prefs().edit().putString("s2020_sid", "2001").commit();
        tap(main, R.id.menu5, WebActivity.class, EZV + "abstract/category.php");
        tap(main, R.id.menu6, PhotoActivity.class, null);
    }

    @Test
    public void loginStoresRegisteredEntry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("20001");
        // Entry 20001 matches a registered record on the stub server, and the activity finishes
        // only after the reply, so the test waits for that.
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        // The reply's fields land in three preferences: sid 2001, id reg20001 and the typed entry
        // as email.
        assertEquals("2001", prefs().getString("s2020_sid", null));
        assertEquals("reg20001", prefs().getString("s2020_id", null));
        assertEquals("20001", prefs().getString("s2020_email", null));
    }

    @Test
    public void loginRefusesEmptyAndUnknownEntries() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty field is refused locally with a toast before any request, so no wait is needed
        // here.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please, Check your email again.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.email)).setText("29999");
        login.findViewById(R.id.login).performClick();
        // Unknown entry 29999 is refused only after the server answers, so the test waits for the
        // toast; the screen stays open and no sid is stored.
        waitFor(() -> "This number is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("s2020_sid", null));
        login.findViewById(R.id.close).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void sideMenuExpandsOneGroupOpensPagesAndGatesLogin() {
        SideMenuActivity menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        // Rows are addressed by flat position, so what a number hits depends on which groups are
        // open above it.
        AnimatedExpandableListView list = menu.findViewById(R.id.menu_list);
        tapRow(list, 0);
        assertTrue(list.isGroupExpanded(0));
        // With group 0 open its children occupy the next rows, and row 4 is group 1's header;
        // opening it closes group 0, so only one group is open at a time.
        tapRow(list, 4);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        // After group 0 collapses, group 1's header moves to row 1, so row 3 is one of its
        // children, which opens the session page for tab 233 with its day title and closes the
        // menu.
        tapRow(list, 3);
        Intent it = nextStarted();
        assertEquals(EZV + "session/list.php?tab=233", it.getStringExtra("page"));
        assertEquals("Sep. 25 (Fri)", it.getStringExtra("title"));
        assertTrue(menu.isFinishing());

        // A fresh menu has every group closed, so rows 2, 4 and 5 are headers that act as direct
        // links: faculty list, then login twice without a sid.
        menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        list = menu.findViewById(R.id.menu_list);
        tapRow(list, 2);
        assertEquals(EZV + "faculty/list.php", nextStarted().getStringExtra("page"));
        tapRow(list, 4);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapRow(list, 5);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Row 3 expands group 3, which pushes its children to rows 4 and up, so the later row 5
        // opens the forum session list.
        tapRow(list, 3);
        assertTrue(list.isGroupExpanded(3));
        tapRow(list, 5);
        it = nextStarted();
        assertEquals(EZV + "session/list.php?code=IDEN2019_2", it.getStringExtra("page"));
        assertEquals("Young Endoscopist Forum", it.getStringExtra("title"));
        tap(menu, R.id.home, MainActivity.class, null);
        // app_home opens the outer app's MainActivity in com.veltanor.iden, not the 2020 one used
        // for home.
        tap(menu, R.id.app_home, com.veltanor.iden.MainActivity.class, null);
        tap(menu, R.id.login, LoginActivity.class, null);

        // With a sid stored before a new menu is built, row 5 opens the gallery instead of login.
        prefs().edit().putString("s2020_sid", "2001").commit();
        menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        list = menu.findViewById(R.id.menu_list);
        tapRow(list, 5);
        assertEquals(PhotoActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.findViewById(R.id.close).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void sideMenuPushToggleFollowsServer() {
        SideMenuActivity menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        TextView icon = menu.findViewById(R.id.push_icon);
        // The icon text stays empty until the server reports the push state, so each screen waits
        // for text before reading it.
        waitFor(() -> icon.length() > 0);
        String before = icon.getText().toString();
        menu.findViewById(R.id.push).performClick();
        waitFor(() -> !icon.getText().toString().equals(before));
        // A second menu reading the state from the server must show the toggled text, so the
        // change was stored beyond the first activity.
        SideMenuActivity again = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        TextView icon2 = again.findViewById(R.id.push_icon);
        waitFor(() -> icon2.length() > 0);
        assertEquals(icon.getText().toString(), icon2.getText().toString());
    }

    static void tapRow(ExpandableListView list, int flat) {
        // Position and id are both the flat index, and getChildAt works only while every row is
        // laid out on screen.
        list.performItemClick(list.getChildAt(flat), flat, flat);
    }
}
