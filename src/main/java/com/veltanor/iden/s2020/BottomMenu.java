/*
 * A custom bottom bar view that inflates its own layout and turns taps on five footer cells into
 * screen launches. Every constructor runs initView, which inflates the layout, makes this view the
 * click listener for each cell, and opens the shared "m2comm" preferences. The hosting activity
 * must pass itself in through setting before taps do anything. onClick starts activities from that
 * reference and ignores clicks while it is null.
 */
package com.veltanor.iden.s2020;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltanor.iden.R;

public class BottomMenu extends LinearLayout implements View.OnClickListener{

    Context context;
    /**
     * Stays null until setting is called, so the bar can be built and shown before any host
     * registers; onClick checks it before using it.
     */
    Activity activity = null;
    SharedPreferences prefs;
    LinearLayout foot1,foot2,foot3,foot4,foot5,foot6;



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

    public BottomMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }



    /**
     * Call this from the host's onCreate, as MainActivity does; until then every tap on the bar is
     * ignored.
     */
    public void setting(Activity activity){

        this.activity = activity;

    }

    public void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        // Inflating with attachToRoot false and then calling addView puts the layout inside this
        // view. The findViewById lookups below depend on that, so they must run after addView.
        View v = li.inflate(R.layout.s2021_bottom_menu, this, false);
        addView(v);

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





        // The activities use the same "m2comm" file.
        prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);

    }

    @Override
    public void onClick(View v){
        if(activity != null) {
            Intent intent = null;
            // foot1 returns to MainActivity. The other cells open WebActivity with a "page"
            // address built from the base address in Global, a path and the event code; foot3,
            // foot4 and foot5 differ only in the tab value (-1, -3, -2).
            switch (v.getId()) {
                case R.id.foot1:

                    intent = new Intent(activity, MainActivity.class);
                    // With CLEAR_TOP, if the target activity is already in the task, the
                    // activities above it are closed instead of a new copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    break;

                case R.id.foot2:

                    intent = new Intent(activity, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/session/glance.php?code=" + Global.CODE);
                    activity.startActivity(intent);

                    break;

                case R.id.foot3:
                    intent = new Intent(activity, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-1"+ "&code=" + Global.CODE);
                    activity.startActivity(intent);
                    break;

                case R.id.foot4:
                    intent = new Intent(activity, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-3"+ "&code=" + Global.CODE);
                    activity.startActivity(intent);
                    break;


                case R.id.foot5:
                    intent = new Intent(activity, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-2"+ "&code=" + Global.CODE);
                    activity.startActivity(intent);
                    break;


            }
            // Runs after every tap once an activity is set, even for an id none of the cases
            // handle, and turns off the transition animation.
            activity.overridePendingTransition(0, 0);
        }
    }

}
