/*
 * Tests the 2021 intro screen. Tapping close must open home, finish the intro and register the
 * stored push token on StubServer under event code IDEN2021. Repeated launches must show the first
 * five images in a fixed order across two image views and then keep the first_count preference at
 * 6.
 */
package com.veltanor.iden.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.veltanor.iden.AppTestBase;
import com.veltanor.iden.R;
import com.veltanor.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class S2021IntroTest extends AppTestBase {
    @Test
    public void closeRegistersTokenWithEventCodeAndOpensHome() {
        // The token stored under registration_id is what must be registered.
        prefs().edit().putString("registration_id", "tok-s2021").commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The close button starts the next screen directly, without waiting for a timer.
        intro.findViewById(R.id.btn_intro_close).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals("tok-s2021", StubServer.token("IDEN2021", device));
    }

    @Test
    public void firstFiveLaunchesShowFixedSequenceThenRandom() {
        // launch: view that gets the image (0 intro_img, 1 intro_logo_img), drawable or 0 for the animated raw one
        int[][] expected = {{0, R.drawable.iden2021_1}, {0, 0}, {1, R.drawable.iden2021_3}, {1, 0}, {0, R.drawable.iden2021_5}};
        // Each launch must fill only the view at index e[0] and leave the other empty; a resource
        // id is compared only where e[1] is nonzero.
        for (int[] e : expected) {
            ImageView[] views = launch();
            ImageView shown = views[e[0]];
            waitFor(() -> shown.getDrawable() != null);
            assertNull(views[1 - e[0]].getDrawable());
            if (e[1] != 0) {
                assertEquals(e[1], shadowOf(shown.getDrawable()).getCreatedFromResId());
            }
        }
        // From the sixth launch on, one of the two views still gets an image and first_count reads
        // 6 every time, so the counter stops growing.
        for (int i = 0; i < 3; i++) {
            ImageView[] views = launch();
            waitFor(() -> views[0].getDrawable() != null || views[1].getDrawable() != null);
            assertEquals(6, prefs().getInt("first_count", 0));
        }
    }

    private static ImageView[] launch() {
        IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The array order, intro_img then intro_logo_img, matches the view index used in expected.
        return new ImageView[]{a.findViewById(R.id.intro_img), a.findViewById(R.id.intro_logo_img)};
    }
}
