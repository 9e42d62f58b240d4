/*
 * Holds app-wide base addresses and the event code as mutable statics that the screens read when
 * they build page addresses, plus a dp-to-pixel helper.
 */
package com.veltanor.iden.s2020;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global  extends Application {

    public static String URL = "https://2020.society.example/app/";

    public static String EZVURL = "https://voting.example:4447/voting/";
    public static String CODE = "iden2020s";

    /**
     * The float from applyDimension is truncated, not rounded: 3 dp at density 1.5 gives 4.5,
     * which is returned as 4.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    @Override
    public void onCreate(){
        super.onCreate();

    }
}
