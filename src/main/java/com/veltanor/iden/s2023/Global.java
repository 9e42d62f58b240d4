/*
 * Application subclass that holds the shared site addresses, the event code sent with requests,
 * and a dp-to-pixel helper.
 */
package com.veltanor.iden.s2023;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {
    public static String URL = "https://conference.example/event2023/app/"; // 홈페이지 주소

    public static String CODE = "IDEN2023";
    public static String EZVURL = "https://vote-server.example:4447/voting/"; // 앱 데이터 주소

    public static final String LOGIN_DEFALUT = "";

    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        // The result is truncated toward zero: 15 dp at a density of 1.5 gives 22.5, which is
        // returned as 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }
}
