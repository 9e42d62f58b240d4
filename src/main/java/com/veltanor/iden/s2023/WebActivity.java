/*
 * Shows a session web page in an embedded web view and turns certain in-page links into native
 * actions. onCreate builds the start URL from the 'page' extra plus a device-id and code query,
 * then installs a WebViewClient whose shouldOverrideUrlLoading routes each navigation. Pages on
 * the listed site hosts stay in the view unless they match a special path (login gate, back, PDF,
 * Word, alarm add or remove, image view, phone, mail), and every other URL is handed to an
 * external app. For glance pages an HTTP request fetches display settings, and its callback colors
 * the top bar and builds the bottom menu and day selector, whose taps start a fresh instance of
 * this activity and finish the current one. The toolbar back button and the hardware back key both
 * step back through web history before leaving the screen.
 */
package com.veltanor.iden.s2023;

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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity implements View.OnClickListener {

    /**
     * Loaded once in onCreate; the navigation handler, onKeyDown and the toolbar back button all
     * consult its history and null-check it first.
     */
    M2WebView webview;
    ImageView menu, back, voting;

    /**
     * device holds the Settings.Secure ANDROID_ID, and add_parm is the query suffix appended to
     * the start page; both are set once in onCreate.
     */
    String device, add_parm;
    /**
     * The navigation handler reads the s2023_sid key from these preferences to decide whether a
     * session view must go through LoginActivity first.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    BottomMenu bottom;
    LinearLayout bottom_layout, top_menu, days, day_type1, day_type2;
    TextView top_menu_txt, month;
    /**
     * Set from the settings response: 1 builds a row of text tabs, 2 builds weekday-and-day
     * circles, and any other value builds no day selector.
     */
    int day_type = 0;
    int bottom_menu = 0;
    /**
     * Comes from the 'tab' extra, 0 when absent, and is sent with the settings request; the
     * response's own tab value decides which day is highlighted.
     */
    int tab = 0;
    LinearLayout sub_menu;
    /**
     * True only when the start page path contains session/glance, and only then is the settings
     * request sent.
     */
    boolean glance = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume; editor stays bound to the preferences obtained in onCreate.
        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2023_web);
        // Zero turns off window animations; together with overridePendingTransition(0, 0) at each
        // restart, replacing this screen with a new instance appears instant.
        getWindow().setWindowAnimations(0);

        bottom = findViewById(R.id.bottom);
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

        // The device id travels in every start URL as the deviceid query parameter.
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        top_menu = (LinearLayout) findViewById(R.id.top_menu);
        days = (LinearLayout) findViewById(R.id.days);
        top_menu_txt = (TextView) findViewById(R.id.top_menu_txt);
        month = (TextView) findViewById(R.id.month);

        Intent intent = getIntent();

        // The 'page' extra is required: every branch calls contains on it, so a missing extra
        // throws here. When the page already carries code=, only the device id is appended.
        if (intent.getStringExtra("page").contains("code=")) {
            if (intent.getStringExtra("page").contains("?"))
                add_parm = "&deviceid=" + device;
            else
                add_parm = "&deviceid=" + device;
        } else {
            // The separator depends on whether a query already exists. Example: a page ending in
            // main.php gets ?code=…&deviceid=…, while one ending in list.php?tab=1 gets
            // &code=…&deviceid=….
            if (intent.getStringExtra("page").contains("?")) {
                add_parm = "&code=" + Global.CODE + "&deviceid=" + device;
            } else {
                add_parm = "?code=" + Global.CODE + "&deviceid=" + device;
            }
        }
        day_type1 = (LinearLayout) findViewById(R.id.day_type1);
        day_type2 = (LinearLayout) findViewById(R.id.day_type2);

        tab = intent.getIntExtra("tab", 0);
        // Glance pages are the only ones that fetch settings and build the top and bottom menus
        // below.
        if (intent.getStringExtra("page").contains("session/glance")) {
            glance = true;
        }
        // The start URL is requested before the client below is attached.
        webview.loadUrl(intent.getStringExtra("page") + add_parm);

        // Routes each navigation from the page. Returning true means this handler took the URL and
        // the WebView does not load it; returning false lets the WebView load it itself.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only tel:, mailto: and URLs whose host passes isSiteHost reach the special
                // cases; everything else falls to the final else and leaves the app.
                Log.d("devlog", url);
                // ss[0] is the URL up to the first '?', so the PDF test still matches when a query
                // follows, for example file.pdf?v=2.
                String[] ss = url.split("\\?");
                // 웹뷰에서 로딩할때 처리하는 곳
                if (url.startsWith("tel:") || url.startsWith("mailto:") || isSiteHost(url)) {

                    // 세션
                    if (url.contains("/session/view.php")) {
                        // 로그인을 하지 않은 경우.
                        if (prefs.getString("s2023_sid", "").equals("")) {
                            // Reached only when no s2023_sid is stored; with a session id the
                            // branch falls through to return false and the page loads in place.
                            // CLEAR_TOP reuses an existing LoginActivity in the task instead of
                            // stacking another.
                            Intent i = new Intent(WebActivity.this, LoginActivity.class);
                            i.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            );
                            startActivity(i);
                            return true;
                        }
                    } else if (url.contains("back.php")) {
                        // A link to back.php acts like the back button: step back in web history,
                        // or close the screen when there is none.
                        if (webview != null && webview.canGoBack()) {
                            webview.goBack();
                        } else {
                            finish();
                        }
                        return true;
                    }

                    // PDF
                    else if (ss[0].endsWith(".pdf")) {
                        // The full URL, query included, is given to PDF; nothing is loaded in the
                        // WebView.
                        new PDF(WebActivity.this, url);

                        return true;
                    }

                    // word
                    else if (url.endsWith(".doc") || url.endsWith(".docx")) {
                        // Unlike the PDF test, the whole URL must end in .doc or .docx, so a query
                        // string prevents a match; the document is shown through an embedded
                        // viewer page in this same WebView.
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                        return true;
                    }

                    // 글랜스 페이지는 웹뷰에서 그대로 로딩
                    else if (url.contains("glance.php")) {

                    }

                    // 알람추가
                    else if (url.contains("add_alarm.php")) {
                        // Parameters are read by position, not by name: the URL must carry code,
                        // tab, time and title in that order. Taking [1] after '=' on the first
                        // piece skips the path, e.g. add_alarm.php?code=123 gives 123.
                        String[] add_alram = url.split("&");
                        String code = add_alram[0].split("=")[1];
                        String tab = add_alram[1].split("=")[1];
                        // The time value is cut at '-', so a range such as 14:05-14:50 yields its
                        // start, 14:05.
                        String session_date = add_alram[2].split("=")[1].split("-")[0];
                        String title = add_alram[3].split("=")[1];
                        Alarm alarm = new Alarm(WebActivity.this);
                        // A tab value that matches none of the three cases keeps this default.
                        int day = 8;
                        if (tab.equals("455")) {
                            day = 8;
                        } else if (tab.equals("409")) {
                            day = 9;
                        } else if (tab.equals("410")) {
                            day = 10;
                        }

                        try {
                            // The alarm is set ten minutes before the start time. Minutes under 10
                            // borrow an hour: 14:05 gives hour 13, minute 55. Otherwise ten is
                            // subtracted: 14:30 gives 14:20.
                            if (Integer.parseInt(session_date.split(":")[1]) < 10) {

                                alarm.InsertAlarm(2023, 5, day, Integer.parseInt(session_date.split(":")[0]) - 1, (Integer.parseInt(session_date.split(":")[1]) + 50), Integer.parseInt(code), URLDecoder.decode(title, "UTF-8"));
                            } else {
                                alarm.InsertAlarm(2023, 5, day, Integer.parseInt(session_date.split(":")[0]), (Integer.parseInt(session_date.split(":")[1]) - 10), Integer.parseInt(code), URLDecoder.decode(title, "UTF-8"));
                            }
                            // The toast appears only after InsertAlarm returns without throwing.
                            Toast toast = Toast.makeText(WebActivity.this, "Add Alarm", Toast.LENGTH_SHORT);
                            toast.show();

                        } catch (UnsupportedEncodingException e) {
                            // Only the title decode can throw this; the URL is still reported as
                            // handled.
                            e.printStackTrace();
                        }
                        return true;
                    }

                    // 알람삭제
                    else if (url.contains("remove_alarm.php")) {
                        // The alarm code is parsed from the first parameter exactly as in the add
                        // case.
                        String[] add_alram = url.split("&");
                        String code = add_alram[0].split("=")[1];
                        new Alarm(WebActivity.this).DelAlarm(Integer.parseInt(code));
                        return true;
                    }

                    // 글랜스
                    else if (url.contains("glance_sub.php")) {
                        // glance_sub.php does not contain the text glance.php, so the empty glance
                        // branch above does not catch these URLs; they open in ImageViewActivity
                        // with the full URL.
                        Intent i = new Intent(WebActivity.this, ImageViewActivity.class);
                        i.putExtra("page", url);
                        i.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        return true;
                    }

                    // 전화
                    else if (url.contains("tel:")) {
                        // ACTION_CALL needs CALL_PHONE, which from API 23 must be granted at
                        // runtime; below API 23 the call starts directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Android 6.0 이상
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);

                            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//권한 없음
                                //이전에 권한을 한 번 거절한 적이 있는지 확인
                                if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                            1);

                                } else {

                                    // Not granted yet: the dialer opens with the number.
                                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                                }
                            } else {
                                // With the permission granted, the number is called without a
                                // dialer step.
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
                            }
                        } else {
                            // Android 6.0 미만
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
                        }
                        return true;
                    }

                    //이메일
                    else if (url.contains("mailto:")) {
                        // Mail links go to whichever app handles the mailto: URI through
                        // ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                } else {
                    // A URL whose host is not one of the listed sites, or that has no host and is
                    // neither tel: nor mailto:, is handed to another app through ACTION_VIEW, and
                    // this screen closes.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    finish();
                    return true;
                }

                // Reached by site URLs that match no special case, by a session view with a stored
                // session id, by glance.php and by tel: URLs whose test above misses; the WebView
                // loads them.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 로딩이 종료 된 후에 처리할 내용
                if (url.contains(Global.URL)) {

                }
            }

        });

        // The callback runs once with the raw response body of get_set.php and builds the top bar,
        // bottom menu and day selector from it.
        HttpAsyncTask hat1 = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {

                try {
                    JSONObject obj = new JSONObject(result);

                    // Colors arrive as hex without '#', so it is prefixed: "45455c" becomes
                    // "#45455c".
                    top_menu.setBackgroundColor(Color.parseColor("#" + obj.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#" + obj.getString("session_topmenu_font")));
                    top_menu.setVisibility(View.VISIBLE);
                    month.setText(obj.getString("mon"));
                    day_type = obj.getInt("day_type");
                    // One params object is shared by all bottom buttons; weight 1 splits the bar
                    // evenly between however many are added, and the 1px left margin leaves a gap
                    // between them.
                    LinearLayout.LayoutParams imgParam2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    imgParam2.setMargins(1, 0, 0, 0);
                    // Each flag equal to "Y" adds one button, so the order of these checks fixes
                    // their left-to-right order.
                    if (obj.getString("bottom_menu_now").equals("Y")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView bottom1 = new ImageView(getApplicationContext());
                        bottom_layout.addView(bottom1);
                        bottom1.setLayoutParams(imgParam2);
                        bottom1.setImageResource(R.drawable.bottom_menu01);
                        bottom1.setBackgroundColor(Color.parseColor("#45455c"));
                        bottom1.setPadding(50, 5, 50, 5);
                        bottom1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(WebActivity.this, WebActivity.class);
                                // Each bottom button opens the list page with its own tab value in
                                // a new instance and finishes this one, so instances do not pile
                                // up on the back stack.
                                i.putExtra("page", "https://vote-server.example:4447/voting/php/session/list.php?code=" + Global.CODE + "&tab=-1");
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }
                    if (obj.getString("bottom_menu_program").equals("Y")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView bottom1 = new ImageView(getApplicationContext());
                        bottom_layout.addView(bottom1);
                        bottom1.setLayoutParams(imgParam2);
                        bottom1.setImageResource(R.drawable.bottom_menu02);
                        bottom1.setBackgroundColor(Color.parseColor("#45455c"));
                        bottom1.setPadding(50, 5, 50, 5);
                        bottom1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(WebActivity.this, WebActivity.class);
                                i.putExtra("page", "https://vote-server.example:4447/voting/php/session/list.php?code=" + Global.CODE);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }
                    if (obj.getString("bottom_menu_myfav").equals("Y")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView bottom1 = new ImageView(getApplicationContext());
                        bottom_layout.addView(bottom1);
                        bottom1.setLayoutParams(imgParam2);
                        bottom1.setImageResource(R.drawable.bottom_menu03);
                        bottom1.setBackgroundColor(Color.parseColor("#45455c"));
                        bottom1.setPadding(50, 5, 50, 5);
                        bottom1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(WebActivity.this, WebActivity.class);
                                i.putExtra("page", "https://vote-server.example:4447/voting/php/session/list.php?code=" + Global.CODE + "&tab=-2");
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }
                    if (obj.getString("bottom_menu_category").equals("Y")) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        ImageView bottom1 = new ImageView(getApplicationContext());
                        bottom_layout.addView(bottom1);
                        bottom1.setLayoutParams(imgParam2);
                        bottom1.setImageResource(R.drawable.bottom_menu02);
                        bottom1.setBackgroundColor(Color.parseColor("#45455c"));
                        bottom1.setPadding(50, 5, 50, 5);
                        bottom1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(WebActivity.this, WebActivity.class);
                                i.putExtra("page", "https://vote-server.example:4447/voting/php/session/list.php?code=" + Global.CODE + "&tab=-5");
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });
                    }

                    // The day list arrives as a JSON string inside the object, so it is parsed a
                    // second time.
                    JSONArray day = new JSONArray(obj.getString("day"));
                    if (day_type == 1) {
                        day_type1.setVisibility(View.VISIBLE);
                        // Weight 1 gives every day tab an equal share of the row's width.
                        LinearLayout.LayoutParams dayParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        for (int i = 0; i < day.length(); i++) {
                            TextView tv = new TextView(getApplicationContext());
                            day_type1.addView(tv);
                            tv.setLayoutParams(dayParam);
                            tv.setTextSize(16);
                            // The entry whose tab matches the response's tab gets the _on colors
                            // and bold text; every other entry gets the plain colors.
                            if (day.getJSONObject(i).getInt("tab") == obj.getInt("tab")) {
                                tv.setTextColor(Color.parseColor("#" + obj.getString("menu_font_on")));
                                tv.setBackgroundColor(Color.parseColor("#" + obj.getString("menu_bg_on")));
                                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                            } else {
                                tv.setTextColor(Color.parseColor("#" + obj.getString("menu_font")));
                                tv.setBackgroundColor(Color.parseColor("#" + obj.getString("menu_bg")));
                                tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
                            }
                            tv.setText(day.getJSONObject(i).getString("name"));
                            tv.setGravity(Gravity.CENTER);
                            // The listener needs an effectively final copy of the loop index to
                            // find its day entry when tapped.
                            int finalI = i;
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(WebActivity.this, WebActivity.class);
                                    try {
                                        // The tapped tab is passed both in the URL and as the
                                        // extra, so the new instance's settings request marks that
                                        // day as current; its glance.php page also sets glance
                                        // again.
                                        i.putExtra("tab", day.getJSONObject(finalI).getInt("tab"));
                                        i.putExtra("page", "https://vote-server.example:4447/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day.getJSONObject(finalI).getInt("tab"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(i);
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            });
                        }
                    } else if (day_type == 2) {
                        day_type2.setVisibility(View.VISIBLE);
                        for (int i = 0; i < day.length(); i++) {
                            // Each day is a fixed column of 40 by 42 dp holding a weekday label
                            // above a 25 dp circle with the day number over it.
                            LinearLayout ll = new LinearLayout(getApplicationContext());
                            days.addView(ll);
                            ll.getLayoutParams().width = dpToPx(40);
                            ll.getLayoutParams().height = dpToPx(42);
                            ll.setGravity(Gravity.CENTER);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            TextView top = new TextView(getApplicationContext());
                            ll.addView(top);
                            top.setGravity(Gravity.CENTER);
                            top.setTextSize(10);
                            top.setText(day.getJSONObject(i).getString("week"));
                            top.setTypeface(null, Typeface.BOLD);
                            top.setTextColor(Color.parseColor("#282828"));

                            FrameLayout fl = new FrameLayout(getApplicationContext());
                            ll.addView(fl);
                            fl.getLayoutParams().width = dpToPx(25);
                            fl.setPadding(0, 5, 0, 0);
                            ImageView iv2 = new ImageView(getApplicationContext());
                            fl.addView(iv2);
                            iv2.getLayoutParams().width = dpToPx(25);
                            iv2.getLayoutParams().height = dpToPx(25);
                            iv2.setImageResource(R.drawable.cir);
                            iv2.setColorFilter(Color.parseColor("#e3e5ec"));

                            TextView bottom = new TextView(getApplicationContext());
                            fl.addView(bottom);
                            bottom.getLayoutParams().width = dpToPx(25);
                            bottom.getLayoutParams().height = dpToPx(25);
                            bottom.setGravity(Gravity.CENTER);
                            bottom.setTextSize(13);
                            bottom.setText(day.getJSONObject(i).getString("day"));
                            // An entry with tab -1 is drawn in grey and gets no click listener.
                            if (day.getJSONObject(i).getInt("tab") == -1)
                                bottom.setTextColor(Color.parseColor("#9fa1a9"));
                            else {
                                int finalI = i;
                                ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(WebActivity.this, WebActivity.class);
                                        try {
                                            Log.d("devlog","https://vote-server.example:4447/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day.getJSONObject(finalI).getInt("tab"));
                                            i.putExtra("page", "https://vote-server.example:4447/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day.getJSONObject(finalI).getInt("tab"));
                                            i.putExtra("tab", day.getJSONObject(finalI).getInt("tab"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(i);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });
                                bottom.setTypeface(null, Typeface.BOLD);
                                // The current day shows white bold text on a circle tinted with
                                // session_day_bg; other selectable days keep the grey circle with
                                // dark text.
                                if (day.getJSONObject(i).getInt("tab") == obj.getInt("tab")) {
                                    bottom.setTextColor(Color.parseColor("#ffffff"));
                                    iv2.setColorFilter(Color.parseColor("#" + obj.getString("session_day_bg")));
                                } else {
                                    bottom.setTextColor(Color.parseColor("#282828"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing key stops the build at that point; views already added stay on
                    // screen.
                    e.printStackTrace();
                }
            }
        });
        // The request runs only for glance pages, so other pages never show the top or bottom
        // menus built in the callback.
        if (glance) {
            hat1.execute(
                    new HttpParam("url", "https://vote-server.example:4447/voting/php/session/get_set.php"),
                    new HttpParam("tab", "" + tab),
                    new HttpParam("code", Global.CODE));
        }

    }

    private static boolean isSiteHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lower-casing with Locale.ROOT makes the comparison case-insensitive regardless of the
        // device language.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("society.example") || host.endsWith(".society.example")
                || host.equals("vote-server.example") || host.endsWith(".vote-server.example");
    }

    /**
     * Scales density-independent pixels by the display density and truncates: 40 dp at density 2.0
     * gives 80 px, and 25 dp at density 1.5 gives 37 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // 뒤로가기 버튼 처리 함수로 오버라이딩 합니다.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the WebView's history; only when none remains does
        // the default handling run.
        if (webview != null && (keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the three toolbar buttons registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Same rule as back.php: step back in web history if possible, otherwise close.
        if (id == R.id.back) {
            if (webview != null && webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
        } else if (id == R.id.menu) {
            Intent intent = new Intent(this, SideMenuActivity.class);
            // CLEAR_TOP brings back an existing side menu in the task instead of stacking another;
            // this screen stays open underneath.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
        } else if (id == R.id.home) {
            // Going home clears everything above MainActivity and also finishes this screen.
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
