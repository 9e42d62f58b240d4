/*
 * Shows the server's privacy policy page full screen in a web view that has JavaScript and DOM
 * storage on, built in code rather than from a layout.
 */
package com.veltanor.iden;

import android.app.Activity;
import android.os.Bundle;

import com.veltanor.module.M2WebView;

/**
 * The privacy policy page, opened from LoginActivity's privacy link.
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        M2WebView webview = new M2WebView(this);
        webview.Setting(this);
        setContentView(webview);
        webview.loadUrl(Global.URL + "app/php/contents/privacy.php");
    }
}
