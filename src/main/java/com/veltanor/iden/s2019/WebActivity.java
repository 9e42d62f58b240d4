/*
 * Shows a server page in an embedded web view and turns special links clicked inside it into
 * native actions: login checks, back navigation, PDF and Word viewing, session alarms, image
 * pages, dialing and mail. onCreate builds the device and code query suffix, loads the page from
 * the launching intent and installs the link handler. For session glance pages it also asks the
 * server for colours and menus, then builds the top bar, the bottom buttons and a day selector
 * from the JSON reply. Each menu or day tap starts a fresh instance of this activity with a new
 * page and finishes the current one, so only one stays on the stack.
 */
package com.veltanor.iden.s2019;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.iden.R;
import com.veltanor.module.Alarm;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity implements View.OnClickListener {
    M2WebView webview;
    /**
     * Query suffix added to the page address on load; it always carries the device id and adds the
     * event code only when the page lacks one.
     */
    String add_parm;
    /**
     * Secure Android id of this device, sent to the server as the deviceid parameter.
     */
    String device;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ImageView back;
    BottomMenu bottom;
    LinearLayout sub_menu;
    /**
     * Layout style of the day selector taken from the server reply: 1 draws a row of text tabs, 2
     * draws small calendar cells, and any other value draws none.
     */
    int day_type = 0;
    ImageView menu;
    LinearLayout bottom_layout;
    LinearLayout top_menu;
    TextView top_menu_txt;
    LinearLayout day_type1;
    LinearLayout day_type2;
    LinearLayout days;
    TextView month;
    int bottom_menu = 0;
    /**
     * Day tab this instance shows, read from the intent (default 0) and sent with the settings
     * request so the matching day is highlighted.
     */
    int tab = 0;
    ImageView voting;
    /**
     * True only when the page address contains session/glance; only then is the settings request
     * sent and the menus built.
     */
    boolean glance = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are fetched again on every resume; the link handler reads the stored session
        // id from them before opening session detail pages.
        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_web);
        // Zero window animations, together with the zero pending transitions used below, make
        // switching between instances of this screen instant.
        getWindow().setWindowAnimations(0);
        bottom = (BottomMenu) findViewById(R.id.bottom);
        bottom.setting(this);
        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
        editor = prefs.edit();
        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);
        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);
        ImageView home = (ImageView) findViewById(R.id.home);
        home.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        device = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        top_menu = (LinearLayout) findViewById(R.id.top_menu);
        days = (LinearLayout) findViewById(R.id.days);
        top_menu_txt = (TextView) findViewById(R.id.top_menu_txt);
        month = (TextView) findViewById(R.id.month);

        Intent intent = getIntent();
        // The launching intent must carry a page extra; it is read several times here, and a
        // missing one would throw before anything loads. Example: a page already holding code=
        // gets only the device id, a page with a query but no code gets "&code=…&deviceid=…", and
        // a bare page gets "?code=…&deviceid=…".
        if (intent.getStringExtra("page").contains("code=")) {
            if (intent.getStringExtra("page").contains("?")) {
                add_parm = "&deviceid=" + device;
            } else {
                add_parm = "&deviceid=" + device;
            }
        } else {
            if (intent.getStringExtra("page").contains("?")) {
                add_parm = "&code=" + Global.CODE + "&deviceid=" + device;
            } else {
                add_parm = "?code=" + Global.CODE + "&deviceid=" + device;
            }
        }

        day_type1 = (LinearLayout) findViewById(R.id.day_type1);
        day_type2 = (LinearLayout) findViewById(R.id.day_type2);

        // The tab number arrives from the day selector of a previous instance; the first launch
        // uses 0.
        tab = intent.getIntExtra("tab", 0);

        if(intent.getStringExtra("page").contains("session/glance")) {
            glance = true;
        }
        webview.loadUrl(intent.getStringExtra("page") + add_parm);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WebActivity",url);

                // Only the part before any query is kept for the PDF test, so an address such as
                // "file.pdf?x=1" still counts as a PDF.
                String[] arr = url.split("\\?");
                if (url.contains("/session/view.php")) {

                    // With no stored session id the user is sent to the login screen and the
                    // detail page is not loaded; with one, control falls through and the web view
                    // opens the page.
                    if (prefs.getString("s2019_sid", "").equals("")) {
                        Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return true;
                    }
                } else if (url.contains("back.php")) {
                    // A page linking to back.php acts like the back button: step back in web
                    // history, or close this screen when there is none.
                    if (webview != null && webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                    return true;
                } else if (arr[0].endsWith(".pdf")) {
                    PDF pdf = new PDF(WebActivity.this, url);
                    return true;
                }else if (url.endsWith(".doc") || url.endsWith(".docx")) {
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                    return true;
                } else if (url.contains("glance.php")) {
                    // handled by the WebView itself
                } else if (url.contains("add_alarm.php")) {
                    String k = " ";
                    try {
                        // The alarm link is read by position, not by name: the value after "=" in
                        // the first four "&" parts gives the session id, a type, a time range and
                        // a URL-encoded title. Example:
                        // "add_alarm.php?sid=12&type=49&time=09:05-10:00&title=Opening" gives sid
                        // 12, type 49, start 09:05 and title "Opening".
                        String[] arr2 = url.split("&");
                        String[] tmp_st = arr2[0].split("=");
                        String sid = tmp_st[1];
                        String[] tmp_st2 = arr2[1].split("=");
                        String type = tmp_st2[1];
                        String[] arr3 = arr2[2].split("=");
                        String time = arr3[1].split("-")[0];
                        String[] tmp_st3 = arr2[3].split("=");
                        k = tmp_st3[1];

                        Alarm alarm = new Alarm(WebActivity.this);

                        int s_day;
                        // Type "49" selects day argument 20 for the alarm; every other type
                        // selects 19.
                        if(type.equals("49")) {
                            s_day = 20;
                        } else {
                            s_day = 19;
                        }

                        // alarm goes off 10 minutes before the session starts
                        if(Integer.parseInt(time.split(":")[1]) < 10) {
                            // With minutes under 10 the hour is reduced by one and 50 added to the
                            // minutes: 09:05 becomes 08:55. Otherwise, as below, 10 is taken from
                            // the minutes: 14:30 becomes 14:20. The session id doubles as the
                            // alarm's id, which is how removal finds it.
                            alarm.InsertAlarm(2019, 5, s_day, Integer.parseInt(time.split(":")[0])-1, Integer.parseInt(time.split(":")[1])+50, Integer.parseInt(sid), URLDecoder.decode(k, "UTF-8"));
                        } else {
                            alarm.InsertAlarm(2019, 5, s_day, Integer.parseInt(time.split(":")[0]), Integer.parseInt(time.split(":")[1])-10, Integer.parseInt(sid), URLDecoder.decode(k, "UTF-8"));
                        }


                        Toast.makeText(WebActivity.this, "Add Alarm", Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    return true;
                } else if (url.contains("remove_alarm.php")) {
                    // Removal needs only the session id from the first "&" part, the same number
                    // used when the alarm was added.
                    String[] arr2 = url.split("&");
                    String[] tmp_st = arr2[0].split("=");
                    String sid = tmp_st[1];
                    Alarm alarm = new Alarm(WebActivity.this);
                    alarm.DelAlarm(Integer.parseInt(sid));
                    return true;
                } else if (url.contains("glance_sub.php")) {
                    // Image detail pages open in a separate image viewer screen, which receives
                    // the full link as its page.
                    Intent intent = new Intent(WebActivity.this, com.veltanor.iden.s2020.ImageViewActivity.class);
                    intent.putExtra("page", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    return true;
                } else if (url.contains("tel:")) {
                    // Phone links open the dialer with the number filled in, without placing the
                    // call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else if (url.contains("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.contains(Global.URL)) {
                }
            }
        });


        // The reply is a JSON object whose colour values are hex digits without a leading "#". Any
        // missing key or bad JSON raises an exception that stops the rest of the setup, leaving
        // whatever was already built on screen.
        HttpAsyncTask task = new HttpAsyncTask(WebActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                try {
                    final JSONObject object = new JSONObject(result);
                    top_menu.setBackgroundColor(Color.parseColor("#" + object.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#" + object.getString("session_topmenu_font")));
                    top_menu.setVisibility(View.VISIBLE);
                    month.setText(object.getString("mon"));
                    day_type = object.getInt("day_type");
                    // One layout object is shared by every bottom button; weight 1 makes them
                    // split the bar evenly, and the 1-pixel left margin separates them.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                    param.setMargins(1, 0, 0, 0);

                    // Each bottom button appears only when its flag is exactly "Y", in a fixed
                    // order: now, program, favourites, category. Each one reopens this screen on
                    // the session list with its own tab value (-1, none, -2, -5) and closes the
                    // current screen.
                    if (object.getString("bottom_menu_now").equals("Y")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView image = new ImageView(getApplicationContext());
                        bottom_layout.addView(image);
                        image.setLayoutParams(param);
                        image.setImageResource(R.drawable.bottom_menu01);
                        image.setBackgroundColor(Color.parseColor("#45455c"));
                        image.setPadding(50, 5, 50, 5);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "https://voting.example:4447/voting/php/session/list.php?code="+ Global.CODE + "&tab=-1");
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });
                    }
                    if (object.getString("bottom_menu_program").equals("Y")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView image = new ImageView(getApplicationContext());
                        bottom_layout.addView(image);
                        image.setLayoutParams(param);
                        image.setImageResource(R.drawable.bottom_menu02);
                        image.setBackgroundColor(Color.parseColor("#45455c"));
                        image.setPadding(50, 5, 50, 5);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "https://voting.example:4447/voting/php/session/list.php?code="+ Global.CODE);
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });
                    }
                    if (object.getString("bottom_menu_myfav").equals("Y")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView image = new ImageView(getApplicationContext());
                        bottom_layout.addView(image);
                        image.setLayoutParams(param);
                        image.setImageResource(R.drawable.bottom_menu03);
                        image.setBackgroundColor(Color.parseColor("#45455c"));
                        image.setPadding(50, 5, 50, 5);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "https://voting.example:4447/voting/php/session/list.php?code="+ Global.CODE + "&tab=-2");
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });
                    }

                    if (object.getString("bottom_menu_category").equals("Y")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView image = new ImageView(getApplicationContext());
                        bottom_layout.addView(image);
                        image.setLayoutParams(param);
                        image.setImageResource(R.drawable.bottom_menu02);
                        image.setBackgroundColor(Color.parseColor("#45455c"));
                        image.setPadding(50, 5, 50, 5);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                intent.putExtra("page", "https://voting.example:4447/voting/php/session/list.php?code="+ Global.CODE + "&tab=-5");
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });
                    }

                    // Day entries hold a tab number and a name for style 1, or a week label and a
                    // day number for style 2.
                    final JSONArray day_info = new JSONArray(object.getString("day"));
                    if (day_type == 1) {
                        day_type1.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                        // One equal-width text tab per day entry; the tab whose number matches the
                        // reply's tab uses the "on" colours and bold type.
                        for(int i=0; i<day_info.length(); i++) {
                            TextView tv = new TextView(getApplicationContext());
                            day_type1.addView(tv);
                            tv.setLayoutParams(param0);
                            tv.setTextSize(16f);
                            if(day_info.getJSONObject(i).getInt("tab") == object.getInt("tab")) {
                                tv.setTextColor(Color.parseColor("#" + object.getString("menu_font_on")));
                                tv.setBackgroundColor(Color.parseColor("#" + object.getString("menu_bg_on")));
                                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                            } else {
                                tv.setTextColor(Color.parseColor("#" + object.getString("menu_font")));
                                tv.setBackgroundColor(Color.parseColor("#" + object.getString("menu_bg")));
                                tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
                            }
                            tv.setText(day_info.getJSONObject(i).getString("name"));
                            tv.setGravity(Gravity.CENTER);

                            final int finalI = i;
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                    try {
                                        intent.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
                                        // The new page contains session/glance, so the new
                                        // instance sets glance and requests settings again with
                                        // the tab passed here, which highlights the chosen day.
                                        intent.putExtra("page", "https://voting.example:4447/voting/php/session/glance.php?code="+ Global.CODE + "&tab=" + day_info.getJSONObject(finalI).getInt("tab"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(intent);
                                    overridePendingTransition(0,0);
                                    finish();
                                }
                            });
                        }
                    } else if (day_type == 2) {
                        day_type2.setVisibility(View.VISIBLE);

                        for(int i=0; i<day_info.length(); i++) {
                            LinearLayout ll = new LinearLayout(getApplicationContext());
                            days.addView(ll);
                            // Each day cell is 40 by 42 dp and holds a week label above a 25 dp
                            // circle with the day number on top of it.
                            ll.getLayoutParams().width = dpToPx(40);
                            ll.getLayoutParams().height = dpToPx(42);
                            ll.setGravity(Gravity.CENTER);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            TextView tv = new TextView(getApplicationContext());
                            ll.addView(tv);
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(10f);
                            tv.setText(day_info.getJSONObject(i).getString("week"));
                            tv.setTypeface(null, Typeface.BOLD);
                            tv.setTextColor(Color.parseColor("#282828"));

                            FrameLayout fl = new FrameLayout(getApplicationContext());
                            ll.addView(fl);
                            fl.getLayoutParams().width = dpToPx(25);
                            fl.setPadding(0,5,0,0);
                            // This local view is the circle behind the day number; it hides the
                            // back button field only inside this loop.
                            ImageView back = new ImageView(getApplicationContext());
                            fl.addView(back);
                            back.getLayoutParams().width = dpToPx(25);
                            back.getLayoutParams().height = dpToPx(25);
                            back.setImageResource(R.drawable.cir);
                            back.setColorFilter(Color.parseColor("#e3e5ec"));
                            TextView tv2 = new TextView(getApplicationContext());
                            fl.addView(tv2);
                            tv2.getLayoutParams().width = dpToPx(25);
                            tv2.getLayoutParams().height = dpToPx(25);
                            tv2.setGravity(Gravity.CENTER);
                            tv2.setTextSize(13f);
                            tv2.setText(day_info.getJSONObject(i).getString("day"));
                            // A tab of -1 marks a day that cannot be chosen: it gets no click
                            // handler and grey text. Other days can be tapped, and the current one
                            // gets white text on a circle tinted with session_day_bg.
                            if (day_info.getJSONObject(i).getInt("tab") != -1) {
                                final int finalI = i;
                                ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                                        try {

                                            Log.d("WebActivity", "https://voting.example:4447/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("page", "https://voting.example:4447/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });
                                tv2.setTypeface(null, Typeface.BOLD);
                                if(day_info.getJSONObject(i).getInt("tab") == object.getInt("tab")) {
                                    tv2.setTextColor(Color.parseColor("#ffffff"));
                                    back.setColorFilter(Color.parseColor("#" + object.getString("session_day_bg")));
                                } else {
                                    tv2.setTextColor(Color.parseColor("#282828"));
                                }
                            } else {
                                tv2.setTextColor(Color.parseColor("#9fa1a9"));
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The settings request is sent only for glance pages; on other pages the top bar stays as
        // the layout defines it and no bottom buttons are added.
        if(glance) {
            task.execute(new HttpParam("url", "https://voting.example:4447/voting/php/session/get_set.php"), new HttpParam("tab", tab+""), new HttpParam("code", Global.CODE));
        }


    }
    /**
     * Converts density-independent pixels to screen pixels, dropping the fraction: 40 dp on a
     * screen with density 2.0 gives 80 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key first walks back through web history; only on the first page does
        // the system close the screen.
        if (webview != null && (keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
            case R.id.home:
                intent = new Intent(WebActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
                overridePendingTransition(0,0);
                break;
            case R.id.menu:
                intent = new Intent(WebActivity.this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.stay);
                break;
            case R.id.back:

                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                } else {
                    this.finish();
                }

                break;
        }
    }
}
