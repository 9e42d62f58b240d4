/*
 * Splash screen that picks a random background, waits 2.5 seconds, then registers the device with
 * the voting server and moves on to MainActivity. The request carries the device type, the event
 * code, the stored "registration_id" token and the Android ID. Whatever the reply, onResult opens
 * MainActivity and finishes this screen. onDestroy cancels the timer, so leaving within the delay
 * stops the request from being sent.
 */
package com.veltanor.iden.s2020;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.veltanor.iden.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity implements View.OnClickListener {
    SharedPreferences prefs;
    private LinearLayout bak;
    private Timer timer = new Timer();

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_intro);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        getWindow().setWindowAnimations(0);
        bak = (LinearLayout)findViewById(R.id.iden2020Intro);
        // Math.random lies in [0,1), so the value is 1 to 10 inclusive; for example 0.57 gives 5.7
        // + 1 = 6.7, cast to 6. The odds come out as 10% for case 1, 10% for case 2, 30% for cases
        // 3 to 5 and 50% for cases 6 to 10.
        int bann = (int) ((Math.random() * 10) + 1);
        switch(bann){
            case 1 :
                bak.setBackgroundResource(R.drawable.iden2020_3);
                break;
            case 2 :
                bak.setBackgroundResource(R.drawable.iden2020_2);
                break;
            case 3 :
                bak.setBackgroundResource(R.drawable.iden2020_4);
                break;
            case 4 :
                bak.setBackgroundResource(R.drawable.iden2020_4);
                break;
            case 5 :
                bak.setBackgroundResource(R.drawable.iden2020_4);
                break;
            case 6 :
                bak.setBackgroundResource(R.drawable.iden2020_1);
                break;
            case 7 :
                bak.setBackgroundResource(R.drawable.iden2020_1);
                break;
            case 8 :
                bak.setBackgroundResource(R.drawable.iden2020_1);
                break;
            case 9 :
                bak.setBackgroundResource(R.drawable.iden2020_1);
                break;

            case 10 :
                bak.setBackgroundResource(R.drawable.iden2020_1);
                break;




        }
        // The task runs once, after 2500 ms, on the Timer's own background thread rather than the
        // UI thread.
        timer.schedule(new TimerTask() { @Override public void run() {
            prefs = getSharedPreferences("m2comm", MODE_PRIVATE);


            // The token is read with a null default, so a device that never stored
            // "registration_id" passes null as the token value.
            new HttpAsyncTask(IntroActivity.this, new HttpInterface() {
                @Override
                public void onResult(String result) {
                    Intent intent= new Intent(IntroActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }).execute(new HttpParam("url", "https://voting.example:4447/voting/php/token.php"), new HttpParam("device", "android"), new HttpParam("code", Global.CODE), new HttpParam("token", prefs.getString("registration_id", null)), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));


        }}, 2500);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the scheduled task if it has not run yet, so a splash that closes early never
        // opens MainActivity afterwards.
        timer.cancel();
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

        }
    }
}
