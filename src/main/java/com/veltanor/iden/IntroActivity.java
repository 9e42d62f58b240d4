/*
 * Shows a splash screen for one second while it fetches the Firebase messaging token, saves it in
 * the shared "m2comm" preferences and reports it, with the device's Android ID, to the server's
 * token script. On Android O and later it also creates the "iden" notification channel. A Timer
 * then opens MainActivity and closes this screen without waiting for the token callback, so the
 * registration request can finish after this activity is gone. onDestroy cancels the timer, so a
 * screen destroyed within that second does not launch MainActivity.
 */
package com.veltanor.iden;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity {
    String regid;
    Timer timer = new Timer();
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure nothing is stored or sent, so any token saved on an earlier
                        // launch stays in the preferences.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        regid = task.getResult();
                        Log.d("yjh", "token received");

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("registration_id", regid);
                        // commit writes synchronously, so the getString call in the request below
                        // reads back this same token.
                        editor.commit();

                        // Registers the stored push token for this device with the server
                        new HttpAsyncTask(IntroActivity.this, new HttpInterface() {
                            @Override
                            public void onResult(String result) {

                            }
                        }).execute(new HttpParam("url", Global.URL+"app/php/token.php"), new HttpParam("device", "android"), new HttpParam("token", prefs.getString("registration_id", "")), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                    }
                });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel("iden", "iden", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // Alternating off and on durations in milliseconds: wait 500, vibrate 1000, wait 500,
            // vibrate 1000.
            channel.setVibrationPattern(new long[]{500, 1000, 500, 1000});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channel);
        }

        // The task runs on the Timer's own thread after 1000 ms; CLEAR_TOP makes the task reuse
        // its position for an existing MainActivity by clearing the screens above it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
