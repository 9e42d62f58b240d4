/*
 * Provides a header bar that inflates the top_menu layout into itself and handles its menu and
 * home buttons by starting activities from a host Activity. setting(activity) must be called
 * before either button is tapped, because onClick uses that field. setsearch reveals the search
 * button and hands its clicks to the caller's listener.
 */
package com.veltanor.iden;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TopMenu extends LinearLayout implements View.OnClickListener {
    ImageView top_menu, top_home, search;
	Context context;
	Activity activity;
	
	public TopMenu(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public TopMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public TopMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public void setting(Activity activity){
		this.activity = activity;
	}
	public void setsearch(OnClickListener onclick){
		// The search view is looked up only here, so the field stays null until setsearch is
		// called.
		search = (ImageView) findViewById(R.id.search);
		search.setVisibility(VISIBLE);
		search.setOnClickListener(onclick);
	}
	
	public void initView() {
	    String infService = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
	    // Inflated with attachToRoot false and then added by hand, so the layout's root becomes a
	    // child of this LinearLayout. The findViewById calls below only work after addView.
	    View v = li.inflate(R.layout.top_menu, this, false);
	    
		addView(v);
        top_menu = (ImageView) findViewById(R.id.top_menu);
        top_menu.setOnClickListener(this);
        
        top_home = (ImageView) findViewById(R.id.top_home);
        top_home.setOnClickListener(this);
        
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		switch(v.getId()){
		case R.id.top_menu:
			i = new Intent(activity, SideMenuActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
			// Slides the side menu in from the left. The return skips the trailing
			// overridePendingTransition(0, 0), which would otherwise replace this animation.
			activity.overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
			return;
		case R.id.top_home:
			i = new Intent(activity, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
			// Home closes the current screen after launching MainActivity, whereas opening the
			// side menu leaves it in place underneath.
			activity.finish();
			break;
		}
		// Runs after every click but the side menu's, including ids that match no case.
		activity.overridePendingTransition(0, 0);
	}
}
