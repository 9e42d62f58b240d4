package com.veltanor.iden;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.veltanor.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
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
