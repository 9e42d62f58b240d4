/*
 * Tests the 2023 SideMenuActivity: what each list row and button opens, the one-open-group rule,
 * the login gate, the push toggle and the five-tap logout. Rows are clicked by flat position, so a
 * row number depends on which group is expanded at that moment. A login is set through logIn
 * before a fresh menu is built. Each button gets its own menu, since every one of them finishes
 * the screen.
 */
package com.veltanor.iden.s2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Job 13: the side menu. */
public class S2023SideMenuTest extends S2023Base {
    private static SideMenuActivity open() {
        // Each call builds and sets up a new menu, which reads the current login state as it is
        // created.
        return Robolectric.buildActivity(SideMenuActivity.class).setup().get();
    }

    @Test
    public void groupsAndButtonsOpenTheirScreens() {
        SideMenuActivity menu = open();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.login).getVisibility());
        ExpandableListView list = menu.findViewById(R.id.menu_list);
        list.performItemClick(null, 0, 0); // About Conference
        assertTrue(list.isGroupExpanded(0));
        list.performItemClick(null, 4, 0); // Program, below About's three items
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        // With group 0 collapsed, row 1 is Program, row 2 its first item and row 3 its second,
        // which opens session list tab 455 titled "June. 8 (Thu.)".
        list.performItemClick(null, 3, 0); // Program's second item
        Intent page = next(WebActivity.class);
        assertEquals(PHP + "session/list.php?tab=455", page.getStringExtra("page"));
        assertEquals("June. 8 (Thu.)", page.getStringExtra("title"));
        assertTrue(menu.isFinishing());

        // leaf groups: Abstract waits for a login, Invited Faculties opens
        menu = open();
        list = menu.findViewById(R.id.menu_list);
        // A new menu has nothing expanded, so rows 4 and 2 are group rows.
        list.performItemClick(null, 4, 0);
        next(LoginActivity.class);
        assertFalse(menu.isFinishing());
        list.performItemClick(null, 2, 0);
        assertEquals(PHP + "faculty/list.php", next(WebActivity.class).getStringExtra("page"));
        assertTrue(menu.isFinishing());
        logIn();
        menu = open();
        assertEquals(View.GONE, menu.findViewById(R.id.login).getVisibility());
        ((ExpandableListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 7, 0);
        // Once logged in, row 7 starts PhotoActivity.
        next(PhotoActivity.class);

        // The arrays are parallel: button i must start opens[i], or nothing where that is null,
        // and every button finishes the menu.
        int[] buttons = {R.id.home, R.id.app_home, R.id.login, R.id.close};
        Class<?>[] opens = {MainActivity.class, com.veltanor.iden.MainActivity.class, LoginActivity.class, null};
        for (int i = 0; i < buttons.length; i++) {
            menu = open();
            menu.findViewById(buttons[i]).performClick();
            if (opens[i] == null) {
                assertNull(nextStarted());
            } else {
                next(opens[i]);
            }
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushToggleFollowsServer() {
        SideMenuActivity menu = open();
        TextView icon = menu.findViewById(R.id.push_icon);
        // These are the same on and off glyph texts as in the 2021 menu.
        waitFor(() -> "\uf0f3".equals(icon.getText().toString()));
        Bitmap on = drawn(icon);
        menu.findViewById(R.id.push).performClick();
        waitFor(() -> "\uf1f6".equals(icon.getText().toString()));
        // the icon font draws on and off as two different bells
        assertFalse(on.sameAs(drawn(icon)));
        // the server keeps it: a new menu shows it off
        TextView again = open().findViewById(R.id.push_icon);
        waitFor(() -> "\uf1f6".equals(again.getText().toString()));
    }

    @Test
    public void exactlyFiveLogoutTapsInTheWindowLogOut() {
        logIn();
        SideMenuActivity menu = open();
        View logout = menu.findViewById(R.id.logout);
        // The taps come in separate windows of 4, 6 and 5, and only the run of exactly five logs
        // out.
        for (int taps : new int[]{4, 6, 5}) {
            for (int i = 0; i < taps; i++) {
                logout.performClick();
            }
            // the 2300 ms window closes on the timer's thread, which ends by zeroing the count
            waitFor(() -> ReflectionHelpers.<Integer>getStaticField(SideMenuActivity.class, "mCount") == 0);
            // idle() runs whatever the window's end posted to the main thread before the
            // preference is read.
            shadowOf(Looper.getMainLooper()).idle();
            // With a null default, an absent key would read null, so "" shows the logout wrote the
            // sid as empty.
            assertEquals(taps == 5 ? "" : "2301", prefs().getString("s2023_sid", null));
        }
        // The five-tap logout empties the stored email as well.
        assertEquals("", prefs().getString("s2023_email", null));
    }
}
