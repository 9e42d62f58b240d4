/*
 * A five-tab footer bar that can only act once its host passes an activity to setting(). Each
 * constructor stores the context and calls initView, which inflates the footer layout into this
 * view and registers this class as the click listener on five tab containers. onClick maps the
 * tapped tab to either MainActivity or a WebActivity page built from Global.EZVURL and
 * Global.CODE. It then starts that screen from the stored activity with no transition animation.
 */
package com.veltanor.iden.s2021;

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
    /**
     * Stays null until setting() is called, and onClick does nothing while it is null, so a host
     * that never calls setting() gets a footer that ignores taps.
     */
    Activity activity = null;
    LinearLayout foot1, foot2, foot3, foot4, foot5, foot6;
    Context context;
    SharedPreferences prefs;


    public BottomMenu(final Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BottomMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BottomMenu(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public void setting(Activity _activity) {
        activity = _activity;
    }

    public void initView() {
        // Inflating with attachToRoot false and then calling addView attaches the layout exactly
        // once. The findViewById calls below search this view's children, so they find the tabs
        // only after addView has run.
        final View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.s2021_bottom_menu, this, false);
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

        // Opens the same "m2comm" preferences file that the activities use.
        prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);

    }

    @Override
    public void onClick(View view) {
        if (activity != null) {
            Intent intent;
            // Tabs 3 to 5 open the same list page and differ only in the tab value, which is -1,
            // -3 and -2 in that order.
            switch (view.getId()) {
                case R.id.foot1:
                    intent = new Intent(activity, MainActivity.class);
                    // With CLEAR_TOP, if the target activity is already in the task, the
                    // activities above it are finished instead of a second copy being stacked on
                    // top.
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
                    intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-1&code=" + Global.CODE);
                    activity.startActivity(intent);
                    break;
                case R.id.foot4:
                    intent = new Intent(activity, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-3&code=" + Global.CODE);
                    activity.startActivity(intent);
                    break;
                case R.id.foot5:
                    intent = new Intent(activity, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-2&code=" + Global.CODE);
                    activity.startActivity(intent);
                    break;

            }
            // Called once the switch ends, whether or not a tab matched, so the activity start
            // just made shows no transition animation.
            activity.overridePendingTransition(0, 0);
        }
    }
}
