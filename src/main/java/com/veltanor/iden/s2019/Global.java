/*
 * Holds the 2019 event code, the two server base URLs other screens append page paths to, and a
 * helper that converts dp to pixels.
 */
package com.veltanor.iden.s2019;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {
	public static String CODE = "iden2019";
	public static String EZVURL = "https://voting.example:4447/voting/";
	public static String URL = "https://www.society.example/app/";

	/**
	 * The result is truncated: at density 2.0, 15 dp gives 30 px; at 1.5 it gives 22.5, cast to
	 * 22.
	 */
	public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
