package com.veltanor.iden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanor.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server and gives each test class its own device id. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected String device;

    @Before
    public void startServer() {
        StubServer.start();
        device = getClass().getSimpleName();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // FileProvider keeps the external storage root it first saw for the whole run, so every
        // test gets the same one.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/external").toAbsolutePath());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * On a program page a tel: link asks for CALL_PHONE and opens the dialer until it is granted,
     * then calls; a mailto: link to any address opens a mail app, and the page stays open.
     */
    protected static void callsAndMailsStay(Activity page) {
        WebView view = page.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:+82-2-1234-5678"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+82-2-1234-5678", dial.getDataString());
        shadowOf(page).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:+82-2-1234-5678"));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+82-2-1234-5678", call.getDataString());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:chair@university.example"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:chair@university.example", mail.getDataString());
        assertFalse(page.isFinishing());
    }

    /** Back on the gallery, the grid shows no photo until the reload's reply, then its photos. */
    protected static void gridWaitsForReload(ActivityController<?> gallery, GridView grid) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        gallery.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        int cells = grid.getChildCount();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        assertEquals(0, cells);
        waitFor(() -> grid.getChildCount() > 0);
    }

    /**
     * A shot taken while the gallery was closed behind the camera: the gallery comes back from
     * its saved state and gets the shot. Returns that gallery.
     */
    protected static <T extends Activity> T shotAcrossRestart(Class<T> gallery) throws IOException {
        ActivityController<T> shown = Robolectric.buildActivity(gallery).setup();
        shown.get().findViewById(R.id.cam).performClick();
        Intent shot = shadowOf(shown.get()).getNextStartedActivityForResult().intent;
        try (OutputStream out = app().getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(Paths.get("stubs/photo.png")));
        }
        Bundle saved = new Bundle();
        shown.saveInstanceState(saved).pause().stop().destroy();
        T back = Robolectric.buildActivity(gallery).create(saved).start().get();
        shadowOf(back).receiveResult(shot, Activity.RESULT_OK, null);
        return back;
    }

    /** On the photo view, a like just shown stays with its photo when the view pages away and back. */
    protected static void likeStaysWithPhoto(Activity view) {
        TextView count = view.findViewById(R.id.fav_cnt);
        String liked = count.getText().toString();
        view.findViewById(R.id.next).performClick();
        view.findViewById(R.id.before).performClick();
        assertEquals(liked, count.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.heart_on).getVisibility());
    }

    /** What the view shows, drawn as under native graphics. */
    protected static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs the main looper until the condition holds; the app's requests run on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
