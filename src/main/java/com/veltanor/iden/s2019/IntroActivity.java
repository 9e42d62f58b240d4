/*
 * Splash screen for the 2019 event: one second after creation it posts the device's push token,
 * the event code and the ANDROID_ID to the token endpoint, and once a reply arrives it opens
 * MainActivity and closes itself.
 */
package com.veltanor.iden.s2019;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.veltanor.iden.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity implements View.OnClickListener {
	SharedPreferences prefs;
	Timer timer = new Timer();
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2019_main);
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		getWindow().setWindowAnimations(0); // disable window animations

		// Timer runs the task on its own background thread after 1000 ms; the request is started
		// from that thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Preferences are read again inside the task so the token reflects whatever was
				// stored during the one-second delay.
				prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
				// onResult ignores the reply's content, so any response leads on to MainActivity.
				// registration_id is sent as null when no push token has been stored.
				new HttpAsyncTask(IntroActivity.this, new HttpInterface() {
					@Override
					public void onResult(String html) {
						Intent intent = new Intent(IntroActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

				}).execute(
						new HttpParam("url", "https://voting.example:4447/voting/php/token.php"),
						new HttpParam("device", "android"),
						new HttpParam("code", Global.CODE),
						new HttpParam("token", prefs.getString("registration_id", null)),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
			}
		}, 1000);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the delayed task if the screen is closed within the first
		// second, so no request is sent and MainActivity is not opened afterwards.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		}
	}

}
