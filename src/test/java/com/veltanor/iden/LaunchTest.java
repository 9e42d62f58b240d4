/*
 * Checks the intro screen's start: it creates the "iden" notification channel and stores a
 * registration token. It then registers that token with the server under this test's device id,
 * opens MainActivity and finishes.
 */
package com.veltanor.iden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.veltanor.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {
    @Test
    public void introRegistersTokenAndOpensHome() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("iden"));
        String token = prefs().getString("registration_id", "");
        assertTrue(token.length() > 0);
        // Registration runs as a background request, so the test polls until the server holds the
        // stored token.
        waitFor(() -> token.equals(StubServer.token("", device)));
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the started intent, since nextStarted consumes
        // it.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(intro.get().isFinishing());
    }
}
