/*
 * Custom footer bar that inflates a fixed layout of tappable sections and turns each tap into an
 * activity launch. Taps do nothing until the host calls setting(activity), which supplies the
 * Activity used to start the next screen; MainActivity does this right after finding the view. The
 * first section returns to MainActivity. The others open WebActivity with a "page" URL built from
 * Global.EZVURL, a session path and Global.CODE. Every launch uses FLAG_ACTIVITY_CLEAR_TOP and has
 * no transition animation.
 */
package com.veltanor.iden.s2023;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltanor.iden.R;

public class BottomMenu extends LinearLayout implements View.OnClickListener {

    LinearLayout foot1;
    LinearLayout foot2;
    LinearLayout foot3;
    LinearLayout foot4;
    LinearLayout foot5;
    LinearLayout foot6;
    SharedPreferences prefs;
    Context context;
    /**
     * Stays null until setting() is called; onClick checks it, so taps before then are ignored.
     */
    Activity activity=null;

    public void setting(Activity activity) {
        this.activity = activity;
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // context must be assigned before initView(), because initView reads it to open the
        // "m2comm" preferences; the same order holds in every constructor.
        this.context = context;
        initView();
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BottomMenu(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        // The layout is inflated with attachToRoot false and then added by hand, so v is the
        // inflated root and the footer sections are looked up through it.
        View v = li.inflate(R.layout.s2023_bottom_menu, this, false);
        addView(v);

        foot1 = v.findViewById(R.id.foot1);
        foot1.setOnClickListener(this);

        foot2 = v.findViewById(R.id.foot2);
        foot2.setOnClickListener(this);

        foot3 = v.findViewById(R.id.foot3);
        foot3.setOnClickListener(this);

        foot4 = v.findViewById(R.id.foot4);
        foot4.setOnClickListener(this);

        foot5 = v.findViewById(R.id.foot5);
        foot5.setOnClickListener(this);

        prefs = context.getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {

        if(activity!=null) {

            switch (v.getId()) {

                case R.id.foot1:
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    break;

                case R.id.foot2:

                    Intent intent2 = new Intent(activity, WebActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The page URL is EZVURL plus the session path, with Global.CODE appended as
                    // the code query value; the three list cases below differ only in their tab
                    // value.
                    intent2.putExtra("page", Global.EZVURL+"php/session/glance.php?code="+Global.CODE);
                    activity.startActivity(intent2);

                    break;

                case R.id.foot3:
                    Intent intent3 = new Intent(activity, WebActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent3.putExtra("page",Global.EZVURL+"php/session/list.php?tab=-1&code="+Global.CODE);
                    activity.startActivity(intent3);

                    break;

                case R.id.foot4:
                    Intent intent4 = new Intent(activity, WebActivity.class);
                    intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent4.putExtra("page",Global.EZVURL+"php/session/list.php?tab=-3&code="+Global.CODE);
                    activity.startActivity(intent4);

                    break;

                case R.id.foot5:
                    Intent intent5 = new Intent(activity, WebActivity.class);
                    intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent5.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-2&code="+Global.CODE);
                    activity.startActivity(intent5);

                    break;

            }

            // Runs after any click while an activity is set, even one whose id matches no case,
            // and removes the transition animation of the launch just started.
            activity.overridePendingTransition(0, 0);
        }

    }
}
