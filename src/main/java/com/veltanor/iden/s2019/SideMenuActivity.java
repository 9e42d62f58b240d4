/*
 * Shows the conference side menu and sends the user to the screen for the chosen entry. onCreate
 * fills SideMenuAdapter with a fixed list of groups. A group either holds sub-entries that expand
 * in place, or opens an activity directly with its URL in the "page" extra. Every navigation path
 * starts the target with FLAG_ACTIVITY_CLEAR_TOP and then calls finish, so the menu closes with
 * its slide-out animation. The push setting is read from the server on create and flipped on tap.
 * Both replies go through handle, which stores the value in pushYN and redraws the icon.
 */
package com.veltanor.iden.s2019;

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

public class SideMenuActivity extends Activity implements View.OnClickListener{

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    AnimatedExpandableListView menu_list;

    SideMenuAdapter sidemenuadapter;

    /**
     * Starts at 0. The group click listener collapses this group before acting on a new click, so
     * only one group with sub-entries stays open.
     */
    int lastClickedPosition;

    /**
     * True between onResume and onPause, and false once the activity is paused.
     */
    boolean isFinish = true;

    LinearLayout close, home, push, app_home, login;
    TextView push_icon;

    /**
     * Last push value taken from a server reply. It is "Y" until the get_push reply arrives, and a
     * push tap sends the opposite of it.
     */
    String pushYN = "Y";
    boolean aniYN = true;

    Display display;
    boolean check = false;

    // Receives the push setting ("Y"/other) from the server and updates the bell icon
    public final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both server callbacks in this class post with what set to 1, so any other message is
            // ignored.
            if(msg.what == 1){
                pushYN = (String) msg.obj;
                // Only the exact string "Y" counts as on; any other reply text shows the off icon.
                if(pushYN.equals("Y")) {
                    push_icon.setText("\uf0f3");
                }else {
                    push_icon.setText("\uf1f6");
                }
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_side_menu);
        getWindow().setWindowAnimations(0);

        // An empty s2019_sid value is treated as logged out. The login row is then shown, and the
        // Abstract entry redirects to LoginActivity.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        menu_list = (AnimatedExpandableListView)findViewById(R.id.menu_list);
        sidemenuadapter = new SideMenuAdapter(this, R.layout.s2019_side_menu_item);
        menu_list.setAdapter(sidemenuadapter);

        close = (LinearLayout)findViewById(R.id.close);
        close.setOnClickListener(this);

        home = (LinearLayout)findViewById(R.id.home);
        home.setOnClickListener(this);

        push = (LinearLayout)findViewById(R.id.push);
        push.setOnClickListener(this);

        push_icon = (TextView) findViewById(R.id.push_icon);

        app_home = (LinearLayout)findViewById(R.id.app_home);
        app_home.setOnClickListener(this);

        login = (LinearLayout) findViewById(R.id.login);
        login.setOnClickListener(this);

        android.view.WindowManager wm =(android.view.WindowManager) getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        if("".equals(prefs.getString("s2019_sid", ""))){
            login.setVisibility(View.VISIBLE);
        }else{
            login.setVisibility(View.GONE);
        }

