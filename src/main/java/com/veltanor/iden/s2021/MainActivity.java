/*
 * Home screen with a side-menu button, seven content tiles and the shared BottomMenu footer.
 * onCreate runs the permission check, hands this activity to the footer so its tabs work, and
 * wires each tile to onClick. onClick maps each tile to a WebActivity page built from Global.URL
 * or Global.EZVURL, to the photo screen, or to the side menu. Two tiles require a stored
 * "s2021_sid" and send the user to LoginActivity when it is missing.
 */
package com.veltanor.iden.s2021;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltanor.iden.R;
import com.veltanor.module.Check;

public class MainActivity extends Activity implements View.OnClickListener {
    ImageView menu;
    FrameLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9;
    SharedPreferences prefs;

    BottomMenu bottom;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_main);
        Check check = new Check(this);
        // Check is built from this activity, and its PermissionCheck runs before any views are
        // wired.
        check.PermissionCheck();
        bottom = (BottomMenu) findViewById(R.id.bottom);
        // Without this call the footer's stored activity stays null and its tabs do nothing.
        bottom.setting(this);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        this.getWindow().setWindowAnimations(0);


        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        menu1 = (FrameLayout) findViewById(R.id.menu1);
        menu1.setOnClickListener(this);

        menu2 = (FrameLayout) findViewById(R.id.menu2);
        menu2.setOnClickListener(this);

        menu3 = (FrameLayout) findViewById(R.id.menu3);
        menu3.setOnClickListener(this);

        menu4 = (FrameLayout) findViewById(R.id.menu4);
        menu4.setOnClickListener(this);

        menu5 = (FrameLayout) findViewById(R.id.menu5);
        menu5.setOnClickListener(this);

        menu6 = (FrameLayout) findViewById(R.id.menu6);
        menu6.setOnClickListener(this);

        menu7 = (FrameLayout) findViewById(R.id.menu7);
        menu7.setOnClickListener(this);


        // Logs the stored push token, which prints null when "registration_id" was never saved.
        Log.d("MainActivity", "token: " + prefs.getString("registration_id", null));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
        Intent intent;
        // Each intent carries CLEAR_TOP, so if the target already exists in the task, the
        // activities above it are finished instead of another copy being stacked.
        switch (v.getId()) {
            case R.id.menu:
                intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Only the side menu gets a custom transition: it slides in from the left while
                // this screen plays the stay animation.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.menu1:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The "page" extra carries the address handed to WebActivity. menu1, menu2 and
                // menu7 use pages under Global.URL, and menu3 to menu5 use pages under
                // Global.EZVURL.
                intent.putExtra("page", Global.URL + "html/contents/invitation.html");
                startActivity(intent);
                break;
            case R.id.menu2:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL + "html/contents/live.html");
                startActivity(intent);
                break;
            case R.id.menu3:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php");
                startActivity(intent);
                break;
            case R.id.menu4:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/faculty/list.php");
                startActivity(intent);
                break;
            case R.id.menu5:
                // A missing key reads as "", so a user who never logged in goes to LoginActivity.
                // After a successful login that screen finishes back here, and the tile must be
                // tapped again.
                if (prefs.getString("s2021_sid", "").equals("")) {
                    intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/abstract/category.php");
                    startActivity(intent);
                }

                break;
            case R.id.menu6:
                // Same login gate as menu5; the return ends the method just as the break would.
                if (prefs.getString("s2021_sid", "").equals("")) {
                    intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                } else {
                    intent = new Intent(this, PhotoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.menu7:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL + "html/contents/spon.html");
                startActivity(intent);
                break;
        }
    }


}
