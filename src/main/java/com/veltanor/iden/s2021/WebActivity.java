/*
 * Shows one page of the conference site in a web view and steers the page's links: some become
 * native actions (alarms, PDF viewing, calls, mail, login, image screens) and the rest load in
 * place or leave the app. onCreate builds the starting URL from the intent's "page" extra, fits
 * the device and event parameters to it, loads it and installs the link handler. Only for glance
 * pages it also requests a settings JSON whose callback colours the top bar and builds the bottom
 * menu and a day selector. Each day or menu tap starts a fresh copy of this activity with a new
 * page and finishes the current one. The back button, the hardware back key and a back.php link
 * all walk web history before closing.
 */
package com.veltanor.iden.s2021;

import android.Manifest;
import android.app.Activity;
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

public class WebActivity extends Activity implements View.OnClickListener{
    M2WebView webview;
    ImageView menu;
    ImageView back;
    /**
     * Query suffix appended to the intent's page URL before the first load; it always carries
     * deviceid and adds code only when the page lacks one.
     */
    String add_parm;
    /**
     * Secure ANDROID_ID of this device, sent as the deviceid parameter.
     */
    String device;
    BottomMenu bottom;
    ImageView voting;

    LinearLayout bottom_layout;
    LinearLayout top_menu;
    TextView top_menu_txt;
    TextView month;
    LinearLayout days;

    LinearLayout day_type1;
    LinearLayout day_type2;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    LinearLayout sub_menu;
    /**
     * Layout selector read from the settings JSON: 1 builds a row of named tabs, 2 builds
     * calendar-style day circles, and any other value builds neither.
     */
    int day_type=0;
    int bottom_menu=0;
    /**
     * Tab number from the intent (0 when absent); it is sent to get_set.php and also marks which
     * day button is drawn as selected.
     */
    int tab=0;
    /**
     * True only when the page URL contains "session/glance"; it gates the settings request, so
     * non-glance pages never get the top menu, bottom menu or day selector.
     */
    boolean glance=false;
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the "m2comm" preferences on every resume; this is the object the view.php login
        // check consults.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s2021_web);
        getWindow().setWindowAnimations(0);

        bottom=findViewById(R.id.bottom);
        bottom.setting(this);

        // The editor is opened here but nothing in this class writes through it.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();
        webview=findViewById(R.id.webview);
        webview.Setting(this);
        menu=findViewById(R.id.menu);
        menu.setOnClickListener(this);
        ((ImageView)findViewById(R.id.home)).setOnClickListener(this);
        back=findViewById(R.id.back);
        back.setOnClickListener(this);

        // Throws NullPointerException below if the starting intent has no "page" extra, because
        // contains is called on the returned value.
        device= Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        bottom_layout=findViewById(R.id.bottom_layout);
        top_menu=findViewById(R.id.top_menu);

        days=findViewById(R.id.days);
        top_menu_txt=findViewById(R.id.top_menu_txt);
        month=findViewById(R.id.month);

        Intent intent=getIntent();
        // Example: a page "…/list.php?code=A" gets "&deviceid=ID"; a page "…/info.php" with no
        // query gets "?code=<Global.CODE>&deviceid=ID"; a page "…/info.php?x=1" gets
        // "&code=<Global.CODE>&deviceid=ID".
        if(intent.getStringExtra("page").contains("code=")){
            if(intent.getStringExtra("page").contains("?")){
                add_parm="&deviceid="+device;
            }else {
                add_parm="&deviceid="+device;
            }
        }else{
            if(intent.getStringExtra("page").contains("?")){
                add_parm="&code="+Global.CODE+"&deviceid="+device;
            }else {
                add_parm="?code="+Global.CODE+"&deviceid="+device;
            }
        }

        day_type1=findViewById(R.id.day_type1);
        day_type2=findViewById(R.id.day_type2);

        tab=intent.getIntExtra("tab",0);
        if(intent.getStringExtra("page").contains("session/glance")){
            glance=true;
        }