        // The order of the add calls sets the group positions used by the click listeners: About
        // 0, Program 1, Invited Faculties 2, AYEA 3, Abstract 4, Venue 5, Photo Gallery 6, Notice
        // 7, Sponsors 8. Expanding groups pass null for the activity and URL plus a sub list;
        // direct entries pass an activity and URL with a null list.
        ArrayList<SubSideMenuClass> aboutItems = new ArrayList<>();
        String invitation = Global.URL + "html/contents/invitation.html";
        aboutItems.add(new SubSideMenuClass("Invitation", invitation, WebActivity.class));
        String board = Global.URL + "html/contents/board.html";
        aboutItems.add(new SubSideMenuClass("IDEN Board Member", board, WebActivity.class));
        String conferinfo = Global.URL + "html/contents/conferInfo.html";
        aboutItems.add(new SubSideMenuClass("Conference Info.", conferinfo, WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("About Conference", R.drawable.s2019_side_ico1, null, null, aboutItems));

        ArrayList<SubSideMenuClass> programItems = new ArrayList<>();
        String glance = Global.EZVURL + "php/session/glance.php";
        programItems.add(new SubSideMenuClass("Program at a glance", glance, WebActivity.class));
        String list1 = Global.EZVURL + "php/session/list.php?tab=68";
        programItems.add(new SubSideMenuClass("June 14 (Fri.)", list1, WebActivity.class));
        String list2 = Global.EZVURL + "php/session/list.php?tab=69";
        programItems.add(new SubSideMenuClass("June 15 (Sat.)", list2, WebActivity.class));
        String list3 = Global.EZVURL + "php/session/list.php?tab=70";
        programItems.add(new SubSideMenuClass("June 16 (Sun.)", list3, WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Program", R.drawable.s2019_side_ico2, null, null, programItems));
        String faculty = Global.EZVURL + "php/faculty/list.php";
        sidemenuadapter.add(new SideMenuClass("Invited Faculties", R.drawable.s2019_side_ico3,  WebActivity.class, faculty, null));

        ArrayList<SubSideMenuClass> ayeaItems = new ArrayList<>();
        String overview = Global.URL + "html/contents/overview.html";
        ayeaItems.add(new SubSideMenuClass("Overview", overview, WebActivity.class));
        String forum = Global.EZVURL + "php/session/list.php?code=IDEN2019_2";
        ayeaItems.add(new SubSideMenuClass("Young Endoscopist Forum", forum, WebActivity.class));
        String ayea = Global.URL + "html/contents/ayea.html";
        ayeaItems.add(new SubSideMenuClass("Memory of AYEA", ayea, WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("AYEA Program", R.drawable.s2019_side_ico4, null, null, ayeaItems));

        String abstracts = Global.EZVURL + "php/abstract/category.php";
        sidemenuadapter.add(new SideMenuClass("Abstract", R.drawable.s2019_side_ico5, WebActivity.class, abstracts, null));

        ArrayList<SubSideMenuClass> venueItems = new ArrayList<>();
        String venue = Global.URL + "html/contents/venue.html";
        venueItems.add(new SubSideMenuClass("Venue", venue, WebActivity.class));
        String trans = Global.URL + "html/contents/trans01.html";
        venueItems.add(new SubSideMenuClass("Transportation", trans, WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Venue", R.drawable.s2019_side_ico6, null, null, venueItems));

        String gallery = Global.EZVURL + "php/bbs/list.php";
        sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.s2019_side_ico7,  PhotoActivity.class, gallery, null));

        String notice = Global.EZVURL + "php/bbs/list.php";
        sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.s2019_side_ico8,  WebActivity.class, notice, null));
        String booth = Global.EZVURL + "php/booth/list.php";
        sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.s2019_side_ico9,  WebActivity.class, booth, null));

        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long ids) {
                // This is read before any collapse, so clicking the open group closes it. Example:
                // Program (1) is open and lastClickedPosition is 1. Clicking 1 gives shouldExpand
                // false, collapses 1 and expands nothing. Clicking Venue (5) instead gives
                // shouldExpand true, collapses 1, expands 5 and stores 5.
                Boolean shouldExpand = !menu_list.isGroupExpanded(groupPosition);
                if (menu_list.isGroupExpanded(lastClickedPosition)) {
                    menu_list.collapseGroupWithAnimation(lastClickedPosition);
                }
                menu_list.setSelection(groupPosition);

                new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String content) {

                    }
                });
                // A group with no sub list is a direct entry. It navigates and returns true so the
                // list never tries to expand a group with no children. If its activity is also
                // null, the click does nothing.
                if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null){
                    if(sidemenuadapter.SideMenuList.get(groupPosition).activity != null){
                        aniYN = false;
                        // The login gate matches the entry's title text, so renaming the
                        // "Abstract" entry removes the redirect.
                        if("".equals(prefs.getString("s2019_sid", "")) && sidemenuadapter.SideMenuList.get(groupPosition).info.equals("Abstract")){
                            Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else {
                            Class newClass = sidemenuadapter.SideMenuList.get(groupPosition).activity;
                            Intent intent = new Intent(SideMenuActivity.this, newClass);
                            // The target reads its URL from the "page" extra. Direct entries send
                            // no "title" extra, unlike child entries.
                            intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();
                    }
                    return true;
                }
                if (shouldExpand) {
                    menu_list.expandGroupWithAnimation(groupPosition);
                }

                // Stored so the next group click can collapse this group first.
                lastClickedPosition = groupPosition;
                menu_list.setSelection(groupPosition);
                return true;
            }
        });

        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long ids) {
                aniYN = false;
                new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String content) {

                    }
                });
                // Child entries always come from a group with a non-null sub list, since only
                // those groups expand.
                Class newClass = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;
                Intent intent = new Intent(SideMenuActivity.this, newClass);
                intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                // The sub-entry's text is passed as the "title" extra along with its URL.
                intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return false;
            }
        });

        // The HTTP reply is handed to handle so the icon change runs through the handler and not
        // inside the task callback.
        HttpInterface resultHandler = new HttpInterface() {
            @Override
            public void onResult(String content) {
                Message msg = Message.obtain();
                msg.obj = content;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        };

        HttpAsyncTask task = new HttpAsyncTask(this, resultHandler);
        // The query is keyed by the event code and the device's ANDROID_ID. Concatenating with ""
        // turns a null ID into the text "null".
        task.execute(
                new HttpParam("url", Global.EZVURL + "php/bbs/get_push.php")
                ,new HttpParam("code", Global.CODE)
                ,new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFinish = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFinish = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_home:
                // This MainActivity is the one in com.veltanor.iden. The home case below opens the
                // MainActivity in this package.
                Intent intent2 = new Intent(this, com.veltanor.iden.MainActivity.class);
                intent2.addFlags(intent2.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                finish();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.push:
                Log.d("hgkim", "push : " + ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                    @Override
                    public void onResult(String content) {
                        Message msg = Message.obtain();
                        msg.obj = content;
                        msg.what = 1;
                        handle.sendMessage(msg);
                    }
                });
                // Sends the opposite of pushYN. pushYN and the icon change only when the reply
                // reaches handle, so two taps before a reply both send the same value.
                if(pushYN.equals("Y")) {
                    task.execute(
                            new HttpParam("url", Global.EZVURL + "php/bbs/set_push.php")
                            , new HttpParam("code", Global.CODE)
                            , new HttpParam("val", "N")
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                }else{
                    task.execute(
                            new HttpParam("url", Global.EZVURL + "php/bbs/set_push.php")
                            , new HttpParam("code", Global.CODE)
                            , new HttpParam("val", "Y")
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                }
                break;
            case R.id.home:
                // Unlike app_home above, this opens the MainActivity in this package.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.login:
                Intent intent1 = new Intent(this, LoginActivity.class);
                intent1.addFlags(intent1.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
                break;
        }
    }
}
