/*
 * Builds the conference side menu as an animated expandable list and routes each tap to another
 * screen or to a push-notification toggle. onCreate fills a SideMenuAdapter with group entries,
 * each holding either a list of sub-entries or a target activity and URL. The group and child
 * click listeners turn those entries into Intents that carry the URL in the "page" extra. The same
 * onCreate asks the server for this device's push setting, and handle applies the answer to pushYN
 * and the bell icon. A tap on the push row sends the opposite value, and the server's reply passes
 * through handle in the same way.
 */
package com.veltanor.iden.s2021;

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

    AnimatedExpandableListView menu_list;
    SideMenuAdapter sidemenuadapter;
    /**
     * Group most recently expanded through onGroupClick, starting at 0; clicks on groups that
     * navigate directly leave it unchanged.
     */
    int lastClickedPosition;
    LinearLayout close;
    LinearLayout home;
    LinearLayout push;
    LinearLayout app_home;
    LinearLayout login;
    TextView push_icon;
    boolean isFinish = true;
    /**
     * Push setting last reported by the server. It stays "Y" until get_push.php answers, and
     * onClick always sends the opposite of this value.
     */
    String pushYN = "Y";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Display display;

    boolean aniYN = true;
    boolean check = false;

    /**
     * Every close path goes through here, including navigation, the close button and back, so each
     * one gets the same slide-out-left animation.
     */
    @Override
    public void finish() {
        super.finish();

        // overridePendingTransition must follow super.finish() to replace the default exit
        // transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_side_menu);

        // Turns off window animations for this window, so the transition passed in finish()
        // decides how the menu animates.
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
        sidemenuadapter = new SideMenuAdapter(SideMenuActivity.this, R.layout.s2019_side_menu_item);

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

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        // A missing "s2021_sid" reads as "", so the login row is shown only when no session id is
        // stored.
        if (prefs.getString("s2021_sid", "").equals(""))
            login.setVisibility(View.VISIBLE);
        else
            login.setVisibility(View.GONE);

        // 메뉴 데이터 세팅
        ArrayList<SubSideMenuClass> depsub = new ArrayList<>();

        depsub.add(new SubSideMenuClass("Welcome Message", Global.URL + "html/contents/invitation.html", WebActivity.class));
        depsub.add(new SubSideMenuClass("Committee", Global.URL + "html/contents/board.html", WebActivity.class));
        depsub.add(new SubSideMenuClass("Conference Overview", Global.URL + "html/contents/conferInfo.html", WebActivity.class));

        // Groups built with a sub-list and no activity only expand. Groups built with an activity
        // and URL but no sub-list open that screen directly when tapped.
        sidemenuadapter.add(new SideMenuClass("About Conference", R.drawable.s2019_side_ico1, null, null, depsub));

        depsub = new ArrayList<>();

        depsub.add(new SubSideMenuClass("Program at a glance", Global.EZVURL+ "php/session/glance.php", WebActivity.class));
        depsub.add(new SubSideMenuClass("June. 25 (Fri.)", Global.EZVURL + "php/session/list.php?tab=281", WebActivity.class));
        depsub.add(new SubSideMenuClass("June. 26 (Sat.)", Global.EZVURL + "php/session/list.php?tab=282", WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("Program", R.drawable.s2019_side_ico2, null, null, depsub));

        sidemenuadapter.add(new SideMenuClass("Invited Faculties", R.drawable.s2019_side_ico3, WebActivity.class, Global.EZVURL + "php/faculty/list.php", null));

        depsub = new ArrayList<>();

        depsub.add(new SubSideMenuClass("Overview", Global.URL + "html/contents/overview.html", WebActivity.class));
        depsub.add(new SubSideMenuClass("Young Endoscopist Forum", Global.EZVURL + "php/session/list.php?code=IDEN2019_2", WebActivity.class));
        depsub.add(new SubSideMenuClass("Memory of IYEA", Global.URL + "html/contents/ayea.html", WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("Abstract", R.drawable.s2019_side_ico5, WebActivity.class, Global.EZVURL + "php/abstract/category.php", null));

        sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.s2019_side_ico7, PhotoActivity.class, Global.EZVURL + "php/bbs/list.php", null));
        sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.s2019_side_ico8, WebActivity.class, Global.EZVURL + "php/bbs/list.php", null));
        sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.s2019_side_ico9, WebActivity.class, Global.URL + "html/contents/spon.html", null));

        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {


            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Read before any collapse happens. This is what makes a second tap on an open
                // group close it: lastClickedPosition equals groupPosition, that group is
                // collapsed, and isExpand is false, so it is not reopened.
                Boolean isExpand = (!menu_list.isGroupExpanded(groupPosition));

                // Only one group stays open. For example, with group 0 open, tapping group 1
                // collapses 0, expands 1 and sets lastClickedPosition to 1.
                if (menu_list.isGroupExpanded(lastClickedPosition)) {
                    // 다른 그룸 접기
                    menu_list.collapseGroupWithAnimation(lastClickedPosition);

                }
                menu_list.setSelection(groupPosition);


                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String s) {

                    }
                });


                // Groups without a sub-list navigate instead of expanding. One with a null
                // activity does nothing.
                if (sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null) {
                    if (sidemenuadapter.SideMenuList.get(groupPosition).activity != null) {
                        // 네비게이션 클릭
                        aniYN = false;

                        boolean sort = true;

                        // Without a stored session, the "Abstract" and "Photo Gallery" entries
                        // (matched by their title text) open LoginActivity instead. The menu stays
                        // open in that case because finish() is not reached.
                        if (prefs.getString("s2021_sid", "").equals("")) {

                            // 로그인이 필요한 메뉴
                            if (sidemenuadapter.SideMenuList.get(groupPosition).info.equals("Abstract")
                                    || sidemenuadapter.SideMenuList.get(groupPosition).info.equals("Photo Gallery")
                            ) {
                                sort = Boolean.FALSE;

                                Intent w = new Intent(SideMenuActivity.this, LoginActivity.class);
                                w.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(w);
                            }
                        }

                        // Opens the group's target screen with its URL in "page", then closes the
                        // menu.
                        if(sort) {
                            Class go = (Class) sidemenuadapter.SideMenuList.get(groupPosition).activity;
                            Intent w = new Intent(SideMenuActivity.this, go);
                            w.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
                            w.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(w);
                            finish();
                        }

                    }
                    // Returning true consumes the click, so the list never runs its own
                    // non-animated expand. Expansion happens only through
                    // expandGroupWithAnimation.
                    return true;
                } else {
                    if (isExpand) {
                        // 그룹 펼치기
                        menu_list.expandGroupWithAnimation(groupPosition);
                    }

                    lastClickedPosition = groupPosition;
                    menu_list.setSelection(groupPosition);
                    // 셀렉션
                    return true;
                }
            }
        });

        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // 서브 네비게이션 클릭
                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String s) {

                    }
                });
                aniYN = false;

                // Child entries carry their own target class, URL and title. The title is passed
                // as the "title" extra, which group navigation does not send.
                Class go = (Class) sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;

                Intent w = new Intent(SideMenuActivity.this, go);
                w.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                w.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
                w.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(w);

                finish();
                return false;
            }


        });

        // Server answers go through handle as message what=1, so pushYN and push_icon change only
        // inside handleMessage.
        HttpInterface OnResult = new HttpInterface() {
            @Override
            public void onResult(String s) {

                Message m = Message.obtain();
                m.obj = s;
                m.what = 1;

                handle.sendMessage(m);
            }
        };

        // Sends the conference code and the device's ANDROID_ID. Because of the "" + prefix, a
        // null id is sent as the text "null".
        new HttpAsyncTask(SideMenuActivity.this, OnResult).execute(
                new HttpParam("url", Global.EZVURL + "php/bbs/get_push.php")
                , new HttpParam("code", Global.CODE)
                , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
        );

    }

    /**
     * The stored value is whatever the server returns, not the value that was requested. Any reply
     * other than "Y" shows the second glyph.
     */
    public final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                pushYN = (String) msg.obj;

                if (pushYN.equals("Y")) {
                    push_icon.setText("\uf0f3");
                } else {
                    push_icon.setText("\uf1f6");
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // isFinish is true only between onResume and onPause, that is, while this menu is in the
        // foreground.
        isFinish = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFinish = true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push:
                Log.d("hgkim", "push : " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String s) {

                        Message m = Message.obtain();
                        m.obj = s;
                        m.what = 1;

                        handle.sendMessage(m);
                    }
                });
                // Requests the flip of the current setting: "Y" sends val=N, anything else sends
                // val=Y. The icon changes only after the reply arrives through handle.
                if (pushYN.equals("Y")) {
                    httpAsyncTask.execute(new HttpParam("url", Global.EZVURL + "php/bbs/set_push.php"), new HttpParam("code", Global.CODE), new HttpParam("val", "N")
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                } else {
                    httpAsyncTask.execute(new HttpParam("url", Global.EZVURL + "php/bbs/set_push.php"), new HttpParam("code", Global.CODE), new HttpParam("val", "Y")
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                }
                break;
            case R.id.app_home:
                // This is com.veltanor.iden.MainActivity, a different class from the s2021
                // MainActivity opened by the home button.
                Intent p = new Intent(SideMenuActivity.this, com.veltanor.iden.MainActivity.class);
                p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(p);

                finish();
                break;
            case R.id.home:
                Intent w = new Intent(SideMenuActivity.this, MainActivity.class);
                w.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(w);

                finish();
                break;
            case R.id.login:

                Intent login = new Intent(SideMenuActivity.this, LoginActivity.class);
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);

                finish();
                break;
            case R.id.close:
                finish();
                break;
            default:
                break;
        }
    }
}