        // The handler is set after loadUrl, but the first page still loads through this activity's
        // handler since the client is installed before the load proceeds asynchronously.
        webview.loadUrl(intent.getStringExtra("page")+add_parm);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL itself; returning false
                // lets it load in place.
                Log.d("devlog", url);

                // Element 0 is the URL before its first "?", so "…/a.pdf?x=1" still counts as a
                // PDF in the check below.
                String[] url_parse = url.split("\\?");


                // tel: and mailto: links and URLs on these two hosts stay in this screen unless a
                // branch below takes them over. Any other URL opens in an external app and this
                // activity finishes.
                if(url.startsWith("tel:") || url.startsWith("mailto:") || url.contains("conference.example") || url.contains("voting.example")) {
                    // With no stored "s2021_sid" the user goes to login; with one, this branch
                    // does nothing and the method reaches the final return false, so the session
                    // page loads in the WebView.
                    if(url.contains("/session/view.php")){
                        if(prefs.getString("s2021_sid","").equals("")){
                            Intent intent=new Intent(WebActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            return true;
                        }
                    }else if(url.contains("back.php")){
                        if (webview != null && webview.canGoBack()) {
                            webview.goBack();
                        }else{
                            finish();
                        }
                        return true;
                    }else if(url_parse[0].endsWith(".pdf")){
                        new PDF(WebActivity.this,url);
                        return true;
                    }else if(url.endsWith(".doc") || url.endsWith(".docx")){
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url="+url);
                        return true;
                    }else if(!url.contains("glance.php")){
                        // Parsing is by position: after splitting on "&", parts 0 to 3 must hold
                        // id, end, start and title in that order, each as name=value; the value is
                        // whatever follows the first "=".
                        if (url.contains("add_alarm.php")) {
                            String[] add = url.split("&");
                            String id = add[0].split("=")[1];
                            String end = add[1].split("=")[1];
                            // Only the part of start before "-" is kept, so "09:05-10:00" becomes
                            // "09:05".
                            String start = add[2].split("=")[1].split("-")[0];
                            String title = add[3].split("=")[1];
                            Alarm alarm = new Alarm(WebActivity.this);
                            int day;
                            // The end value picks the day of month: "282" gives 26, while "281"
                            // and every other value give 25.
                            if (end.equals("281")) {
                                day = 25;
                            } else if (end.equals("282")) {
                                day = 26;
                            } else {
                                day = 25;
                            }
                            try {
                                // alarm fires 10 minutes before the session start
                                if (Integer.parseInt(start.split(":")[1]) < 10) {
                                    alarm.InsertAlarm(2021, 5, day, Integer.parseInt(start.split(":")[0]) - 1, Integer.parseInt(start.split(":")[1]) + 50, Integer.parseInt(id), URLDecoder.decode(title, "UTF-8"));
                                } else {
                                    alarm.InsertAlarm(2021, 5, day, Integer.parseInt(start.split(":")[0]), Integer.parseInt(start.split(":")[1]) - 10, Integer.parseInt(id), URLDecoder.decode(title, "UTF-8"));
                                }
                                Toast.makeText(WebActivity.this, "Add Alarm", Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else if (url.contains("remove_alarm.php")) {
                            // Only the first parameter is read, using the same
                            // value-after-first-"=" rule as add_alarm.php.
                            String[] add = url.split("&");
                            String id = add[0].split("=")[1];
                            Alarm alarm = new Alarm(WebActivity.this);
                            alarm.DelAlarm(Integer.parseInt(id));

                            return true;
                        }else if (url.contains("glance_sub.php")) {
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an ImageViewActivity already on the
                            // back stack, removing the activities above it, instead of stacking a
                            // second one.
                            Intent intent=new Intent(WebActivity.this, ImageViewActivity.class);
                            intent.putExtra("page",url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            return true;
                        }else if (url.contains("tel:")) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // 마쉬멜로( API 23 ) 이상에서 permission 동의
                                    String[] permissions = {
                                            Manifest.permission.CALL_PHONE
                                    };
                                    // requestPermissions returns before the user answers, so the
                                    // check right after it sees the permission state from before
                                    // this request.
                                    requestPermissions(permissions, 1);

                                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                                            //사용자가 거절만 안누르면 이 이벤트는 안옴
                                            requestPermissions(permissions, 1);
                                        } else {

                                            // Not granted yet: the dialer opens with the number.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                            startActivity(intent);
                                        }

                                    } else {
                                        // ACTION_CALL places the call directly, which needs
                                        // CALL_PHONE to be granted; ACTION_DIAL above only opens
                                        // the dialer with the number filled in.
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                        startActivity(intent);
                                    }
                                } else {
                                    //마쉬멜로 이하 버전에서
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                    startActivity(intent);
                                }
                            return true;

                        }else if (url.contains("mailto:")) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    }}
                else{
                    // Any URL not matched above leaves the app through ACTION_VIEW, and finish()
                    // closes this screen so returning does not show it again.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    finish();
                    return true;
                }
                // Reached by allowed-host URLs that no branch claimed, including glance.php pages
                // and session pages with a stored sid; the WebView loads them.
                return false;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                                // do nothing
                if(url.contains(Global.URL)){

                }
            }
            });

        // The callback reads the response as one JSON object; any missing key or malformed value
        // throws JSONException, which ends the layout work at that point, leaving the views built
        // so far.
        HttpAsyncTask hat=new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject obj=new JSONObject(s);

                    // Colours arrive as hex without "#", so "45455c" becomes "#45455c" before
                    // parsing.
                    top_menu.setBackgroundColor(Color.parseColor("#"+obj.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#"+obj.getString("session_topmenu_font")));
                    top_menu.setVisibility(View.VISIBLE);
                    month.setText(obj.getString("mon"));

                    day_type=obj.getInt("day_type");

                    // This one params object, weight 1 with width wrap_content, is given to every
                    // bottom button, so the buttons that are shown split the bar width equally.
                    LinearLayout.LayoutParams layoutParams =   new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
                    layoutParams.setMargins(1,0,0,0);

                    // Each menu flag equal to "Y" appends one button, in the order now, program,
                    // my favourites, category; the bar stays hidden when no flag is "Y".
                    if(obj.getString("bottom_menu_now").equals("Y")){
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView im = new ImageView(getApplicationContext());
                        bottom_layout.addView(im);
                        im.setLayoutParams(layoutParams);
                        im.setImageResource(R.drawable.bottom_menu01);
                        im.setBackgroundColor(Color.parseColor("#45455c"));
                        im.setPadding(50,5,50,5);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every bottom button opens a fresh copy of this activity on
                                // list.php and finishes this one; the buttons differ only in the
                                // tab value sent, none for program and -1, -2 or -5 for the
                                // others.
                                Intent intent=new Intent(WebActivity.this,WebActivity.class);
                                intent.putExtra("page","https://voting.example:4447/voting/php/session/list.php?code="+Global.CODE+"&tab=-1");
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }
                    if(obj.getString("bottom_menu_program").equals("Y")){
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView im = new ImageView(getApplicationContext());
                        bottom_layout.addView(im);
                        im.setLayoutParams(layoutParams);
                        im.setImageResource(R.drawable.bottom_menu02);
                        im.setBackgroundColor(Color.parseColor("#45455c"));
                        im.setPadding(50,5,50,5);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(WebActivity.this,WebActivity.class);
                                intent.putExtra("page","https://voting.example:4447/voting/php/session/list.php?code="+Global.CODE);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }
                    if(obj.getString("bottom_menu_myfav").equals("Y")){
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView im = new ImageView(getApplicationContext());
                        bottom_layout.addView(im);
                        im.setLayoutParams(layoutParams);
                        im.setImageResource(R.drawable.bottom_menu03);
                        im.setBackgroundColor(Color.parseColor("#45455c"));
                        im.setPadding(50,5,50,5);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(WebActivity.this,WebActivity.class);
                                intent.putExtra("page","https://voting.example:4447/voting/php/session/list.php?code="+Global.CODE+"&tab=-2");
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }
                    if(obj.getString("bottom_menu_category").equals("Y")){
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView im = new ImageView(getApplicationContext());
                        bottom_layout.addView(im);
                        im.setLayoutParams(layoutParams);
                        // The category button reuses the program image, so the two look the same.
                        im.setImageResource(R.drawable.bottom_menu02);
                        im.setBackgroundColor(Color.parseColor("#45455c"));
                        im.setPadding(50,5,50,5);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(WebActivity.this,WebActivity.class);
                                intent.putExtra("page","https://voting.example:4447/voting/php/session/list.php?code="+Global.CODE+"&tab=-5");
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }

                    // The "day" value is a string that itself holds a JSON array; each entry
                    // carries a tab number plus name for layout 1, or week and day labels for
                    // layout 2.
                    JSONArray day_info=new JSONArray(obj.getString("day"));

                    if(day_type==1){
                        day_type1.setVisibility(View.VISIBLE);
                        // Every tab gets its own equal-weight params, so the tabs share the row
                        // width evenly.
                        LinearLayout.LayoutParams layoutParams2 =   new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,1);

                        for(int i=0;i<day_info.length();i++){
                            TextView tv=new TextView((getApplicationContext()));
                            day_type1.addView(tv);
                            tv.setLayoutParams(layoutParams2);
                            tv.setTextSize(16);
                            // The entry whose tab equals the response's tab is drawn bold in the
                            // "on" colours; all others use the plain menu colours.
                            if(day_info.getJSONObject(i).getInt("tab")==obj.getInt("tab")){
                                tv.setTextColor(Color.parseColor("#"+obj.getString("menu_font_on")));
                                tv.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg_on")));
                                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                            }else {
                                tv.setTextColor(Color.parseColor("#"+obj.getString("menu_font")));
                                tv.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg")));
                                tv.setTypeface(tv.getTypeface(),Typeface.NORMAL);
                            }
                            tv.setText(day_info.getJSONObject(i).getString("name"));
                            tv.setGravity(Gravity.CENTER);
                            // The loop index is copied because the click listener can only capture
                            // a variable that is never reassigned.
                            int m=i;
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The new page is a glance.php URL, so the new activity sets
                                    // glance and fetches settings again for the chosen tab; if
                                    // reading the entry fails, the activity still starts without a
                                    // page extra.
                                    Intent intent=new Intent(WebActivity.this,WebActivity.class);
                                    try {
                                        intent.putExtra("tab",day_info.getJSONObject(m).getInt("tab"));
                                        intent.putExtra("page","https://voting.example:4447/voting/php/session/glance.php?code="+Global.CODE+"&tab="+day_info.getJSONObject(m).getInt("tab"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            });
                        }


                    }else if(day_type==2){
                        day_type2.setVisibility(View.VISIBLE);
                        for(int i=0;i<day_info.length();i++) {
                            LinearLayout ll = new LinearLayout(getApplicationContext());
                            // The child must be added before its layout params are read: addView
                            // gives it default params, which the next lines then resize; reading
                            // them first would return null.
                            days.addView(ll);
                            ll.getLayoutParams().width = dpToPx(40);
                            ll.getLayoutParams().height = dpToPx(42);
                            ll.setGravity(Gravity.CENTER);
                            ll.setOrientation(LinearLayout.VERTICAL);

                            TextView week = new TextView(getApplicationContext());
                            ll.addView(week);
                            week.setGravity(Gravity.CENTER);
                            week.setTextSize(10);
                            week.setText(day_info.getJSONObject(i).getString("week"));
                            week.setTypeface(null, Typeface.BOLD);
                            week.setTextColor(Color.parseColor("#282828"));

                            // The frame stacks the grey circle image and the day number on top of
                            // each other, both 25 dp square.
                            FrameLayout circle = new FrameLayout(getApplicationContext());
                            ll.addView(circle);
                            circle.getLayoutParams().width = dpToPx(25);
                            circle.setPadding(0,5,0,0);

                            ImageView cir = new ImageView(getApplicationContext());
                            circle.addView(cir);
                            cir.getLayoutParams().width = dpToPx(25);
                            cir.getLayoutParams().height = dpToPx(25);
                            cir.setImageResource(R.drawable.cir);
                            cir.setColorFilter(Color.parseColor("#e3e5ec"));
                            TextView day = new TextView(getApplicationContext());
                            circle.addView(day);
                            day.getLayoutParams().width = dpToPx(25);
                            day.getLayoutParams().height = dpToPx(25);
                            day.setGravity(Gravity.CENTER);
                            day.setTextSize(13);
                            day.setText(day_info.getJSONObject(i).getString("day"));
                            // Entries with tab -1 stay unclickable and show a grey day number; any
                            // other tab opens that day's glance page.
                            if(day_info.getJSONObject(i).getInt("tab")!=-1){
                                int m=i;
                                ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent=new Intent(WebActivity.this,WebActivity.class);
                                        try {
                                            Log.d("devlog","https://voting.example:4447/voting/php/session/glance.php?code="+Global.CODE+"&tab="+day_info.getJSONObject(m).getInt("tab"));
                                            intent.putExtra("page","https://voting.example:4447/voting/php/session/glance.php?code="+Global.CODE+"&tab="+day_info.getJSONObject(m).getInt("tab"));
                                            intent.putExtra("tab",day_info.getJSONObject(m).getInt("tab"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });
                                day.setTypeface(null, Typeface.BOLD);
                                // The selected day shows white text over a circle tinted with
                                // session_day_bg; unselected days keep the grey circle and dark
                                // text.
                                if(day_info.getJSONObject(i).getInt("tab")==obj.getInt("tab")){
                                    day.setTextColor(Color.parseColor("#ffffff"));
                                    cir.setColorFilter(Color.parseColor("#"+obj.getString("session_day_bg")));
                                }else {
                                    day.setTextColor(Color.parseColor("#282828"));
                                }
                            }else {
                                day.setTextColor(Color.parseColor("#9fa1a9"));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The request runs only on glance pages, sending the tab and event code; without it the
        // top menu, bottom bar and day rows stay as inflated.
        if(glance)
            hat.execute(new HttpParam("url","https://voting.example:4447/voting/php/session/get_set.php")
                ,new HttpParam("tab",tab+"")
                ,new HttpParam("code", Global.CODE));
    }

    /**
     * Converts density-independent pixels using the screen density and truncates; at density 2.0,
     * 40 dp gives 80 px and 25 dp gives 50 px.
     */
    private int dpToPx(int dp) {
            return (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    getResources().getDisplayMetrics()
            );
        }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key first walks the WebView's history; only when nothing is left does the
            // default handling close the activity.
            if (webview != null && (keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
                webview.goBack();
                return true;
            }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
            switch (view.getId()) {
                // Same rule as the back.php link: step back in web history, or finish when there
                // is none.
                case R.id.back:

                    if (webview != null && webview.canGoBack()) {
                        webview.goBack();
                    }else{
                        finish();
                    }
                    break;
                case R.id.home:

                    // CLEAR_TOP returns to a MainActivity already on the stack and drops the
                    // screens above it, and finish() removes this one as well.
                    Intent intent=new Intent(WebActivity.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                    break;
                case R.id.menu:

                    // The side menu opens over this screen with a slide-in animation; unlike the
                    // home button, this activity is not finished.
                    Intent intent3=new Intent(WebActivity.this,SideMenuActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent3);
                    overridePendingTransition(R.anim.slide_in_left,R.anim.stay);

                    break;

            }

        }
    }
