/*
 * A WebView subclass whose Setting call switches on JavaScript and DOM storage; call it before
 * loadUrl, as PrivacyActivity does.
 */
package com.veltanor.module;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class M2WebView extends WebView {
    public M2WebView(Context context) {
        super(context);
    }

    public M2WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public M2WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns on what the pages need: JavaScript and DOM storage. */
    public void Setting(Activity activity) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
