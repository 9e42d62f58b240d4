/*
 * Tests SideMenuActivity's ExpandableListView and buttons: which screen each group, child or
 * button starts, and whether the menu finishes afterwards. It also covers the one-open-group rule,
 * the login gate on groups 3 and 4, and the push toggle whose icon text has to follow the server.
 * Clicks go through the local click helper, which turns a packed group or child position into the
 * flat row the list expects. A login is set by writing s2021_sid into preferences before a new
 * menu is built.
 */
package com.veltanor.iden.s2021;

import static android.widget.ExpandableListView.getPackedPositionForChild;
import static android.widget.ExpandableListView.getPackedPositionForGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class S2021SideMenuTest extends Base2021 {
    /**
     * These are the texts push_icon shows when push is on and when it is off.
     */
    static final String ON = "\uf0f3", OFF = "\uf1f6";

    @Test
    public void itemOpensPageWithTitleAndButtonsOpenTheirScreens() {
        SideMenuActivity menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        ExpandableListView list = menu.findViewById(R.id.menu_list);
        // Group 0 must be expanded first so that child (0, 1) has a flat row. That child opens
        // board.html titled "Committee" in WebActivity and finishes the menu.
        click(list, getPackedPositionForGroup(0));
        click(list, getPackedPositionForChild(0, 1));
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Global.URL + "html/contents/board.html", page.getStringExtra("page"));
        assertEquals("Committee", page.getStringExtra("title"));
        assertTrue(menu.isFinishing());
        opens(menu, R.id.home, MainActivity.class, null);
        opens(menu, R.id.app_home, com.veltanor.iden.MainActivity.class, null);
        opens(menu, R.id.login, LoginActivity.class, null);
        // A fresh menu is built for the close button because the first one is already finishing.
        SideMenuActivity other = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        other.findViewById(R.id.close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void groupsExpandOneAtATimeAndAbstractAndPhotosNeedLogin() {
        SideMenuActivity menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        ExpandableListView list = menu.findViewById(R.id.menu_list);
        // Expanding group 1 collapses group 0, and clicking an expanded group collapses it.
        click(list, getPackedPositionForGroup(0));
        click(list, getPackedPositionForGroup(1));
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        click(list, getPackedPositionForGroup(1));
        assertFalse(list.isGroupExpanded(1));

        assertEquals(View.VISIBLE, menu.findViewById(R.id.login).getVisibility());
        // With no stored s2021_sid, groups 3 and 4 start LoginActivity and leave the menu open.
        for (int group : new int[]{3, 4}) {
            click(list, getPackedPositionForGroup(group));
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertFalse(menu.isFinishing());
        }
        // Group 2 opens the faculty list without a login and finishes the menu.
        click(list, getPackedPositionForGroup(2));
        assertEquals(Global.EZVURL + "php/faculty/list.php", nextStarted().getStringExtra("page"));
        assertTrue(menu.isFinishing());

        // commit() writes synchronously, so the menu built next already sees the login: its login
        // button hides and group 4 opens PhotoActivity.
        prefs().edit().putString("s2021_sid", "2101").commit();
        menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.login).getVisibility());
        click(menu.findViewById(R.id.menu_list), getPackedPositionForGroup(4));
        assertEquals(PhotoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushTapSendsTheOppositeAndTheIconFollowsTheServer() {
        SideMenuActivity menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        TextView icon = menu.findViewById(R.id.push_icon);
        // The first wait shows the starting state is on. After the tap the test waits for OFF
        // rather than asserting it right away.
        waitFor(() -> ON.equals(icon.getText().toString()));
        Bitmap on = drawn(icon);
        menu.findViewById(R.id.push).performClick();
        waitFor(() -> OFF.equals(icon.getText().toString()));
        // the icon font draws on and off as two different bells
        assertFalse(on.sameAs(drawn(icon)));
        // A second, freshly built menu must also show off, so the change was kept and not only
        // drawn on the first screen.
        TextView again = Robolectric.buildActivity(SideMenuActivity.class).setup().get().findViewById(R.id.push_icon);
        waitFor(() -> OFF.equals(again.getText().toString()));
    }

    /**
     * getFlatListPosition maps a packed position to a visible row. For example, with group 0
     * expanded, child (0, 1) is flat row 2, after the group row and child 0. A null view is passed
     * to performItemClick.
     */
    private static void click(ExpandableListView list, long packed) {
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(null, flat, flat);
    }
}
