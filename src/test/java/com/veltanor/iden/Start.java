/*
 * Runs the app's launch under Robolectric with native graphics. It starts the local server, builds
 * the intro screen from the real launch intent, then waits for the screen it starts next and
 * builds that one. After letting its requests settle, it prints each screen's name and saves a PNG
 * of it under target/screens.
 */
package com.veltanor.iden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.veltanor.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: runs the manifest's launcher under Robolectric with the stand-in
 * server, follows the intro to the home screen, prints each screen reached and saves it as a PNG
 * under target/. Not part of the plain test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer.start();
        // This is the manifest's launcher intent, passed to the intro screen as the system would
        // pass it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        show(intro);
        Intent next = null;
        // Polls for up to 5 seconds until the intro starts its next screen, idling the main looper
        // so background replies are delivered.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(intro).getNextStartedActivity();
        }
        // The next screen's class is loaded from the intent's component name, so whichever
        // activity the intro chose is the one built.
        Activity main = Robolectric.buildActivity(getClass().getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Idles for a full 5 seconds so the home screen's server replies fill it before it is
        // drawn.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        show(main);
    }

    static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        // "(finished)" marks a screen that has already called finish, as the intro does after
        // starting the next one.
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        // Drawing the decor view captures the whole window; under native graphics mode the bitmap
        // holds real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if needed. Each file is named after the activity's simple name,
        // so a later run overwrites it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + file.getPath());
    }
}
