/*
 * Tests the side menu. Logged out, it shows layout1 and each item opens its screen and closes the
 * menu. With member fields stored, it shows layout2, opens education directly, and logout blanks
 * those fields. The push toggle shows and flips the state kept by the server, ignoring taps before
 * that state arrives and while a change is being sent.
 */
package com.veltanor.iden;

import static com.veltanor.iden.MainActivityTest.assertOpens;
import static com.veltanor.iden.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SideMenuActivityTest extends AppTestBase {
    /**
     * The seven preference keys a login stores; logout must leave each one as an empty string.
     */
    static final String[] MEMBER = {"member_sid", "member_id", "member_email", "member_name", "member_level", "member_regnum", "member_ccode"};

    static SideMenuActivity open() {
        return Robolectric.buildActivity(SideMenuActivity.class).setup().get();
    }

    static int pushIcon(SideMenuActivity menu) {
        ImageView icon = menu.findViewById(R.id.push_icon);
        // Returns 0 while the icon has no drawable, that is before the push state has arrived.
        // Otherwise it returns the drawable's resource id, compared against ic_pushon and
        // ic_pushoff.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loggedOutMenuOpensEveryScreenAndCloses() {
        SideMenuActivity shown = open();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.layout2).getVisibility());
        String php = Global.URL + "app/php/";
        // Each row holds the view id, the expected screen, then the page, title and category
        // extras, with null where the screen opens without them.
        Object[][] items = {
                {R.id.login, LoginActivity.class, null, null, null},
                {R.id.membership, WebActivity.class, Global.URL + "app/php/contents/membership.php", "Membership", "0"},
                {R.id.mypage, WebActivity.class, php + "mypage/index.php", "My Page", "0"},
                {R.id.menu11, WebActivity.class, php + "contents/objectives.php", "Objectives", "1"},
                {R.id.menu12, WebActivity.class, php + "contents/board.php", "Board Member", "1"},
                {R.id.menu13, WebActivity.class, php + "contents/society.php", "Members of Society", "1"},
                {R.id.menu14, WebActivity.class, php + "contents/contactUs.php", "Contact us", "1"},
                {R.id.menu21, com.veltanor.iden.s2023.IntroActivity.class, null, null, null},
                {R.id.menu31, WebActivity.class, php + "bbs/meeting.php?code=meeting", "Meeting", "3"},
                {R.id.menu32, LoginActivity.class, php + "bbs/education.php?code=learning", "Education", "3"},
                {R.id.menu41, WebActivity.class, php + "bbs/list.php?code=news", "News", "4"},
                {R.id.menu42, WebActivity.class, php + "bbs/media.php?code=gallery", "Media & Press", "4"},
                {R.id.menu51, WebActivity.class, php + "contents/overview.php", "Overview", "5"},
                {R.id.menu52, WebActivity.class, php + "bbs/list.php?code=AYEAnews", "IYEA News", "5"},
                {R.id.menu53, WebActivity.class, php + "bbs/education.php?code=memoryAYEA", "Memory of IYEA", "5"},
                {R.id.menu54, WebActivity.class, php + "bbs/list.php?code=newsLetter", "News Letter", "5"},
                {R.id.home, IntroActivity.class, null, null, null},
        };
        for (Object[] item : items) {
            // Each item is clicked in a fresh menu because every item finishes the menu it was
            // tapped in.
            SideMenuActivity menu = open();
            click(menu, (Integer) item[0]);
            assertOpens(nextStarted(), (Class<?>) item[1], (String) item[2], (String) item[3], (String) item[4]);
            assertTrue(menu.isFinishing());
        }
        // Close starts nothing and only finishes the menu.
        click(shown, R.id.close);
        assertNull(nextStarted());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void memberMenuOpensEducationAndLogoutClearsMember() {
        // Storing every member field, here as "x", puts the menu in its logged-in layout.
        for (String field : MEMBER) {
            prefs().edit().putString(field, "x").commit();
        }
        SideMenuActivity menu = open();
        assertEquals(View.GONE, menu.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout2).getVisibility());
        click(menu, R.id.menu32);
        assertOpens(nextStarted(), WebActivity.class, Global.URL + "app/php/bbs/education.php?code=learning", "Education", "3");
        menu = open();
        click(menu, R.id.logout);
        for (String field : MEMBER) {
            // Logout writes an empty string rather than removing the key, so null would fail here.
            assertEquals("", prefs().getString(field, null));
        }
        assertNull(nextStarted());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void pushToggleFollowsServer() {
        SideMenuActivity menu = open();
        waitFor(() -> pushIcon(menu) != 0);
        // Whatever the server's current state, the tap must show the other icon.
        int flipped = pushIcon(menu) == R.drawable.ic_pushon ? R.drawable.ic_pushoff : R.drawable.ic_pushon;
        click(menu, R.id.push);
        waitFor(() -> pushIcon(menu) == flipped);
        // A new menu reads the state from the server again, so it shows the flipped icon only if
        // the change was saved there.
        SideMenuActivity again = open();
        waitFor(() -> pushIcon(again) != 0);
        assertEquals(flipped, pushIcon(again));
    }

    @Test
    public void pushTapsIgnoredUntilStateKnownAndWhileSending() {
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        SideMenuActivity menu = open();
        // This tap comes before the state arrives. runAll's count of 1 is the state request alone,
        // so the tap sent nothing.
        click(menu, R.id.push);
        assertEquals(1, requests.runAll());
        waitFor(() -> pushIcon(menu) != 0);
        int before = pushIcon(menu);
        // Two quick taps: the second lands while the first change is still held in the executor,
        // so only one request is sent.
        click(menu, R.id.push);
        click(menu, R.id.push);
        assertEquals(1, requests.runAll());
        // Once run, the held change flips the icon.
        waitFor(() -> pushIcon(menu) != before);
    }
}
