/*
 * Shows a web page whose URL comes from the launching intent's "page" extra, after adding a device
 * id and, when the URL has none, a code parameter. A WebViewClient intercepts tel:, mailto: and
 * links on three hosts, sending them to login, back navigation, PDF viewing, document preview,
 * alarm scheduling, an image screen, the dialer or a mail app. For glance pages an HTTP task
 * fetches a JSON settings object whose fields color the top menu and build bottom menu icons and a
 * row of day selectors. Each of those selectors starts a new instance of this activity with a new
 * page and finishes the current one. The back key, the header back button and a back.php link
 * share one rule: go back in web history, otherwise finish.
 */
package com.veltanor.iden.s2020;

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

/**
 * Listens for clicks on the header home, menu and back views, all registered in onCreate.
 */
public class WebActivity extends Activity implements View.OnClickListener {

    M2WebView webview;
    ImageView menu, back;
    /**
     * device holds the ANDROID_ID value; add_parm is the query suffix built in onCreate and
     * appended to the page URL.
     */
    String device, add_parm;
    /**
     * Reassigned in onResume; the link handler reads "s2020_sid" from it to decide whether a
     * session view needs login first.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    BottomMenu bottom;
    LinearLayout top_menu, bottom_layout, days, day_type1, day_type2, sub_menu;
    TextView top_menu_txt, month;
    ImageView voting;

    /**
     * Set from the server's "day_type": 1 builds text day tabs, 2 builds circled day cells, and
     * any other value builds no day row.
     */
    int day_type = 0;
    int bottom_menu = 0;
    /**
     * Tab number from the intent extra (0 when absent), sent to the settings request and forwarded
     * to day selectors.
     */
    int tab = 0;

