/*
 * Drives LoginActivity under Robolectric by typing into the email field and tapping login, then
 * checks the toasts, whether the screen finishes, and the s2021_ preference keys it writes. One
 * test taps with the field empty, then with a registered number. The other enters a number that is
 * not registered and expects the server's text, an open screen and no s2021_ keys.
 */
package com.veltanor.iden.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.veltanor.iden.AppTestBase;
import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class S2021LoginTest extends AppTestBase {
    @Test
    public void emptyFieldIsRefusedThenRegisteredEntryStoresIdsAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        // The empty tap produces this toast; the count check further down shows that no request
        // reply follows it.
        assertEquals("Please, Check your email again.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.email)).setText("21001");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        // requests run one after another: a request from the empty tap would have toasted its reply by now
        assertEquals(1, ShadowToast.shownToastCount());
        // The registered number "21001" yields sid "2101" and id "reg21001", and the typed text
        // itself is kept as s2021_email.
        assertEquals("2101", prefs().getString("s2021_sid", ""));
        assertEquals("reg21001", prefs().getString("s2021_id", ""));
        assertEquals("21001", prefs().getString("s2021_email", ""));
    }

    @Test
    public void unknownEntryShowsServerTextAndStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // registrations are per event: another event's number is unknown here
        ((EditText) login.findViewById(R.id.email)).setText("19001");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This number is not registered.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Every stored key is scanned, so a write of any single s2021_ value would fail the test.
        assertTrue(prefs().getAll().keySet().stream().noneMatch(k -> k.startsWith("s2021_")));
    }
}
