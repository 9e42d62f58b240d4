/*
 * Launch splash screen that picks one of several intro images and waits for the close button.
 * onCreate reads a launch counter from the "m2comm" preferences to choose an image variant. A tap
 * on the close button calls move_main, which sends the device's push token to the voting server.
 * MainActivity is started only from that request's result callback, so the intro stays on screen
 * while the request runs.
 */
package com.veltanor.iden.s2021;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.veltanor.iden.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class IntroActivity extends Activity implements View.OnClickListener {

    SharedPreferences prefs;
    private ImageView btnIntroClose;
    private ImageView intro2021Img;
    private ImageView intro2021ImgLogo;
    private LinearLayout bak;

    private int first_count;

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
        SharedPreferences.Editor editor = prefs.edit();
        this.getWindow().setWindowAnimations(0);
        btnIntroClose = (ImageView) findViewById(R.id.btn_intro_close);
        bak = (LinearLayout) findViewById(R.id.iden2020Intro);
        intro2021Img = (ImageView) findViewById(R.id.intro_img);
        intro2021ImgLogo = (ImageView) findViewById(R.id.intro_logo_img);
        btnIntroClose.setOnClickListener(this);

        // Math.random() returns a value in [0, 1), so this gives an integer from 1 to 10. During
        // the first five launches it is overwritten.
        int ra = (int) (Math.random() * 10) + 1;

        // The first five launches show a fixed sequence, later launches a random intro
        first_count = prefs.getInt("first_count", 1);
        if(first_count < 6){
            switch (first_count){
                case 1 : ra = 7;
                    break;
                case 2 : ra = 5;
                    break;
                case 3 : ra = 3;
                    break;
                case 4 : ra = 2;
                    break;
                case 5 : ra = 1;
                    break;
            }
            first_count++;
            editor.putInt("first_count", first_count);
            // commit() writes synchronously, so the incremented count is already saved when the
            // image is chosen.
            editor.commit();
        }

        // For a random ra the odds are 10% for 1, 10% for 2, 20% for 3-4, 20% for 5-6 and 40% for
        // 7-10. Cases 2 and 5-6 load raw resources through Glide's drawable image target, which
        // can play them if they are animated. Cases 2 and 3-4 fill the logo view instead of the
        // main image view.
        switch (ra) {
            case 1:
                intro2021Img.setImageResource(R.drawable.iden2021_5);
                break;
            case 2:
                GlideDrawableImageViewTarget target2 = new GlideDrawableImageViewTarget(intro2021ImgLogo);
                Glide.with(this).load(R.raw.iden2021_4).into(target2);
                break;
            case 3: case 4:
                intro2021ImgLogo.setImageResource(R.drawable.iden2021_3);
                break;
            case 5: case 6:
                GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(intro2021Img);
                Glide.with(this).load(R.raw.iden2021_2).into(target);
                break;
            case 7: case 8: case 9: case 10:
                intro2021Img.setImageResource(R.drawable.iden2021_1);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void move_main() {
        // Passes the server address as the "url" parameter, along with device type, event code,
        // push token and Android ID. The token comes from "registration_id" and is null if that
        // key was never stored. The result string is ignored: any callback opens MainActivity and
        // finishes the intro, so Back does not return here.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String resutStr) {
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/token.php"), new HttpParam("device", "android"), new HttpParam("code", Global.CODE), new HttpParam("token", prefs.getString("registration_id", null)), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_intro_close:
                move_main();
                break;
        }
    }
}
