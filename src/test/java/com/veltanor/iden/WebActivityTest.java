/*
 * Robolectric tests for WebActivity, driven through its "page", "title" and "category" intent
 * extras. open builds a fully set-up activity, so the first page load has already happened when a
 * test starts asserting. loaded reads back the WebView shadow's last URL. link hands a URL to the
 * installed WebViewClient the way a tapped link would. tapRow clicks a row built by the category
 * list's adapter. Launched screens are read back with nextStarted in the order the taps started
 * them, so each assertion follows the tap that caused it.
 */
package com.veltanor.iden;

import static com.veltanor.iden.MainActivityTest.assertOpens;
import static com.veltanor.iden.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebActivityTest extends AppTestBase {
    /**
     * Base of every page URL in these tests; EDUCATION is the page that category row 1 opens in
     * the first two tests.
     */
    static final String PHP = Global.URL + "app/php/";
    static final String EDUCATION = PHP + "bbs/education.php?code=learning";

    /**
     * setup runs the activity through create, start and resume before get returns it.
     */
    static WebActivity open(String page, String title, String category) {
        Intent intent = new Intent(app(), WebActivity.class).putExtra("page", page).putExtra("title", title).putExtra("category", category);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Returns the URL as actually loaded, including any query parameters the activity appended,
     * such as id and deviceid.
     */
    static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Returns shouldOverrideUrlLoading's answer: true means the activity handled the URL itself
     * (started a screen, reloaded, went back or finished), false lets the WebView load it.
     */
    static boolean link(WebActivity web, String url) {
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        return client.shouldOverrideUrlLoading(view, url);
    }

    static void tapRow(WebActivity web, int position) {
        ListView list = web.findViewById(R.id.category);
        // With a null convertView the adapter builds a fresh row, so the click reaches that row's
        // own listener rather than the ListView's item click.
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void pageLoadsWithMemberAndCategoryOpensPages() {
        // Stored before the activity opens so the first load already carries it; commit writes
        // synchronously.
        prefs().edit().putString("member_id", "member1").commit();
        WebActivity web = open(PHP + "bbs/meeting.php?code=meeting", "Meeting", "3");
        // The page already has a query, so the extra parameters join with "&": "?code=meeting"
        // becomes "?code=meeting&id=member1&deviceid=" plus the device id.
        assertEquals(PHP + "bbs/meeting.php?code=meeting&id=member1&deviceid=" + device, loaded(web));
        assertEquals("Meeting", ((TextView) web.findViewById(R.id.title)).getText().toString());
        click(web, R.id.submenu);
        assertEquals(View.VISIBLE, web.findViewById(R.id.bg2).getVisibility());
        // Category "3" gives two rows, and row 1 is Education.
        assertEquals(2, ((ListView) web.findViewById(R.id.category)).getAdapter().getCount());
        tapRow(web, 1);
        // With a member stored, the row opens another WebActivity directly, carrying the category
        // along, and the bg2 overlay closes afterwards.
        assertOpens(nextStarted(), WebActivity.class, EDUCATION, "Education", "3");
        assertEquals(View.GONE, web.findViewById(R.id.bg2).getVisibility());
    }

    @Test
    public void categoryEducationNeedsLogin() {
        // No member_id is stored here, so the same row opens LoginActivity instead, with the same
        // page, title and category extras.
        WebActivity web = open(PHP + "bbs/meeting.php?code=meeting", "Meeting", "3");
        tapRow(web, 1);
        assertOpens(nextStarted(), LoginActivity.class, EDUCATION, "Education", "3");
    }

    @Test
    public void linksGoWhereTheyBelong() {
        WebActivity web = open(PHP + "contents/objectives.php", "Objectives", "1");
        // With no query in the page, the parameters start with "?", and the unset member yields an
        // empty "id=".
        assertEquals(PHP + "contents/objectives.php?id=&deviceid=" + device, loaded(web));
        assertEquals(View.GONE, web.findViewById(R.id.search).getVisibility());
        // Another page on the same server is left to the WebView.
        assertFalse(link(web, PHP + "contents/board.php"));
        // A mailto link is handed to a VIEW intent carrying the same URI.
        assertTrue(link(web, "mailto:office@society.example"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:office@society.example", mail.getDataString());
        // Each yearly path opens the IntroActivity of its own sub-app package.
        Object[][] intros = {{"2019s", com.veltanor.iden.s2019.IntroActivity.class},
                {"2020s", com.veltanor.iden.s2020.IntroActivity.class}, {"2021s", com.veltanor.iden.s2021.IntroActivity.class}};
        for (Object[] intro : intros) {
            assertTrue(link(web, "https://www.society.example/" + intro[0]));
            assertEquals(((Class<?>) intro[1]).getName(), nextStarted().getComponent().getClassName());
        }
        // A PDF goes to an outside viewer with an explicit application/pdf type.
        assertTrue(link(web, PHP + "files/program.pdf"));
        Intent pdf = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals(PHP + "files/program.pdf", pdf.getDataString());
        // .doc and .docx files load in the WebView behind the gview prefix, with the raw file URL
        // appended unencoded.
        for (String doc : new String[]{PHP + "files/form.doc", PHP + "files/form.docx"}) {
            assertTrue(link(web, doc));
            assertEquals("https://docs.google.com/gview?embedded=true&url=" + doc, loaded(web));
        }
        assertFalse(web.isFinishing());
        assertTrue(link(web, PHP + "close.php"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void searchReloadsAndBackWalksHistoryThenCloses() {
        WebActivity web = open(PHP + "bbs/list.php?code=news", "News", "4");
        String page = loaded(web);
        click(web, R.id.search);
        assertEquals(View.VISIBLE, web.findViewById(R.id.search_layout).getVisibility());
        // An empty search field reloads the same URL unchanged.
        click(web, R.id.search_btn);
        assertEquals(page, loaded(web));
        ((EditText) web.findViewById(R.id.search_txt)).setText("annual meeting");
        click(web, R.id.search_btn);
        // Entered text is appended as "&search=", with the space encoded as %20.
        assertEquals(page + "&search=annual%20meeting", loaded(web));
        WebView view = web.findViewById(R.id.webview);
        // Two history entries make goBack possible, so back.php steps back once instead of
        // finishing.
        shadowOf(view).pushEntryToHistory(page);
        shadowOf(view).pushEntryToHistory(PHP + "bbs/view.php?code=news&sid=3");
        assertTrue(link(web, PHP + "back.php"));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The back button finishes the activity even though history remains.
        click(web, R.id.back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void topBarOpensSideMenuAndHome() {
        WebActivity web = open(PHP + "contents/objectives.php", "Objectives", "1");
        // The side menu opens over this page; the home button opens MainActivity and also finishes
        // this page.
        click(web, R.id.top_menu);
        assertEquals(SideMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(web.isFinishing());
        click(web, R.id.top_home);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }
}
