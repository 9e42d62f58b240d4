/*
 * Tests the home screen's links: the two-item news preview filled from the server, the news list
 * link and the menu tiles. Each is checked by the screen it starts and the page, title and
 * category extras it carries.
 */
package com.veltanor.iden;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Null expected extras pass only when the intent lacks them.
     */
    static void assertOpens(Intent intent, Class<?> screen, String page, String title, String category) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getStringExtra("page"));
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(category, intent.getStringExtra("category"));
    }

    @Test
    public void newsPreviewOpensItemsAndList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView second = main.findViewById(R.id.noti2_txt);
        // The preview text comes from a background request, so the test waits for the second line
        // before reading either.
        waitFor(() -> second.getText().length() > 0);
        assertEquals("Call for papers for the journal", ((TextView) main.findViewById(R.id.noti1_txt)).getText().toString());
        assertEquals("Annual meeting registration opens", second.getText().toString());
        String bbs = Global.URL + "app/php/bbs/";
        click(main, R.id.noti1);
        // Each preview item opens its own post by sid on the news board; the list link opens the
        // whole board.
        assertOpens(nextStarted(), WebActivity.class, bbs + "view.php?code=news&sid=3", "News", "4");
        click(main, R.id.noti2);
        assertOpens(nextStarted(), WebActivity.class, bbs + "view.php?code=news&sid=2", "News", "4");
        click(main, R.id.noti);
        assertOpens(nextStarted(), WebActivity.class, bbs + "list.php?code=news", "News", "4");
    }

    @Test
    public void tilesOpenTheirPagesAndEducationNeedsLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String php = Global.URL + "app/php/";
        click(main, R.id.menu1);
        assertOpens(nextStarted(), WebActivity.class, php + "contents/objectives.php", "Objectives", "1");
        click(main, R.id.menu4);
        assertOpens(nextStarted(), WebActivity.class, php + "bbs/meeting.php?code=meeting", "Meeting", "3");
        click(main, R.id.menu5);
        assertOpens(nextStarted(), WebActivity.class, php + "contents/overview.php", "Overview", "5");
        // menu2 and menu6 carry no page extras: one opens the s2023 intro screen, the other the
        // journal site in an outside app.
        click(main, R.id.menu2);
        assertEquals(com.veltanor.iden.s2023.IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.menu6);
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://journal-site.example/", site.getDataString());
        click(main, R.id.menu3);
        // Without member_id the education tile sends its page extras to LoginActivity. Once
        // member_id is stored, the same tile opens WebActivity directly.
        assertOpens(nextStarted(), LoginActivity.class, php + "bbs/education.php?code=learning", "Education", "3");
        prefs().edit().putString("member_id", "member1").commit();
        click(main, R.id.menu3);
        assertOpens(nextStarted(), WebActivity.class, php + "bbs/education.php?code=learning", "Education", "3");
    }
}
