/*
 * Checks the 2021 home screen's routing through opens(), building expected pages from Global.URL
 * for static contents and Global.EZVURL for PHP pages. The first test covers tiles, the side menu
 * and footer tabs while no s2021_sid is stored, so the abstract and photo tiles lead to
 * LoginActivity. The second stores a sid before the activity is built, and the same tiles then
 * open the abstract category page and the gallery.
 */
package com.veltanor.iden.s2021;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.veltanor.iden.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class S2021HomeTest extends Base2021 {
    static final String PAGES = Global.URL + "html/contents/", PHP = Global.EZVURL + "php/";

    @Test
    public void homeAsksPermissionsAndOpensTilesMenuAndBottomTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request made on create must include the camera permission among the
        // requested ones.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        opens(main, R.id.menu1, WebActivity.class, PAGES + "invitation.html");
        opens(main, R.id.menu2, WebActivity.class, PAGES + "live.html");
        opens(main, R.id.menu3, WebActivity.class, PHP + "session/list.php");
        opens(main, R.id.menu4, WebActivity.class, PHP + "faculty/list.php");
        opens(main, R.id.menu5, LoginActivity.class, null);
        opens(main, R.id.menu6, LoginActivity.class, null);
        opens(main, R.id.menu7, WebActivity.class, PAGES + "spon.html");
        opens(main, R.id.menu, SideMenuActivity.class, null);
        opens(main, R.id.foot1, MainActivity.class, null);
        // Footer pages carry the event code IDEN2021, and the list tabs use -1, -3 and -2.
        opens(main, R.id.foot2, WebActivity.class, PHP + "session/glance.php?code=IDEN2021");
        opens(main, R.id.foot3, WebActivity.class, PHP + "session/list.php?tab=-1&code=IDEN2021");
        opens(main, R.id.foot4, WebActivity.class, PHP + "session/list.php?tab=-3&code=IDEN2021");
        opens(main, R.id.foot5, WebActivity.class, PHP + "session/list.php?tab=-2&code=IDEN2021");
    }

    @Test
    public void loggedInAbstractAndPhotoTilesOpenTheirScreens() {
        // The sid is stored before the activity is built, so it is present both at create and at
        // click time.
        prefs().edit().putString("s2021_sid", "2101").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        opens(main, R.id.menu5, WebActivity.class, PHP + "abstract/category.php");
        opens(main, R.id.menu6, PhotoActivity.class, null);
    }
}
