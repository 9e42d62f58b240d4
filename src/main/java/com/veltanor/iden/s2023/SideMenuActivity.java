/*
 * Shows the app's slide-in side menu. onCreate fills a SideMenuAdapter with fixed groups, most
 * pointing at web pages under Global.URL or Global.EZVURL, and wires the group, child and button
 * clicks that start the target activity and close the menu. The push setting comes from a
 * background HttpAsyncTask whose result is sent as message 1 to the main-thread handler, which
 * stores it in pushYN and redraws push_icon. The push button sends the opposite value and updates
 * through the same path. A hidden gesture counts taps on the logout view and, through message 2,
 * blanks the saved session keys in shared preferences.
 */
package com.veltanor.iden.s2023;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.iden.R;
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.module.SideMenuClass;
import com.veltanor.module.SubSideMenuClass;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SideMenuActivity extends Activity implements View.OnClickListener{
	
	Display display;
	TextView push_icon;
	
	View btnLogout;
	/**
	 * Tap count for the logout gesture. It is static, so it belongs to the class rather than to
	 * one menu instance, and the timer task resets it to 0.
	 */
	private static int mCount = 0;
	Timer mTimer;
	TimerTask mTask;
	
	
	AnimatedExpandableListView menu_list;
	SideMenuAdapter sidemenuadapter;
	/**
	 * True while the activity is resumed and false after onPause.
	 */
	boolean isFinish = true;
	/**
	 * Last push setting reported by the server. It starts at "Y", so a tap on push before the
	 * first reply sends "N".
	 */
	String pushYN = "Y";
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	boolean aniYN = true;
	
	boolean check = false;
	
	LinearLayout close, home, push, app_home, login;
	/**
	 * Group position of the previous group click, starting at 0. The group click handler collapses
	 * that group before acting on a new one.
	 */
	int lastClickedPosition;
	
	@Override
	public void finish() {
		super.finish();
		// Runs on every finish call, including those after launching a menu target. The menu
		// always leaves with the slide-out-left animation while the incoming screen uses
		// R.anim.stay.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2023_side_menu);
		// Sets the window animation style to 0, so only the transitions chosen by
		// overridePendingTransition apply.
		getWindow().setWindowAnimations(0);
		
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		editor = prefs.edit();
		
		menu_list = (AnimatedExpandableListView)findViewById(R.id.menu_list);
		sidemenuadapter = new SideMenuAdapter(this, R.layout.s2019_side_menu_item);
		menu_list.setAdapter(sidemenuadapter);
		
		// Tapping logout five times within the timer window logs the user out
		btnLogout = findViewById(R.id.logout);
		btnLogout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCount++;
				// Only the first tap of a burst creates the timer. Later taps while it is pending
				// just raise mCount.
				if(mTimer == null)
				{
					mTimer = new Timer();
					mTask = new TimerTask()
					{
						@Override
						public void run()
						{
							// Runs on the Timer's own thread 2300 ms after the first tap. The
							// count must be exactly 5: 5 taps in that window log out, while 4 or 6
							// taps do not. The logout goes through the handler so the preference
							// edit and toast happen on the main thread.
							if(mCount == 5)
							{
								Message msg = Message.obtain();
								msg.what = 2;
								handle.sendMessage(msg);
							}
							else
							{
								Log.d("yjh", "It is fail to Logout");
							}
							
							// Clearing the timer, task and count lets the next tap start a fresh
							// 2300 ms window.
							mTimer.cancel();
							mTimer = null;
							mTask = null;

							mCount = 0;
						}		
					};
					mTimer.schedule(mTask, 2300);			
				}
			}
		});

		
		close = (LinearLayout)findViewById(R.id.close);
		close.setOnClickListener(this);
		
		home = (LinearLayout)findViewById(R.id.home);
		home.setOnClickListener(this);
		
		push = (LinearLayout)findViewById(R.id.push);
		push.setOnClickListener(this);
		push_icon = (TextView)findViewById(R.id.push_icon);
		
		app_home = (LinearLayout)findViewById(R.id.app_home);
		app_home.setOnClickListener(this);
		
		login = (LinearLayout)findViewById(R.id.login);
		login.setOnClickListener(this);
		
		display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		// A non-empty saved s2023_sid means a user is logged in, so the login entry is hidden.
		// logOut writes this key back to empty.
		if( !prefs.getString("s2023_sid", "").equals("") ){

			login.setVisibility(View.GONE);
		}
		
		else{

			login.setVisibility(View.VISIBLE);
		}
		
		// Groups given a SubSideMenuClass list expand to show children and carry no activity or
		// url of their own. Groups given a null list carry the activity and page url to open
		// directly.
		ArrayList<SideMenuClass> data = new ArrayList<SideMenuClass>();

		ArrayList<SubSideMenuClass> subdata = new ArrayList<SubSideMenuClass>();
		subdata.add(new SubSideMenuClass("Welcome Message", Global.URL + "html/contents/invitation.html", WebActivity.class ));
		subdata.add(new SubSideMenuClass("Committee", Global.URL + "html/contents/board.html", WebActivity.class ));
		subdata.add(new SubSideMenuClass("Conference Overview", Global.URL + "html/contents/conferInfo.html", WebActivity.class ));
		
		sidemenuadapter.add(new SideMenuClass("About Conference", R.drawable.s2019_side_ico1 ,null, null, subdata));
		
		subdata = new ArrayList<SubSideMenuClass>();
		subdata.add(new SubSideMenuClass("Program at a glance", Global.EZVURL + "php/session/glance.php", WebActivity.class ));
		subdata.add(new SubSideMenuClass("June. 8 (Thu.)", Global.EZVURL + "php/session/list.php?tab=455", WebActivity.class ));
		subdata.add(new SubSideMenuClass("June. 9 (Fri.)", Global.EZVURL + "php/session/list.php?tab=409", WebActivity.class ));
		subdata.add(new SubSideMenuClass("June. 10 (Sat.)", Global.EZVURL + "php/session/list.php?tab=410", WebActivity.class ));
		sidemenuadapter.add(new SideMenuClass("Program", R.drawable.s2019_side_ico2 ,null, null,subdata ));
		
		sidemenuadapter.add(new SideMenuClass("Invited Faculties", R.drawable.s2019_side_ico3 ,WebActivity.class, Global.EZVURL + "php/faculty/list.php", null));
		
		subdata = new ArrayList<SubSideMenuClass>();
		subdata.add(new SubSideMenuClass("Overview", Global.URL + "html/contents/iyea.html", WebActivity.class ));
		subdata.add(new SubSideMenuClass("Program", Global.URL + "html/contents/iyea_pro.html", WebActivity.class ));
		sidemenuadapter.add(new SideMenuClass("IYEA", R.drawable.s2019_side_ico4 ,null, null, subdata));
		
		sidemenuadapter.add(new SideMenuClass("Abstract", R.drawable.s2019_side_ico5 ,WebActivity.class, Global.EZVURL + "php/abstract/category.php", null));
		sidemenuadapter.add(new SideMenuClass("Venue", R.drawable.s2019_side_ico6 ,WebActivity.class, Global.URL + "html/contents/venue.html", null));
		sidemenuadapter.add(new SideMenuClass("Transportation", R.drawable.s2020_side_ico7 ,WebActivity.class, Global.URL + "html/contents/trans01.html", null));
		
		subdata = new ArrayList<SubSideMenuClass>();
		sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.s2019_side_ico7 ,PhotoActivity.class,  Global.EZVURL + "php/bbs/list.php", null));
		
		sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.s2019_side_ico8 ,WebActivity.class, Global.EZVURL + "php/bbs/list.php", null));
		sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.s2019_side_ico9 ,WebActivity.class, Global.URL + "html/contents/spon.html", null));

		menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// True when the clicked group is currently collapsed, so the click should expand
				// it. If it was the open group, the collapse below closes it and it stays closed.
				Boolean isExpanded = !menu_list.isGroupExpanded(groupPosition);

				// Keeps at most one group open: the group clicked last is collapsed before the new
				// one is handled.
				if (menu_list.isGroupExpanded(lastClickedPosition))
				{
					menu_list.collapseGroupWithAnimation(lastClickedPosition);
				}
				
				menu_list.setSelection(groupPosition);
				HttpInterface caller = new HttpInterface() {

					@Override
					public void onResult(String result) {
						
					}					
				};
				
				HttpAsyncTask hat = new HttpAsyncTask(SideMenuActivity.this, caller); 
				// Groups without children open their target directly. Returning true consumes the
				// click so the list never expands them, which also keeps the adapter from reading
				// their null child list.
				if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null){
					if(sidemenuadapter.SideMenuList.get(groupPosition).activity != null){
						aniYN = false;
						if(prefs.getString("s2023_sid", "").equals("")){
							// Abstract and Photo Gallery require login
							if( sidemenuadapter.SideMenuList.get(groupPosition).info.equals("Abstract") ||
									sidemenuadapter.SideMenuList.get(groupPosition).info.equals("Photo Gallery")){
								// The login screen is opened without finishing the menu, so
								// backing out of login returns here.
								Intent i = new Intent(SideMenuActivity.this, LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}else{
								Class<?> c = sidemenuadapter.SideMenuList.get(groupPosition).activity;
								Intent intent = new Intent(SideMenuActivity.this, c);
								intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						}else{
							Class<?> c = sidemenuadapter.SideMenuList.get(groupPosition).activity;
							Intent intent = new Intent(SideMenuActivity.this, c);
							intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}
				return true;
				}
				
				// Expansion is done here with animation. True is returned so the list's default
				// expand does not also run.
				if(isExpanded) menu_list.expandGroupWithAnimation(groupPosition);
				lastClickedPosition = groupPosition;
				menu_list.setSelection(groupPosition);
				return true;
			}
		});

		

		menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				aniYN = false;
				HttpInterface caller = new HttpInterface() {
					@Override
					public void onResult(String result) {
					}
				};
				HttpAsyncTask hat = new HttpAsyncTask(SideMenuActivity.this, caller);
				
				// Each child opens its own activity with its page url and its label as "title";
				// the menu then finishes.
				Class<?> c = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity; 
				Intent intent = new Intent(SideMenuActivity.this, c);
				intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
				intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return false;
			}
		});
		
		// Initial fetch of the push setting for this device, keyed by Global.CODE and the
		// ANDROID_ID. The reply reaches the handler as message 1.
		HttpInterface caller = new HttpInterface() {
			@Override
			public void onResult(String result) {
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 1;
				handle.sendMessage(msg);
			}
		};
		
		HttpAsyncTask hat = new HttpAsyncTask(SideMenuActivity.this, caller);
		hat.execute(new HttpParam("url", Global.EZVURL+"php/bbs/get_push.php"), new HttpParam("code", Global.CODE), 
				new HttpParam("deviceid",""+Settings.Secure.getString(getContentResolver(),
			    Settings.Secure.ANDROID_ID)));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isFinish = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFinish = true;
	}
				
    /**
     * Handler in the View that updates the UI when processing is complete or requested.
     */
	public final Handler handle = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			// Message 1 carries the server's push reply. Exactly "Y" selects the first icon; any
			// other text selects the second.
			if( msg.what == 1){
				pushYN = (String) msg.obj;
				if(pushYN.equals("Y")){
					push_icon.setText("\uf0f3");
				}else{
					push_icon.setText("\uf1f6");
				}
			}
			
			else if(msg.what == 2)
			{
				logOut();
			}
			
		}
	};
	 
	public void logOut()
	{
		// Blanks the three session keys rather than removing them, so the empty-string checks in
		// onCreate and the group click treat the user as logged out. commit writes synchronously
		// before the toast appears.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("s2023_sid","");
		editor.putString("s2023_id","");
		editor.putString("s2023_email","");
		editor.commit();
		
		Toast.makeText(SideMenuActivity.this, "로그아웃 되었습니다", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 
		case R.id.app_home:
			// app_home opens com.veltanor.iden.MainActivity; home opens the MainActivity in this
			// package.
			Intent intent = new Intent(SideMenuActivity.this, com.veltanor.iden.MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.close:
			finish();
			break;

		case R.id.home:
			intent = new Intent(SideMenuActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
			
	    case R.id.login:
			// Here the menu finishes after opening login, unlike the login redirect from the group
			// click.
			intent = new Intent(SideMenuActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
			
		case R.id.push:

			Log.d("hgkim", "push : "+ Settings.Secure.getString(getContentResolver(),
				     Settings.Secure.ANDROID_ID));
			
			HttpInterface caller = new HttpInterface() {
				@Override
				public void onResult(String result) {
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = 1;
					handle.sendMessage(msg);
				}
			};
			
			HttpAsyncTask hat = new HttpAsyncTask(SideMenuActivity.this, caller);
			
			// Toggle the current push setting
			if(pushYN.equals("Y")){
				// The reply from set_push.php is also routed as message 1. pushYN and the icon
				// therefore follow whatever the server returns, not the value sent.
				hat.execute(new HttpParam("url", Global.EZVURL+"php/bbs/set_push.php"), 
			 			new HttpParam("code", Global.CODE), new HttpParam("val", "N" ), 
			 			new HttpParam("deviceid",""+Settings.Secure.getString(getContentResolver(),
					    Settings.Secure.ANDROID_ID)));
			}else{
				hat.execute(new HttpParam("url", Global.EZVURL+"php/bbs/set_push.php"), 
						new HttpParam("code", Global.CODE), new HttpParam("val", "Y" ), 
						new HttpParam("deviceid",""+Settings.Secure.getString(getContentResolver(),
					    Settings.Secure.ANDROID_ID)));
			}
			break;
		}
		
	}
	 
}
