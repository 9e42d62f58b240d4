package com.veltanor.iden.s2023;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.veltanor.iden.AppTestBase;
import com.veltanor.iden.R;

/** Helpers shared by the s2023 tests. */
abstract class S2023Base extends AppTestBase {
    static final String PHP = Global.EZVURL + "php/";

    /** The next started activity, checked to be of class c. */
    static Intent next(Class<?> c) {
        Intent i = nextStarted();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static void logIn() {
        prefs().edit().putString("s2023_sid", "2301").putString("s2023_id", "reg23001").putString("s2023_email", "23001").commit();
    }

    /** Feeds the screen's WebViewClient a link, as the page would. */
    static boolean link(WebActivity web, String url) {
        WebView wv = web.findViewById(R.id.webview);
        return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }
}
