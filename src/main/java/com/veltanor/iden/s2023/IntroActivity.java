/*
 * Splash screen shown at launch that picks one of three intro images at random. It makes sure a
 * Firebase messaging token is stored under "registration_id" in the "m2comm" preferences, and it
 * sends the stored token, the event code and the device id to the vote server. After 2.5 seconds a
 * Timer moves on to MainActivity, or sooner if the close button is tapped.
 */
package com.veltanor.iden.s2023;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veltanor.iden.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity implements View.OnClickListener
{
	SharedPreferences prefs;
	private Timer timer;
	private ImageView intro2023Img;
	private LinearLayout bak;
	private ImageView btnIntroClose;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2023_intro);

		prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
		prefs.edit();
		getWindow().setWindowAnimations(0);

		btnIntroClose = (ImageView)findViewById(R.id.btn_intro_close);
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
					}
				});

		bak=(LinearLayout)findViewById(R.id.iden2023Intro);
		intro2023Img=(ImageView)findViewById(R.id.intro_img);

		btnIntroClose.setOnClickListener(this);
        // Math.random() is in [0,1), so r_num is 1 to 10. Values 1–2 (20%) show iden2023_3, 3–6
        // (40%) show iden2023_2 and 7–10 (40%) show iden2023_1. For example, 0.35 gives 4.5, which
        // is cast to 4.
        int r_num = (int)(Math.random() * 10 +1);
        switch(r_num){
            case 1:case 2:
                intro2023Img.setImageResource(R.drawable.iden2023_3);
                break;
            case 3:case 4: case 5: case 6:
                intro2023Img.setImageResource(R.drawable.iden2023_2);
                break;
            case 7:case 8: case 9: case 10:
                intro2023Img.setImageResource(R.drawable.iden2023_1);
                break;
        }
		prefs= getSharedPreferences("m2comm", MODE_PRIVATE);
		String reId=prefs.getString("registration_id", "");
		// A token is fetched and saved only when none is stored yet; a failed task leaves the
		// preference empty, so the next launch tries again.
		if (reId.equals("")) {
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (!task.isSuccessful()) {
								return;
							}

							// Get new FCM registration token
							String token = task.getResult();
							SharedPreferences prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("registration_id", token);
							editor.commit();
						}
					});
		}

		// The token parameter is read from preferences when this request is built, while the fetch
		// above completes asynchronously, so on a first launch it can still be the empty default.
		new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String resultStr) {
			}
		}).execute(new HttpParam("url", "https://vote-server.example:4447/voting/php/token.php"),
				new HttpParam("device", "android"),
				new HttpParam("code", Global.CODE),
				new HttpParam("token", prefs.getString("registration_id", "")),
				new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

		timer = new Timer();
		TimerTask timer_task = new TimerTask() {
			@Override
			public void run() {
				move_main();
			}
		};
		// Runs move_main once, 2500 ms from now, on the Timer's own thread.
		timer.schedule(timer_task, 2500);
	}
	
	@Override
    protected void onResume()
	{
    	super.onResume();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling here stops a pending task from starting MainActivity after this screen is
		// gone.
		timer.cancel();
	}
    
	private void move_main()
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int viewID=v.getId();
		switch (viewID){
			case R.id.btn_intro_close:
				// The timer is cancelled first so the scheduled task does not start MainActivity a
				// second time.
				timer.cancel();
				move_main();
				break;
		}
	}
}
