/*
 * Tests the login screen against the server. A good login saves the member's fields to preferences
 * and closes the screen. Empty fields are refused locally with a toast, a wrong password stores
 * nothing and keeps the screen open, and the privacy link opens PrivacyActivity's page.
 */
package com.veltanor.iden;

import static com.veltanor.iden.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {
    /**
     * Fills the id and password fields without submitting.
     */
    static void type(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.idea)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void memberLoginStoresFieldsAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "member1", "pass1");
        click(login, R.id.login);
        waitFor(login::isFinishing);
        // These are the values the server returns for member1; each key must hold exactly that
        // string after login.
        String[][] stored = {{"member_sid", "101"}, {"member_id", "member1"}, {"member_email", "member1@example.org"},
                {"member_name", "Member One"}, {"member_level", "1"}, {"member_regnum", "R101"}, {"member_ccode", "KR"}};
        for (String[] field : stored) {
            assertEquals(field[1], prefs().getString(field[0], null));
        }
    }

    @Test
    public void emptyFieldsSendNothingAndRefusedLoginStoresNothing() {
        // Holds every AsyncTask instead of running it, so the test can count the requests the
        // screen sends.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "", "pass1");
        click(login, R.id.login);
        assertEquals("Please Enter Your ID", ShadowToast.getTextOfLatestToast());
        type(login, "member1", "");
        click(login, R.id.login);
        assertEquals("Please Enter Your Password", ShadowToast.getTextOfLatestToast());
        // Neither empty-field attempt queued a request.
        assertFalse(requests.hasQueuedTasks());
        type(login, "member1", "wrong");
        click(login, R.id.login);
        // runAll returns the number of tasks it ran: here the single login request for the wrong
        // password.
        assertEquals(1, requests.runAll());
        waitFor(() -> "Please check your ID and password.".equals(ShadowToast.getTextOfLatestToast()));
        // Preferences start empty in each test, so any saved field would show here.
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void privacyLinkShowsPolicyPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.privacy);
        Intent intent = nextStarted();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        // PrivacyActivity sets the web view itself as its content, so the view is the first child
        // of the content frame.
        WebView page = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Global.URL + "app/php/contents/privacy.php", shadowOf(page).getLastLoadedUrl());
    }
}
