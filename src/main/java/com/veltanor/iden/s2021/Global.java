/*
 * Holds the app-wide server base addresses and the event code, which other classes concatenate
 * into page and request addresses, plus a dp-to-pixel helper.
 */
package com.veltanor.iden.s2021;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {
    public static String URL = "https://2021.conference.example/app/"; // 서버 주소
    public static String EZVURL = "https://voting.example:4447/voting/";
    public static String CODE = "IDEN2021";

    /**
     * Example: 16 dp at density 2.0 gives 32, and because the int cast truncates, 3 dp at density
     * 1.5 gives 4.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
