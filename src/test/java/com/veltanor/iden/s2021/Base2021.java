package com.veltanor.iden.s2021;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.veltanor.iden.AppTestBase;

/** Shared by the s2021 tests: a tap that must open a screen. */
abstract class Base2021 extends AppTestBase {
    /** Taps the view and checks the screen it started and its page extra (null: none). */
    static Intent opens(Activity activity, int id, Class<?> screen, String page) {
        activity.findViewById(id).performClick();
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("page"));
        return next;
    }
}