    /**
     * True only when the page URL contains "session/glance"; it gates the settings request at the
     * end of onCreate.
     */
    boolean glance = false;


    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the "m2comm" preferences again on each resume before the link handler reads
        // them.
        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_web);

        // A resource id of 0 sets no window animation style, which matches the
        // overridePendingTransition(0,0) calls used when this screen replaces itself.
        getWindow().setWindowAnimations(0);
        bottom = findViewById(R.id.bottom);
        bottom.setting(this);

        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
        editor = prefs.edit();

        webview = findViewById(R.id.webview);
        webview.Setting(this);


        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);
        ImageView home = findViewById(R.id.home);
        home.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        // The ANDROID_ID value is sent with every page load as the deviceid parameter.
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);



        bottom_layout = findViewById(R.id.bottom_layout);

        top_menu = findViewById(R.id.top_menu);
        days = findViewById(R.id.days);
        top_menu_txt = findViewById(R.id.top_menu_txt);
        month = findViewById(R.id.month);



        Intent it = getIntent();

        // The "page" extra is required: getStringExtra returns null when it is missing and the
        // contains call then throws. A URL that already holds "code=" is taken to have a query
        // string, so both of its branches prefix "&". Example: ".../glance.php" with no "?" gets
        // "?code=<CODE>&deviceid=<id>", while ".../list.php?x=1" gets
        // "&code=<CODE>&deviceid=<id>".
        if(it.getStringExtra("page").contains("code=")){
            if(it.getStringExtra("page").contains("?")){
                add_parm = "&deviceid="+ device;
            }else{
                add_parm = "&deviceid="+ device;
            }
        }else{
            if(it.getStringExtra("page").contains("?")){
                add_parm = "&code="+ Global.CODE +"&deviceid="+ device;
            }else{
                add_parm = "?code="+ Global.CODE +"&deviceid="+ device;
            }
        }



        day_type1 = findViewById(R.id.day_type1);
        day_type2 = findViewById(R.id.day_type2);

        tab = it.getIntExtra("tab",0);

        // "session/glance" matches glance.php and glance_sub.php pages alike.
        if(it.getStringExtra("page").contains("session/glance")){
            glance = true;

        }

        webview.loadUrl(it.getStringExtra("page")+ add_parm);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("applog",url);

                // one[0] is the URL before the first "?", so the .pdf test below also matches
                // "file.pdf?v=2".
                String[] one = url.split("\\?");

                // Only tel: and mailto: links and links on these three hosts are intercepted.
                // Returning false lets the WebView load the URL itself, and returning true means it
                // was handled here.
                if(url.startsWith("tel:") || url.startsWith("mailto:") || url.contains("society.example") || url.contains("conference.example") || url.contains("voting.example")){

                    // With no stored session id, a session view link opens LoginActivity instead.
                    // With an id stored, control falls through to the final return false and the
                    // WebView loads the page.
                    if(url.contains("/session/view.php")){
                        if(prefs.getString("s2020_sid","").equals("")){
                            Intent it = new Intent(WebActivity.this, LoginActivity.class);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);
                            return true;
                        }
                        
                    }else if(url.contains("back.php")){
                        if(webview != null ){
                            if(webview.canGoBack()){
                                webview.goBack();
                            }else{
                                finish();
                            }

                        }else{
                            finish();
                        }

                        return true;
                    }else if(one[0].endsWith(".pdf")){
                        new PDF(WebActivity.this, url);
                        return true;
                    }else if(url.endsWith(".doc") || url.endsWith(".docx")){
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                        return true;
                    }else{
                        // glance.php links skip every case below and reach the final return false,
                        // so the WebView loads them itself. "glance_sub.php" does not contain that
                        // substring and is handled below.
                        if(!url.contains("glance.php")){
                            if(url.contains("add_alarm.php")){
                                // Query parameters are read by position after splitting the whole
                                // URL on "&": number, title, time, message. Each value is the text
                                // after the first "=". Example:
                                // "...add_alarm.php?p=7&t=234&s=09:05-09:50&m=Hi%20there" gives
                                // pnum "7", title "234", time "09:05" (the part before "-") and
                                // msg "Hi%20there".
                                String[] two = url.split("&");
                                String pnum = two[0].split("=")[1];
                                String title = two[1].split("=")[1];
                                String time = two[2].split("=")[1].split("-")[0];
                                String msg = two[3].split("=")[1];

                                Alarm alarm = new Alarm(WebActivity.this);

                                // The title value only picks the day: "234" gives 26, and every
                                // other value keeps 25.
                                int day = 25;


                                if(title.equals("233")){
                                    day = 25;
                                }else if(title.equals("234")){
                                    day = 26;
                                }

                                // Only the decoding exception is caught here. A missing parameter
                                // or a non-numeric number or time throws out of this callback.
                                try {
                                    // The alarm is set ten minutes before the session time.
                                    // Example: 09:05 has a minute under 10, so the hour drops to 8
                                    // and the minute becomes 55. 14:30 becomes 14:20. The message
                                    // is URL-decoded as UTF-8.
                                    if(Integer.parseInt(time.split(":")[1]) < 10) {
                                        alarm.InsertAlarm(2020, 8, day, Integer.parseInt(time.split(":")[0])-1, Integer.parseInt(time.split(":")[1])+50, Integer.parseInt(pnum), URLDecoder.decode(msg, "UTF-8"));
                                    }else{
                                        alarm.InsertAlarm(2020, 8, day, Integer.parseInt(time.split(":")[0]), Integer.parseInt(time.split(":")[1])-10, Integer.parseInt(pnum), URLDecoder.decode(msg, "UTF-8"));
                                    }

                                    Toast.makeText(WebActivity.this, "Add Alarm", Toast.LENGTH_SHORT).show();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }



                                return true;

                            }else if(url.contains("remove_alarm.php")){
                                // The first parameter's value is the same number that add_alarm
                                // passes to InsertAlarm, so the pair identifies the alarm to
                                // delete.
                                String[] two = url.split("&");
                                String pnum = two[0].split("=")[1];

                                Alarm alarm = new Alarm(WebActivity.this);
                                alarm.DelAlarm(Integer.parseInt(pnum));

                                return true;

                            }else if(url.contains("glance_sub.php")){
                                // The full URL, query included, goes to ImageViewActivity as its
                                // "page" extra.
                                Intent it = new Intent(WebActivity.this, ImageViewActivity.class);
                                it.putExtra("page",url);
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                                overridePendingTransition(0,0);
                                return true;
                            }else if(url.contains("tel:")){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // A permission request is made first in every case. Because
                                    // the request does not wait for the user's answer, the check
                                    // below sees the state from before this prompt.
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    // 전화걸기 권한이 없다면
                                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {
                                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);    // 권한 요청하기
                                        } else {
                                            // Not granted yet: the dialer opens with the number.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                            startActivity(intent);

                                        }

                                    } else { // 권한이 있는경우 바로 전화걸기
                                        // The permission is already granted, so the number is
                                        // called directly without the dialer.
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                        startActivity(intent);


                                    }

                                } else { // 마시멜로 미만의 버전일때는 권한체크 없이 바로 전화걸기
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                    startActivity(intent);

                                }

                                // Every tel: branch reports the link as handled so the WebView
                                // never tries to load it.
                                return true;
                            }else if(url.contains("mailto:")){
                                // The mail link is handed to whichever app handles ACTION_VIEW for
                                // mailto: URIs.
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(it);
                                return true;
                            }
                        }
                    }

                }else{
                    return false;
                }



                // Reached for intercepted links that match no case above, such as glance.php or a
                // session view with a stored id; the WebView then loads them normally.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(url.contains(Global.URL)){

                }
            }

        });


        // The callback gets the response body as a string and builds the menus from it. The task
        // only runs for glance pages, at the end of onCreate.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject one = new JSONObject(s);

                    // Color fields hold hex digits without "#". A malformed value makes
                    // Color.parseColor throw IllegalArgumentException, which the JSONException
                    // catch below does not handle.
                    top_menu.setBackgroundColor(Color.parseColor("#"+one.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#"+one.getString("session_topmenu_font")));

                    top_menu.setVisibility(View.VISIBLE);

                    month.setText(one.getString("mon"));

                    day_type = one.getInt("day_type");

                    // One weighted LayoutParams object is shared by all bottom icons, so any shown
                    // icons split the bar width equally.
                    LinearLayout.LayoutParams param_menu = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    param_menu.setMargins(1, 0, 0, 0);

                    // Each flag equal to "Y" adds one icon and shows the bar. The order of these
                    // blocks fixes the icons' left-to-right order: now, program, favorites,
                    // category. Their list pages differ only in the tab value: -1, none, -2 and
                    // -5.
                    if(one.getString("bottom_menu_now").equals("Y")){
                        bottom_layout.setVisibility(View.VISIBLE);

                        ImageView im = new ImageView(getApplicationContext());
                        bottom_layout.addView(im);
                        im.setLayoutParams(param_menu);
                        im.setImageResource(R.drawable.bottom_menu01);
                        im.setBackgroundColor(Color.parseColor("#45455c"));
                        im.setPadding(50,5,50,5);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts a fresh instance with the new page and finishes this one,
                                // so the back stack never builds up with menu screens.
                                Intent it = new Intent(WebActivity.this, WebActivity.class);
                                it.putExtra("page","https://conference.example:4447/voting/php/session/list.php?code="+ Global.CODE+"&tab=-1");
                                startActivity(it);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });
                    }

                    if(one.getString("bottom_menu_program").equals("Y")){
                        bottom_layout.setVisibility(View.VISIBLE);

                        ImageView im = new ImageView(getApplicationContext());
                        bottom_layout.addView(im);
                        im.setLayoutParams(param_menu);
                        im.setImageResource(R.drawable.bottom_menu02);
                        im.setBackgroundColor(Color.parseColor("#45455c"));
                        im.setPadding(50,5,50,5);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(WebActivity.this, WebActivity.class);
                                it.putExtra("page","https://conference.example:4447/voting/php/session/list.php?code="+ Global.CODE);
                                startActivity(it);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });
                    }

                    if(one.getString("bottom_menu_myfav").equals("Y")){
                        bottom_layout.setVisibility(View.VISIBLE);

                        ImageView im = new ImageView(getApplicationContext());
                        bottom_layout.addView(im);
                        im.setLayoutParams(param_menu);
                        im.setImageResource(R.drawable.bottom_menu03);
                        im.setBackgroundColor(Color.parseColor("#45455c"));
                        im.setPadding(50,5,50,5);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(WebActivity.this, WebActivity.class);
                                it.putExtra("page","https://conference.example:4447/voting/php/session/list.php?code="+ Global.CODE+"&tab=-2");
                                startActivity(it);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });
                    }

                    if(one.getString("bottom_menu_category").equals("Y")){
                        bottom_layout.setVisibility(View.VISIBLE);

                        ImageView im = new ImageView(getApplicationContext());
                        bottom_layout.addView(im);
                        im.setLayoutParams(param_menu);
                        // Uses the same drawable as the program icon.
                        im.setImageResource(R.drawable.bottom_menu02);
                        im.setBackgroundColor(Color.parseColor("#45455c"));
                        im.setPadding(50,5,50,5);
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(WebActivity.this, WebActivity.class);
                                it.putExtra("page","https://conference.example:4447/voting/php/session/list.php?code="+ Global.CODE+"&tab=-5");
                                startActivity(it);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        });
                    }

                    // "day" is a string that holds a JSON array, so it is read with getString and
                    // parsed again.
                    JSONArray day_info = new JSONArray(one.getString("day"));

                    if(day_type == 1){
                        day_type1.setVisibility(View.VISIBLE);

                        // Text tabs get equal weight across the row. The entry whose "tab" equals
                        // the response's "tab" is drawn with the "on" colors in bold.
                        LinearLayout.LayoutParams param_day = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                        for (int i=0; i < day_info.length() ; i++){
                            TextView day_day = new TextView(getApplicationContext());
                            day_type1.addView(day_day);
                            day_day.setLayoutParams(param_day);
                            day_day.setTextSize(16);
                            if(day_info.getJSONObject(i).getInt("tab") == one.getInt("tab")){
                                day_day.setTextColor(Color.parseColor("#"+one.getString("menu_font_on")));
                                day_day.setBackgroundColor(Color.parseColor("#"+one.getString("menu_bg_on")));
                                day_day.setTypeface(day_day.getTypeface(), Typeface.BOLD);
                            }else{
                                day_day.setTextColor(Color.parseColor("#"+one.getString("menu_font")));
                                day_day.setBackgroundColor(Color.parseColor("#"+one.getString("menu_bg")));
                                day_day.setTypeface(day_day.getTypeface(), Typeface.NORMAL);
                            }

                            day_day.setText(day_info.getJSONObject(i).getString("name"));
                            day_day.setGravity(Gravity.CENTER);
                            // A copy of the loop index is needed because the listener can only
                            // capture an effectively final variable.
                            int finalI = i;

                            day_day.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(WebActivity.this, WebActivity.class);
                                    // If reading the entry fails, the new instance is started
                                    // without the page and tab extras.
                                    try {
                                        it.putExtra("tab",day_info.getJSONObject(finalI).getInt("tab"));
                                        it.putExtra("page","https://conference.example:4447/voting/php/session/glance.php?code="+ Global.CODE+"&tab="+day_info.getJSONObject(finalI).getInt("tab"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(it);
                                    overridePendingTransition(0,0);
                                    finish();
                                }
                            });

                        }
                    }else if(day_type == 2){
                        day_type2.setVisibility(View.VISIBLE);

                        // Each cell is 40x42 dp, with a weekday label over a 25 dp circle that
                        // holds the day number.
                        for (int i=0; i < day_info.length() ; i++){
                            LinearLayout day_day = new LinearLayout(getApplicationContext());
                            days.addView(day_day);
                            // getLayoutParams returns null until a view has a parent, so each
                            // addView must run before its size is set.
                            day_day.getLayoutParams().width = dpToPx(40);
                            day_day.getLayoutParams().height = dpToPx(42);
                            day_day.setGravity(Gravity.CENTER);
                            day_day.setOrientation(LinearLayout.VERTICAL);

                            TextView week = new TextView(getApplicationContext());
                            day_day.addView(week);
                            week.setGravity(Gravity.CENTER);
                            week.setTextSize(10);
                            week.setText(day_info.getJSONObject(i).getString("week"));
                            week.setTypeface(null, Typeface.BOLD);
                            week.setTextColor(Color.parseColor("#282828"));

                            FrameLayout day_cir = new FrameLayout(getApplicationContext());
                            day_day.addView(day_cir);
                            day_cir.getLayoutParams().width = dpToPx(25);
                            day_cir.setPadding(0,5,0,0);

                            ImageView day_cir_bg = new ImageView(getApplicationContext());
                            day_cir.addView(day_cir_bg);
                            day_cir_bg.getLayoutParams().width = dpToPx(25);
                            day_cir_bg.getLayoutParams().height = dpToPx(25);
                            day_cir_bg.setImageResource(R.drawable.cir);
                            day_cir_bg.setColorFilter(Color.parseColor("#e3e5ec"));

                            TextView day_txt = new TextView(getApplicationContext());
                            day_cir.addView(day_txt);
                            day_txt.getLayoutParams().width = dpToPx(25);
                            day_txt.getLayoutParams().height = dpToPx(25);
                            day_txt.setGravity(Gravity.CENTER);
                            day_txt.setTextSize(13);
                            day_txt.setText(day_info.getJSONObject(i).getString("day"));

                            // A tab of -1 marks a day with no selectable page: its number is
                            // greyed and it gets no click listener.
                            if(day_info.getJSONObject(i).getInt("tab") == -1){
                                day_txt.setTextColor(Color.parseColor("#9fa1a9"));
                            }else{
                                int finalI = i;
                                day_day.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(WebActivity.this, WebActivity.class);
                                        try {
                                            Log.d("applog", "https://conference.example:4447/voting/php/session/glance.php?code="+ Global.CODE+"&tab="+day_info.getJSONObject(finalI).getInt("tab"));
                                            it.putExtra("page",
                                                    "https://conference.example:4447/voting/php/session/glance.php?code="+ Global.CODE+"&tab="+day_info.getJSONObject(finalI).getInt("tab"));
                                            it.putExtra("tab",day_info.getJSONObject(finalI).getInt("tab"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(it);
                                        overridePendingTransition(0,0);
                                        finish();
                                    }
                                });


                                day_txt.setTypeface(null, Typeface.BOLD);

                                // The selected day gets white text and a circle tinted with
                                // "session_day_bg"; other days keep the grey circle and dark text.
                                if(day_info.getJSONObject(i).getInt("tab") == one.getInt("tab")){
                                    day_txt.setTextColor(Color.parseColor("#ffffff"));
                                    day_cir_bg.setColorFilter(Color.parseColor("#"+one.getString("session_day_bg")));
                                }else{
                                    day_txt.setTextColor(Color.parseColor("#282828"));
                                }
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only glance pages request settings. Other pages keep the menus as the layout defines
        // them, and top_menu is made visible only in the callback.
        if(glance){
            task.execute(
                    new HttpParam("url","https://conference.example:4447/voting/php/session/get_set.php"),
                    new HttpParam("tab",""+tab),
                    new HttpParam("code", Global.CODE)
            );
        }



    }

    /**
     * Converts density-independent pixels to pixels for the current screen, truncating the result.
     * Example: 40 dp at density 2.0 gives 80 px, and 25 dp at 1.5 gives 37 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Back steps through web history while there is any. Otherwise the default handling runs,
     * which finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webview != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
                webview.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent it;
        // Home clears the stack down to MainActivity and finishes this screen. Menu opens
        // SideMenuActivity with a slide-in animation and keeps this screen. Back follows the web
        // history rule.
        switch (v.getId()){
            case R.id.home:
                it = new Intent(this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
                overridePendingTransition(0,0);
                break;
            case R.id.menu:
                it = new Intent(this, SideMenuActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.back:
                if(webview != null ){
                    if(webview.canGoBack()){
                        webview.goBack();
                    }else{
                        finish();
                    }

                }else{
                    finish();
                }
                break;
        }
    }
}
