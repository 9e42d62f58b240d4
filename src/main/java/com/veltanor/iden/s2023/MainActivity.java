/*
 * Home screen with a grid of menu tiles, a side-menu button and the shared BottomMenu footer. Most
 * tiles open WebActivity on a page under Global.URL or Global.EZVURL. Two tiles need a login:
 * while "s2023_sid" in the "m2comm" preferences is empty they open LoginActivity, and otherwise
 * they open the abstract categories page or PhotoActivity. Every launch here uses
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.veltanor.iden.s2023;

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

	SharedPreferences prefs;

	FrameLayout menu1;
	FrameLayout menu2;
	FrameLayout menu3;
	FrameLayout menu4;
	FrameLayout menu5;
	FrameLayout menu6;
	FrameLayout menu7;
	FrameLayout menu8;
	FrameLayout menu9;
	BottomMenu bottom;


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2023_main);

		new Check(this).PermissionCheck();

		bottom = (BottomMenu)findViewById(R.id.bottom);
		// The footer ignores taps until it has this activity to start screens from, so this call
		// must follow findViewById.
		bottom.setting(this);

		prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
		getWindow().setWindowAnimations(0);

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

		menu7 = (FrameLayout) findViewById(R.id.menu7);
		menu7.setOnClickListener(this);

		menu8 = (FrameLayout) findViewById(R.id.menu8);
		menu8.setOnClickListener(this);

		menu9 = (FrameLayout) findViewById(R.id.menu9);
		menu9.setOnClickListener(this);

		// Logs the Firebase token that IntroActivity saved; it logs null if none has been stored
		// yet.
		Log.d("MainActivity","token: "+prefs.getString("registration_id", null));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu:
				Intent intent8 = new Intent(this, SideMenuActivity.class);
				intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent8);
				// This is the only launch here given an explicit transition: the side menu slides
				// in from the left while this screen stays in place.
				overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
				break;
			case R.id.menu1:
				Intent intent = new Intent(this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.URL + "html/contents/invitation.html");
				startActivity(intent);
				break;

			case R.id.menu2:
				Intent intent2 = new Intent(this, WebActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Unlike the footer's session links, this address carries no tab or code query.
				intent2.putExtra("page", Global.EZVURL + "php/session/list.php");
				startActivity(intent2);
				break;

			case R.id.menu3:

				Intent intent3 = new Intent(this, WebActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent3.putExtra("page", Global.EZVURL + "php/faculty/list.php");
				startActivity(intent3);

				break;

			case R.id.menu4:
				Intent intent4 = new Intent(this, WebActivity.class);
				intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent4.putExtra("page", Global.URL + "html/contents/iyea.html");
				startActivity(intent4);

				break;

			case R.id.menu5:
				// A missing or empty sid means no login yet; LoginActivity stores it on success,
				// so the next tap opens the content.
				if (prefs.getString("s2023_sid", "").equals("")) {
					//로그인이 안되어 있음.
					Intent intent5 = new Intent(this, LoginActivity.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent5);
				} else {
					Intent intent5 = new Intent(this, WebActivity.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent5.putExtra("page", Global.EZVURL + "php/abstract/category.php");
					startActivity(intent5);
				}

				break;

			case R.id.menu6:
				Intent intent6 = new Intent(this, WebActivity.class);
				intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent6.putExtra("page", Global.URL + "html/contents/venue.html");
				startActivity(intent6);

				break;

			case R.id.menu7:

				Intent intent7 = new Intent(this, WebActivity.class);
				intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent7.putExtra("page", Global.URL + "html/contents/trans01.html");
				startActivity(intent7);

				break;

			case R.id.menu8:
				if (prefs.getString("s2023_sid", "").equals("")) {
					//로그인이 안되어있음
					intent8 = new Intent(this, LoginActivity.class);
					intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent8);
				} else {
					intent8 = new Intent(this, PhotoActivity.class);
					intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent8);
				}
				break;
			case R.id.menu9:
				Intent intent9 = new Intent(this, WebActivity.class);
				intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent9.putExtra("page", Global.URL + "html/contents/spon.html");
				startActivity(intent9);
				break;


		}
	}
}
