/*
 * Home screen that sends taps on a side-menu icon and nine tiles to other screens. onCreate loads
 * the layout, runs a permission check, sets up the bottom menu and makes this activity the click
 * listener for every tile. onClick then turns the tapped view's id into an Intent. Most tiles open
 * WebActivity with a "page" extra built from Global.URL or Global.EZVURL plus a path, and one tile
 * opens PhotoActivity. The abstracts tile reads a stored session id from the "m2comm" preferences
 * to choose between LoginActivity and WebActivity.
 */
package com.veltanor.iden.s2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltanor.iden.R;
import com.veltanor.module.Check;

public class MainActivity extends Activity implements View.OnClickListener {
    BottomMenu bottom;
    ImageView menu;
    FrameLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9;
    /**
     * Filled in onCreate and read only by the abstracts branch of onClick, so it stays null until
     * onCreate has run.
     */
    SharedPreferences prefs;
    @Override
    public void finish() {
        // super.finish() runs first, and passing 0 for both animations then removes the exit
        // transition, so closing this screen switches instantly.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_main);
        Check check = new Check(this);
        check.PermissionCheck();
        bottom = (BottomMenu)findViewById(R.id.bottom);
        // Hands this activity to the bottom menu view, which must already be found in the inflated
        // layout or this call throws.
        bottom.setting(this);
        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
        // Clearing the window animation resource matches the zero transitions used in finish, so
        // the screen neither animates in nor out.
        getWindow().setWindowAnimations(0);
        menu = (ImageView)findViewById(R.id.menu);
        // Every clickable view shares the one onClick below, so each id registered here needs a
        // matching case there, and an id with no case is silently ignored.
        menu.setOnClickListener(this);

        menu1 = (FrameLayout)findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = (FrameLayout)findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = (FrameLayout)findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = (FrameLayout)findViewById(R.id.menu4);
        menu4.setOnClickListener(this);
        menu5 = (FrameLayout)findViewById(R.id.menu5);
        menu5.setOnClickListener(this);
        menu6 = (FrameLayout)findViewById(R.id.menu6);
        menu6.setOnClickListener(this);
        menu7 = (FrameLayout)findViewById(R.id.menu7);
        menu7.setOnClickListener(this);
        menu8 = (FrameLayout)findViewById(R.id.menu8);
        menu8.setOnClickListener(this);
        menu9 = (FrameLayout)findViewById(R.id.menu9);
        menu9.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.menu:
                intent = new Intent(this, SideMenuActivity.class);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are closed and that instance comes to the front instead of a second
                // copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The side menu slides in from the left while this screen uses the stay animation,
                // so it appears to open over the home screen.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.menu1:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The target screen reads the "page" extra as the address to load, here a static
                // page under Global.URL.
                intent.putExtra("page", Global.URL + "html/contents/invitation.html");
                startActivity(intent);
                break;
            case R.id.menu2:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php");
                startActivity(intent);
                break;
            case R.id.menu3:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/faculty/list.php");
                startActivity(intent);
                break;
            case R.id.menu4:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL + "html/contents/overview.html");
                startActivity(intent);
                break;
            case R.id.menu5:
                // Abstracts require a login session
                if("".equals(prefs.getString("s2019_sid", ""))){
                    intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    intent = new Intent(this, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/abstract/category.php");
                    startActivity(intent);
                }

                break;
            case R.id.menu6:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL + "html/contents/venue.html");
                startActivity(intent);
                break;
            case R.id.menu7:
                // This tile opens PhotoActivity instead of WebActivity, yet still passes the same
                // "page" extra key.
                intent = new Intent(this, PhotoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "html/contents/invitation.html");
                startActivity(intent);
                break;
            case R.id.menu8:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/bbs/list.php");
                startActivity(intent);
                break;
            case R.id.menu9:
                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/booth/list.php");
                startActivity(intent);
                break;

        }
    }

}
