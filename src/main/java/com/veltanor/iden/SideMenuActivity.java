/*
 * Shows a full-screen side menu that sends each tapped entry to a screen, mostly a WebActivity
 * opened on a server page with a title and a category. Every entry that leaves the menu also
 * finishes it. On creation it picks the logged-out or logged-in header block from the stored
 * member id and asks the server for this device's push setting. That first fetch and the push
 * toggle both report back through the same Handler, which sets the icon and the on/off state. A
 * second toggle is ignored until the previous reply has arrived.
 */
package com.veltanor.iden;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class SideMenuActivity extends Activity implements View.OnClickListener {
	LinearLayout membership, login, mypage, logout;
	TextView menu11, menu12, menu13, menu14;
	TextView menu21;
	TextView menu31, menu32;
	TextView menu41, menu42;
	TextView menu51, menu52, menu53, menu54;
	LinearLayout home, push;
	ImageView close;
	ImageView push_icon;
	LinearLayout layout1, layout2;
	SharedPreferences prefs;
	/**
	 * Push state as last reported by the server: -1 before any reply, then 1 for on and 0 for off.
	 * While it is -1, tapping push sends nothing.
	 */
	int chk = -1;
	/**
	 * False while a set_push request is in flight; onClick clears it and the handler sets it back
	 * when the reply arrives.
	 */
	boolean check = true;
	
	/**
	 * Drops the exit animation so the menu disappears at once; every leaving path in onClick,
	 * including logout and close, ends here.
	 */
	public void finish(){
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sidemenu);
		// The same store that the logout case blanks and that the member_id checks in onCreate and
		// menu32 read.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		getWindow().setWindowAnimations(0);
		
		membership = (LinearLayout)findViewById(R.id.membership);
		membership.setOnClickListener(this);
		login = (LinearLayout)findViewById(R.id.login);
		login.setOnClickListener(this);
		mypage = (LinearLayout)findViewById(R.id.mypage);
		mypage.setOnClickListener(this);
		logout = (LinearLayout)findViewById(R.id.logout);
		logout.setOnClickListener(this);

		menu11 = (TextView)findViewById(R.id.menu11);
		menu11.setOnClickListener(this);
		menu12 = (TextView)findViewById(R.id.menu12);
		menu12.setOnClickListener(this);
		menu13 = (TextView)findViewById(R.id.menu13);
		menu13.setOnClickListener(this);
		menu14 = (TextView)findViewById(R.id.menu14);
		menu14.setOnClickListener(this);
		
		menu21 = (TextView)findViewById(R.id.menu21);
		menu21.setOnClickListener(this);
		
		menu31 = (TextView)findViewById(R.id.menu31);
		menu31.setOnClickListener(this);
		menu32 = (TextView)findViewById(R.id.menu32);
		menu32.setOnClickListener(this);


		menu41 = (TextView)findViewById(R.id.menu41);
		menu41.setOnClickListener(this);
		menu42 = (TextView)findViewById(R.id.menu42);
		menu42.setOnClickListener(this);

		menu51 = (TextView)findViewById(R.id.menu51);
		menu51.setOnClickListener(this);
		menu52 = (TextView)findViewById(R.id.menu52);
		menu52.setOnClickListener(this);
		menu53 = (TextView)findViewById(R.id.menu53);
		menu53.setOnClickListener(this);
		menu54 = (TextView)findViewById(R.id.menu54);
		menu54.setOnClickListener(this);
		
		home = (LinearLayout)findViewById(R.id.home);
		home.setOnClickListener(this);
		push = (LinearLayout)findViewById(R.id.push);
		push.setOnClickListener(this);
		
		push_icon = (ImageView)findViewById(R.id.push_icon);
		
		close = (ImageView)findViewById(R.id.close);
		close.setOnClickListener(this);
		
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout1.setOnClickListener(this);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		layout2.setOnClickListener(this);
		
		// A missing or empty member_id counts as logged out and reveals layout1; any other value
		// reveals layout2 instead.
		if(prefs.getString("member_id", "").equals(""))
		{
			layout1.setVisibility(View.VISIBLE);
		}
		else
		{
			layout2.setVisibility(View.VISIBLE);
		}
		
		// The reply is passed to the Handler as message 1 rather than applied here. The Handler
		// was created with the activity, so it updates push_icon on that thread's looper.
		new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
				Log.d("sidemenu", result);
				Message m = Message.obtain();
				m.obj = result;
				m.what = 1;
				handle.sendMessage(m);
			}
		}).execute(
			new HttpParam("url", Global.URL+"app/php/get_push.php"),
			new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
		);
		
	}
	
	// Shows the server's push setting ("Y" = on) and re-enables the toggle.
	public final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Re-enables the push toggle whether this reply answers the initial fetch or a
				// set_push request.
				check = true;
				// Only the exact string "Y" counts as on, and any other reply counts as off.
				// Because set_push replies go through this same branch, the icon shows whatever
				// that reply says rather than the value that was sent.
				if (((String)msg.obj).equals("Y")){
					chk = 1;
					push_icon.setImageResource(R.drawable.ic_pushon);
				}
				else{
					chk = 0;
					push_icon.setImageResource(R.drawable.ic_pushoff);
				}
				break;
			}}
	};

	@Override
	public void onClick(View v) {
		Intent i;
		// Each case that opens another screen finishes the menu afterwards, so pressing back from
		// the opened page does not return to it.
		switch(v.getId())
		{
		case R.id.membership:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/contents/membership.php");
			i.putExtra("title", "Membership");
			i.putExtra("category", "0");
			// CLEAR_TOP makes an existing WebActivity in the task receive the intent, and closes
			// the activities above it, instead of stacking a second copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.login:
			i = new Intent(this, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.mypage:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/mypage/index.php");
			i.putExtra("title", "My Page");
			i.putExtra("category", "0");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.logout:
			// Blanks the seven member fields rather than removing them. An empty member_id is
			// exactly what onCreate and menu32 treat as logged out, so the next menu opens in the
			// logged-out state. commit writes synchronously before the menu closes.
			SharedPreferences.Editor e = prefs.edit();
			e.putString("member_sid", "");
			e.putString("member_id", "");
			e.putString("member_email", "");
			e.putString("member_name", "");
			e.putString("member_level", "");
			e.putString("member_regnum", "");
			e.putString("member_ccode", "");
			e.commit();
			finish();
			break;
		case R.id.menu11:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/contents/objectives.php");
			i.putExtra("title", "Objectives");
			i.putExtra("category", "1");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu12:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/contents/board.php");
			i.putExtra("title", "Board Member");
			i.putExtra("category", "1");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu13:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/contents/society.php");
			i.putExtra("title", "Members of Society");
			i.putExtra("category", "1");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu14:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/contents/contactUs.php");
			i.putExtra("title", "Contact us");
			i.putExtra("category", "1");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu21:
			// Opens the IntroActivity from the s2023 subpackage, which is a different class from
			// the IntroActivity the home entry opens.
			i = new Intent(this, com.veltanor.iden.s2023.IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu31:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/bbs/meeting.php?code=meeting");
			i.putExtra("title", "Meeting");
			i.putExtra("category", "3");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu32:
			// A logged-out user is sent to LoginActivity with the same page, title and category
			// extras that WebActivity would otherwise receive.
			if(prefs.getString("member_id", "").equals("")){
				i = new Intent(this, LoginActivity.class);
				i.putExtra("page", Global.URL+"app/php/bbs/education.php?code=learning");
				i.putExtra("title", "Education");
				i.putExtra("category", "3");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else{
				i = new Intent(this, WebActivity.class);
				i.putExtra("page", Global.URL+"app/php/bbs/education.php?code=learning");
				i.putExtra("title", "Education");
				i.putExtra("category", "3");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			finish();
			break;
		case R.id.menu41:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/bbs/list.php?code=news");
			i.putExtra("title", "News");
			i.putExtra("category", "4");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu42:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/bbs/media.php?code=gallery");
			i.putExtra("title", "Media & Press");
			i.putExtra("category", "4");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu51:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/contents/overview.php");
			i.putExtra("title", "Overview");
			i.putExtra("category", "5");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu52:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/bbs/list.php?code=AYEAnews");
			i.putExtra("title", "IYEA News");
			i.putExtra("category", "5");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu53:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/bbs/education.php?code=memoryAYEA");
			i.putExtra("title", "Memory of IYEA");
			i.putExtra("category", "5");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menu54:
			i = new Intent(this, WebActivity.class);
			i.putExtra("page", Global.URL+"app/php/bbs/list.php?code=newsLetter");
			i.putExtra("title", "News Letter");
			i.putExtra("category", "5");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.home:
			i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.push:
			// Taps are ignored while a request is pending (check false) and before the first
			// status reply (chk still -1).
			if(check)
			{
				// Sends the opposite of the current state. For example, with the icon on (chk 1),
				// a tap sets check false and posts val=N. A reply of "N" then sets chk 0, shows
				// the off icon and sets check back to true.
				if (chk == 1){
					// Cleared before the request is sent so that a quick double tap cannot send
					// two toggles.
					check = false;
					new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
						@Override
						public void onResult(String result) {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 1;
							handle.sendMessage(m);
						}
					}).execute(
						new HttpParam("url", Global.URL+"app/php/set_push.php"),
						new HttpParam("val", "N"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
					);
				}
				else if (chk == 0){
					check = false;
					new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
						@Override
						public void onResult(String result) {
							Message m = Message.obtain();
							m.obj = result;
							m.what = 1;
							handle.sendMessage(m);
						}
					}).execute(
						new HttpParam("url", Global.URL+"app/php/set_push.php"),
						new HttpParam("val", "Y"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
					);
				}
			}
			break;
		case R.id.close:
			finish();
			break;
		}
	}
}
