/*
 * Bottom navigation bar for the 2019 event screens. It inflates its own layout, wires the tab
 * views to itself, and on a tap starts the main screen or a web screen whose page is built from
 * Global.EZVURL and Global.CODE. setting(activity) must be called before taps do anything, since
 * onClick starts every screen through that activity and ignores clicks while it is null.
 */
package com.veltanor.iden.s2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltanor.iden.R;

public class BottomMenu extends LinearLayout implements View.OnClickListener  {
	Context context;
	/**
	 * Stays null until setting is called; every navigation goes through it.
	 */
	Activity activity=null;
	LinearLayout foot1, foot3, foot2, foot4, foot5, foot6;
	SharedPreferences prefs;

	public BottomMenu(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public BottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public BottomMenu(Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		this.context = context;
        initView();
	}

	public void setting(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called from all three constructors, so the bar is built the same way whether it is created
	 * in code or inflated from XML.
	 */
	public void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.s2019_bottom_menu, this, false);
		addView(view);

		foot1 = (LinearLayout) findViewById(R.id.foot1);
		foot1.setOnClickListener(this);
		foot2 = (LinearLayout) findViewById(R.id.foot2);
		foot2.setOnClickListener(this);
		foot3 = (LinearLayout) findViewById(R.id.foot3);
		foot3.setOnClickListener(this);
		foot4 = (LinearLayout) findViewById(R.id.foot4);
		foot4.setOnClickListener(this);
		foot5 = (LinearLayout) findViewById(R.id.foot5);
		foot5.setOnClickListener(this);
		// Reads the same "m2comm" store the other screens share.
		prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving before setting(activity) are dropped silently.
		if ( activity != null ) {
			switch (v.getId()) {
				case R.id.foot1:
					Intent intent = new Intent(activity, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					break;
				case R.id.foot2:
					Intent session = new Intent(activity, WebActivity.class);
					session.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The session pages differ only by path and tab parameter: glance.php for the
					// overview, then list.php with tab -1, -3 and -2 for the remaining tabs.
					// CLEAR_TOP reuses an existing instance lower in the task instead of stacking
					// duplicates.
					session.putExtra("page", Global.EZVURL+"php/session/glance.php?code="+Global.CODE);
					activity.startActivity(session);
					break;
				case R.id.foot3:
					Intent speaker = new Intent(activity, WebActivity.class);
					speaker.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					speaker.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-1&code="+Global.CODE);
					activity.startActivity(speaker);
					break;
				case R.id.foot4:
					Intent analysis = new Intent(activity, WebActivity.class);
					analysis.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					analysis.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-3&code="+Global.CODE);
					activity.startActivity(analysis);
					break;
				case R.id.foot5:
					Intent plenary = new Intent(activity, WebActivity.class);
					plenary.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					plenary.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-2&code="+Global.CODE);
					activity.startActivity(plenary);
					break;
			}
			// Runs after whichever screen was started, so every tab switch happens without an
			// animation.
			activity.overridePendingTransition(0, 0);
		}
	}
	
}
