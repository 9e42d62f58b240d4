/*
 * Holds the base server addresses that screens prefix to script paths, plus a dp-to-pixel helper.
 */
package com.veltanor.iden;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {
    public static String URL = "https://society-portal.example:446/";
    public static String EZVURL = "https://voting-service.example:4447/voting/";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Casting truncates the float result, e.g. 3 dp at density 1.5 gives 4.5, returned as 4.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
