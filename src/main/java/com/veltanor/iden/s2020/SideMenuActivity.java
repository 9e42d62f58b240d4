/*
 * Builds the conference side menu and sends the user from it to content pages, login or home, and
 * also reads and toggles the device's push setting. onCreate fills a SideMenuAdapter with groups,
 * each either a direct link (activity and url set, no sub-list) or an expandable group (sub-list
 * only), and the group and child click listeners start the target activity with the url as the
 * "page" extra. A stored "s2020_sid" in the "m2comm" preferences counts as logged in: it hides the
 * login row and opens the Abstract and Photo Gallery items. Push state arrives from get_push.php,
 * and each set_push.php reply is posted through the same handle, so pushYN and the push icon
 * always follow the server's last answer.
 */
package com.veltanor.iden.s2020;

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

import com.veltanor.iden.R;
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.module.SideMenuClass;
import com.veltanor.module.SubSideMenuClass;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.ArrayList;

public class SideMenuActivity extends Activity implements View.OnClickListener {
	/**
	 * Every finish() call, including those after a menu item starts its activity, ends with this
	 * slide-out-left transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.isFinish = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isFinish = true;
	}
	boolean isFinish = true;
	
	Display display;
	AnimatedExpandableListView menu_list;
	SideMenuAdapter sidemenuadapter;
	LinearLayout close;
	LinearLayout home;
	LinearLayout app_home;
	LinearLayout push;
	TextView push_icon;
	LinearLayout login;
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	int lastClickedPosition;
	String pushYN = "Y";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.s2021_side_menu);
		getWindow().setWindowAnimations(0);

		prefs = this.getSharedPreferences("m2comm", MODE_PRIVATE);
		editor = prefs.edit();
		
		menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
		sidemenuadapter = new SideMenuAdapter(this,R.layout.s2019_side_menu_item);
		menu_list.setAdapter(sidemenuadapter);
		
		close = (LinearLayout) findViewById(R.id.close);
		close.setOnClickListener(this);
		home = (LinearLayout) findViewById(R.id.home);
		home.setOnClickListener(this);
		push = (LinearLayout) findViewById(R.id.push);
		push.setOnClickListener(this);
		push_icon = (TextView) findViewById(R.id.push_icon);
		app_home = (LinearLayout) findViewById(R.id.app_home);
		app_home.setOnClickListener(this);
		login = (LinearLayout) findViewById(R.id.login);
		login.setOnClickListener(this);


		WindowManager w = ((WindowManager) getSystemService(Activity.WINDOW_SERVICE));
		display = w.getDefaultDisplay();

		// An empty or absent "s2020_sid" means no session is stored, so the login row is shown
		// only in that case.
		if (prefs.getString("s2020_sid", "").equals("")){
			login.setVisibility(View.VISIBLE);
		}else {
			login.setVisibility(View.GONE);
		}

		//About
		ArrayList<SubSideMenuClass> SubSideMenuList;
		// SubSideMenuList is replaced with a new list before each expandable group, so no two
		// groups share a child list.
		SubSideMenuList = new ArrayList<SubSideMenuClass>();

		String url = Global.URL+"html/contents/invitation_2020.html";
		SubSideMenuList.add(new SubSideMenuClass("Welcome Message", url, WebActivity.class));

		url = Global.URL+"html/contents/board_2020.html";
		SubSideMenuList.add(new SubSideMenuClass("Committee", url, WebActivity.class));

		url = Global.URL+"html/contents/conferInfo_2020.html";
		SubSideMenuList.add(new SubSideMenuClass("Conference Overview", url, WebActivity.class));

		// A null activity and url with a non-null sub-list makes this group expandable;
		// onGroupClick decides between expanding and launching by whether SubSideMenuList is null.
		sidemenuadapter.add(new SideMenuClass("About Conference",R.drawable.s2019_side_ico1,null,null,SubSideMenuList));


		//Program
		SubSideMenuList = new ArrayList<SubSideMenuClass>();

		url = Global.EZVURL+"php/session/glance.php";
		SubSideMenuList.add(new SubSideMenuClass("Program at a glance", url, WebActivity.class));
		url = Global.EZVURL+"php/session/list.php?tab=233";
		SubSideMenuList.add(new SubSideMenuClass("Sep. 25 (Fri)", url, WebActivity.class));
		url = Global.EZVURL+"php/session/list.php?tab=234";
		SubSideMenuList.add(new SubSideMenuClass("Sep. 26 (Sat)", url, WebActivity.class));

		sidemenuadapter.add(new SideMenuClass("Program",R.drawable.s2019_side_ico2,null,null,SubSideMenuList));


		//Invited Faculties

		url = Global.EZVURL+"php/faculty/list.php";
		// A null sub-list with an activity set makes this group a direct link, started straight
		// from onGroupClick with url as the "page" extra.
		sidemenuadapter.add(new SideMenuClass("Invited Faculties",R.drawable.s2019_side_ico3, WebActivity.class,url,null));

		//Program Highlights
		SubSideMenuList = new ArrayList<SubSideMenuClass>();
		url = Global.URL+"html/contents/overview.html";
		SubSideMenuList.add(new SubSideMenuClass("Overview", url, WebActivity.class));

		url = Global.EZVURL+"php/session/list.php?code=IDEN2019_2";
		SubSideMenuList.add(new SubSideMenuClass("Young Endoscopist Forum", url, WebActivity.class));

		url = Global.URL + "html/contents/ayea.html";
		SubSideMenuList.add(new SubSideMenuClass("Memory of IYEA", url, WebActivity.class));
		sidemenuadapter.add(new SideMenuClass("Program Highlights",R.drawable.s2019_side_ico4,null,null,SubSideMenuList));

		sidemenuadapter.add(new SideMenuClass("Abstract",R.drawable.s2019_side_ico5, WebActivity.class,Global.EZVURL+"php/abstract/category.php",null));

		SubSideMenuList = new ArrayList<SubSideMenuClass>();
		// This item opens PhotoActivity rather than WebActivity; onGroupClick also sends
		// logged-out users to LoginActivity for it, matched by the label "Photo Gallery".
		sidemenuadapter.add(new SideMenuClass("Photo Gallery",R.drawable.s2019_side_ico7, PhotoActivity.class,Global.EZVURL+"php/bbs/list.php",null));

		url = Global.EZVURL + "php/bbs/list.php";
		sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.s2019_side_ico8, WebActivity.class, url, null));

		url = Global.URL + "html/contents/spon.html";
		sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.s2019_side_ico9, WebActivity.class, url, null));

		
		menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// isExpand is read before the previously clicked group is collapsed, which makes
				// the click a toggle: with group 1 open and lastClickedPosition 1, clicking group
				// 1 gives isExpand false, collapses it and does not reopen it, while clicking
				// group 0 gives isExpand true, collapses 1 and expands 0.
				boolean isExpand = (!menu_list.isGroupExpanded(groupPosition));
				
				if (menu_list.isGroupExpanded(lastClickedPosition)) {
					menu_list.collapseGroupWithAnimation(lastClickedPosition);
				}
				menu_list.setSelection(groupPosition);
				
		    	HttpInterface httpif = new HttpInterface(){
		        	public void onResult(String str) {
		        	}
		        };
		        new HttpAsyncTask(SideMenuActivity.this,httpif);


				// Leaf groups never reach the expand code below; returning true consumes the
				// click, so the list's default expand, which would need a child list, never runs
				// for them.
				if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null){
					if(sidemenuadapter.SideMenuList.get(groupPosition).activity != null){
						aniYN = false;
						// The login gate compares the group's label text, so renaming "Abstract"
						// or "Photo Gallery" removes the gate for that item.
						if (prefs.getString("s2020_sid", "").equals("") && (sidemenuadapter.SideMenuList.get(groupPosition).info.equals("Abstract") || sidemenuadapter.SideMenuList.get(groupPosition).info.equals("Photo Gallery"))){
							Intent intent = new Intent(SideMenuActivity.this,LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SideMenuActivity.this.startActivity(intent);
						}else {
							Class classOb = sidemenuadapter.SideMenuList.get(groupPosition).activity;
							Intent intent = new Intent(SideMenuActivity.this,classOb);
							intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SideMenuActivity.this.startActivity(intent);
							// The menu closes only after the target starts; on the login branch
							// above it stays open under the login screen.
							finish();
						}
					}
					return true;
				}

				if(isExpand){
					menu_list.expandGroupWithAnimation(groupPosition);
				}
				// lastClickedPosition is updated only for expandable groups, so it always points
				// at a group that can be collapsed on the next click.
				lastClickedPosition = groupPosition;
			    menu_list.setSelection(groupPosition);
			    
				return true;
			}
		});
		
		menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				aniYN = false;
				HttpInterface httpif = new HttpInterface(){
		        	public void onResult(String str) {
		        	}
		        };
		        new HttpAsyncTask(SideMenuActivity.this,httpif);
				// The child's own activity, url and label are read by position from the clicked
				// group's sub-list and passed as the "page" and "title" extras.
				Class classOb = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;
				Intent intent = new Intent(SideMenuActivity.this,classOb);

				intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
				intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SideMenuActivity.this.startActivity(intent);
				finish();
				return false;
			}
		});

		// The reply is sent to handle with what 1 instead of changing the icon here, so the view
		// is updated in handleMessage on the thread that owns handle.
		HttpInterface httpif = new HttpInterface(){
			public void onResult(String str) {
				Message m = Message.obtain();
				m.obj = str;
				m.what = 1;
				handle.sendMessage(m);
			}
		};
		HttpAsyncTask ht = new HttpAsyncTask(SideMenuActivity.this,httpif);

		// The "" + prefix turns a null ANDROID_ID into the text "null" rather than passing null as
		// the deviceid.
		ht.execute(
				new HttpParam("url", Global.EZVURL+"php/bbs/get_push.php")
				,new HttpParam("code", Global.CODE)
				,new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
		);
	}

	boolean aniYN = true;

	boolean check = false;
	/**
	 * A Handler built with no Looper argument is bound to the thread that creates it, and this
	 * field is set while the activity is being constructed.
	 */
	public final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String data = (String) msg.obj;
					// The server's reply replaces pushYN as it is, so any answer other than "Y"
					// shows the off icon and makes the next tap send "Y".
					pushYN = data;
					if(pushYN.equals("Y")){
						push_icon.setText("\uf0f3");
					}else{
						push_icon.setText("\uf1f6");
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close:
				finish();
				break;
			// This row opens the MainActivity of this package, while app_home below opens
			// com.veltanor.iden.MainActivity.
			case R.id.home:
				Intent intent = new Intent(SideMenuActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.push:
				Log.d("hgkim","push : "+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
				HttpInterface httpif = new HttpInterface(){
					public void onResult(String str) {

						Message m = Message.obtain();
						m.obj = str;
						m.what = 1;
						handle.sendMessage(m);
					}
				};
				HttpAsyncTask ht = new HttpAsyncTask(SideMenuActivity.this,httpif);
				// The value sent is the opposite of the current pushYN; the icon changes only once
				// the server's reply comes back through handle, not at the time of the tap.
				if(pushYN.equals("Y")){
					ht.execute(
							new HttpParam("url", Global.EZVURL+"php/bbs/set_push.php")
							,new HttpParam("code", Global.CODE)
							,new HttpParam("val", "N")
							,new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
					);
				}else{
					ht.execute(
							new HttpParam("url", Global.EZVURL+"php/bbs/set_push.php")
							,new HttpParam("code", Global.CODE)
							,new HttpParam("val", "Y")
							,new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
					);
				}
				break;
			case R.id.app_home:
				intent = new Intent(SideMenuActivity.this, com.veltanor.iden.MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.login:
				intent = new Intent(SideMenuActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

		}
	}
}
