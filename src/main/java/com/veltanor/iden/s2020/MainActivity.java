/*
 * Home screen that runs the permission check, hooks up the bottom menu, and routes taps on a
 * side-menu button and seven tiles to other screens. Most tiles open WebActivity with a "page"
 * address built from one of the two base addresses in Global. Two tiles are gated on login: they
 * read "s2020_sid" from the shared "m2comm" preferences and open LoginActivity when it is empty.
 * The user then has to log in and tap the tile again to reach the content.
 */
package com.veltanor.iden.s2020;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltanor.iden.R;
import com.veltanor.module.Check;

public class MainActivity extends Activity implements View.OnClickListener {
    SharedPreferences prefs;
    BottomMenu bottom;
    ImageView menu;
    FrameLayout  menu1,menu2,menu3,menu4,menu5,menu6,menu7,menu8,menu9;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_main);
        Check check = new Check(this);
        check.PermissionCheck();
        bottom = (BottomMenu) findViewById(R.id.bottom);
        // Registers this activity with the bottom bar; without this call every tap on the bar is
        // ignored.
        bottom.setting(this);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        getWindow().setWindowAnimations(0);
        menu = (ImageView)findViewById(R.id.menu);
        menu.setOnClickListener(this);

        // Every tile shares this activity as its listener, and onClick tells them apart by view
        // id.
        menu1      = (FrameLayout) findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2       = (FrameLayout) findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3       = (FrameLayout) findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4       = (FrameLayout) findViewById(R.id.menu4);
        menu4.setOnClickListener(this);
        menu5      = (FrameLayout) findViewById(R.id.menu5);
        menu5.setOnClickListener(this);
        menu6     = (FrameLayout) findViewById(R.id.menu6);
        menu6.setOnClickListener(this);
        menu7     = (FrameLayout) findViewById(R.id.menu7);
        menu7.setOnClickListener(this);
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
                 intent = new Intent(MainActivity.this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The side menu slides in from the left while this screen stays in place, unlike
                // the other launches, which use the default transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.menu1:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL +"html/contents/invitation_2020.html");
                startActivity(intent);
                break;
            case R.id.menu2:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL +"html/contents/live.html");
                startActivity(intent);
                break;


            case R.id.menu3:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Unlike the bottom bar's session pages, the menu3 and menu4 addresses carry no
                // code parameter.
                intent.putExtra("page", Global.EZVURL+"php/session/list.php");
                startActivity(intent);
                break;

            case R.id.menu4:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL+"php/faculty/list.php");
                startActivity(intent);
                break;
            case R.id.menu5:

                // A missing key reads as "", so a device that never logged in goes to
                // LoginActivity. Once LoginActivity has stored a sid, the same tap opens the
                // abstract category page.
                if(prefs.getString("s2020_sid", "").equals("")){
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }else {
                    intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/abstract/category.php");
                    startActivity(intent);
                }


                break;
            case R.id.menu6:
                if(prefs.getString("s2020_sid", "").equals("")){
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;

                }else {
                    // PhotoActivity is started without any extras, so it receives no page address
                    // from this screen.
                    intent = new Intent(MainActivity.this, PhotoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.menu7:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.URL +"html/contents/spon.html");
                startActivity(intent);
                break;


        }
    }
}
