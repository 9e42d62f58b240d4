package com.veltanor.iden.s2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.ImageView;

import com.veltanor.iden.R;
import com.veltanor.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 10-12: intro, home, login. */
public class S2023StartTest extends S2023Base {
    @Test
    public void introRegistersTokenAndOpensHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNotNull(((ImageView) intro.findViewById(R.id.intro_img)).getDrawable());
        // The intro stores the push token under registration_id. The empty default turns a missing
        // value into a failure of the next assertion.
        String token = prefs().getString("registration_id", "");
        assertFalse(token.isEmpty());
        // The upload to the server runs asynchronously, so the test polls until the stub has
        // recorded this exact token under the event code and this device.
        waitFor(() -> token.equals(StubServer.token(Global.CODE, device)));
        // the timer opens home after 2.5 s
        waitFor(intro::isFinishing);
        next(MainActivity.class);
        // the close button opens it at once
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        again.findViewById(R.id.btn_intro_close).performClick();
        next(MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeTilesAndBottomTabsOpenTheirPages() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the most recent permission request is inspected, so CAMERA must be among the
        // permissions asked for in that request.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        home.findViewById(R.id.menu1).performClick();
        // This tile's URL is built from Global.URL rather than the PHP base that the other pages
        // use.
        assertEquals(Global.URL + "html/contents/invitation.html", next(WebActivity.class).getStringExtra("page"));
        home.findViewById(R.id.menu).performClick();
        next(SideMenuActivity.class);
        // abstract and photos need a login
        home.findViewById(R.id.menu5).performClick();
        next(LoginActivity.class);
        home.findViewById(R.id.menu8).performClick();
        next(LoginActivity.class);
        // After logIn the same two tiles skip the login screen and open their real targets.
        logIn();
        home.findViewById(R.id.menu5).performClick();
        assertEquals(PHP + "abstract/category.php", next(WebActivity.class).getStringExtra("page"));
        home.findViewById(R.id.menu8).performClick();
        next(PhotoActivity.class);

        home.findViewById(R.id.foot1).performClick();
        next(MainActivity.class);
        // The two arrays are paired by index. For example, foot3 must give PHP +
        // "session/list.php?tab=-1&code=" + Global.CODE; the tab comes before the code in these
        // footer URLs.
        int[] feet = {R.id.foot2, R.id.foot3, R.id.foot4, R.id.foot5};
        String[] pages = {"glance.php?code=", "list.php?tab=-1&code=", "list.php?tab=-3&code=", "list.php?tab=-2&code="};
        for (int i = 0; i < feet.length; i++) {
            home.findViewById(feet[i]).performClick();
            assertEquals(PHP + "session/" + pages[i] + Global.CODE, next(WebActivity.class).getStringExtra("page"));
        }
    }

    @Test
    public void registeredNumberLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("23001");
        // The number 23001 is registered, so the stub answers with a member_sid and member_id.
        login.findViewById(R.id.login).performClick();
        // The activity finishes only after the server reply is handled, so this waits first. The
        // reply's two ids and the typed number are then expected in the three s2023_ preferences.
        waitFor(login::isFinishing);
        assertEquals("2301", prefs().getString("s2023_sid", null));
        assertEquals("reg23001", prefs().getString("s2023_id", null));
        assertEquals("23001", prefs().getString("s2023_email", null));
    }

    @Test
    public void emptyOrUnknownNumberIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the field empty the number is refused without a server call, because the toast is
        // checked at once, with no waitFor.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please, Check your email again.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.email)).setText("99999");
        login.findViewById(R.id.login).performClick();
        // An unknown number goes to the server, and its refusal text comes back as the toast, so
        // the check is polled. The activity stays open and no sid is stored.
        waitFor(() -> "This number is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("s2023_sid"));
    }
}
