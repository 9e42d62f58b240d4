/*
 * Loads a server page in a web view and routes special links from it. onCreate builds the start
 * URL from the "page" extra plus the stored member id and the device's ANDROID_ID, and keeps it in
 * def_url for later searches. It fills a drop-down category menu according to the "category" extra
 * and installs a WebViewClient that intercepts back, close, mail, event-intro, PDF and Word links.
 * The hardware back key, the on-screen back view and a back.php link share one rule: step back in
 * the web history if possible, else finish. Most menu rows open a fresh WebActivity with the same
 * category, so the menu reappears on the next screen.
 */
package com.veltanor.iden;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance shows one page tree; opening a menu row stacks a new instance rather than
 * reloading this one.
 */
public class WebActivity extends Activity implements View.OnClickListener {
    M2WebView webview;
    TopMenu topmenu;
    LinearLayout bg2;
    ListView categorylist;
    CategoryAdapter mAdapter;
    TextView back, submenu, title;
    /**
     * Holds the start URL with id and deviceid appended, so it always contains a '?' and a search
     * term can be added with '&'.
     */
    String stitle, def_url="";
    /**
     * Read from the "category" extra; it selects the menu entries and is passed on unchanged when
     * a menu row opens the next screen.
     */
    String category;
    LinearLayout search_layout;
    TextView search_btn;
    EditText search_txt;
    SharedPreferences prefs;

    /**
     * Passing 0, 0 drops the closing transition, so this screen disappears as instantly as it
     * appeared with window animations turned off.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        topmenu = (TopMenu) findViewById(R.id.top);
        topmenu.setting(this);
        getWindow().setWindowAnimations(0); // disable window animations
        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);
        Intent intent = getIntent();
        // Same "m2comm" store the other screens use; member_id reads as an empty string when
        // nothing has been saved, so the URL then carries "id=" with no value.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        String tmp;
        // Chooses the separator so the query string stays valid: a page that already has one gets
        // '&', otherwise '?'. For "list.php?code=news" the result is
        // "list.php?code=news&id=…&deviceid=…", for "overview.php" it is
        // "overview.php?id=…&deviceid=…". The "page" extra must be present, since getStringExtra
        // returns null for a missing key and contains would then throw.
        if ( intent.getStringExtra("page").contains("?") ) {
            tmp = "&id="+prefs.getString("member_id", "")+"&deviceid="+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            tmp = "?id="+prefs.getString("member_id", "")+"&deviceid="+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        def_url = intent.getStringExtra("page")+tmp;
        webview.loadUrl(intent.getStringExtra("page")+tmp);
        webview.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webview.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        stitle = intent.getStringExtra("title");
        getWindow().setWindowAnimations(0); // disable window animations

        bg2 = (LinearLayout) findViewById(R.id.bg2);
        bg2.setOnClickListener(this);

        mAdapter = new CategoryAdapter(this, R.layout.category_item);
        categorylist = (ListView) findViewById(R.id.category);
        categorylist.setAdapter(mAdapter);

        search_txt = (EditText) findViewById(R.id.search_txt);
        search_btn = (TextView) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);

        search_layout = (LinearLayout) findViewById(R.id.search_layout);

        topmenu = (TopMenu) findViewById(R.id.top);
        topmenu.setting(this);
        // Only board pages, those with "/bbs/" in their path, get the search control in the top
        // menu.
        if ( intent.getStringExtra("page").contains("/bbs/") ) {
            topmenu.setsearch(this);
        }
        category = intent.getStringExtra("category");

        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);

        submenu = (TextView) findViewById(R.id.submenu);
        submenu.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(stitle);

        // A missing category and any value other than "1", "3", "4" or "5" both leave the adapter
        // empty and hide the submenu button. INVISIBLE rather than GONE keeps the button's space,
        // so the title does not shift between screens.
        if ( category != null ) {
            if ( category.equals("1") ) {
                mAdapter.add(new CategoryItem(Global.URL + "app/php/contents/objectives.php", "Objectives"));
                mAdapter.add(new CategoryItem(Global.URL + "app/php/contents/board.php", "Board Member"));
                mAdapter.add(new CategoryItem(Global.URL + "app/php/contents/society.php", "Members of Society"));
                mAdapter.add(new CategoryItem(Global.URL + "app/php/contents/contactUs.php", "Contact us"));
                mAdapter.notifyDataSetChanged();
                submenu.setVisibility(View.VISIBLE);
            } else if ( category.equals("3") ) {
                mAdapter.add(new CategoryItem(Global.URL + "app/php/bbs/meeting.php?code=meeting", "Meeting"));
                mAdapter.add(new CategoryItem(Global.URL + "app/php/bbs/education.php?code=learning", "Education"));
                mAdapter.notifyDataSetChanged();
                submenu.setVisibility(View.VISIBLE);
            } else if ( category.equals("4") ) {
                mAdapter.add(new CategoryItem(Global.URL + "app/php/bbs/list.php?code=news", "News"));
                mAdapter.add(new CategoryItem(Global.URL + "app/php/bbs/media.php?code=gallery", "Media & Press"));
                mAdapter.notifyDataSetChanged();
                submenu.setVisibility(View.VISIBLE);
            } else if ( category.equals("5") ) {
                mAdapter.add(new CategoryItem(Global.URL + "app/php/contents/overview.php", "Overview"));
                mAdapter.add(new CategoryItem(Global.URL + "app/php/bbs/list.php?code=AYEAnews", "IYEA News"));
                mAdapter.add(new CategoryItem(Global.URL + "app/php/bbs/education.php?code=memoryAYEA", "Memory of IYEA"));
                mAdapter.add(new CategoryItem(Global.URL + "app/php/bbs/list.php?code=newsLetter", "News Letter"));
                mAdapter.notifyDataSetChanged();
                submenu.setVisibility(View.VISIBLE);
            } else {
                submenu.setVisibility(View.INVISIBLE);
            }
        } else {
            submenu.setVisibility(View.INVISIBLE);
        }

        // The name "Android" must match the window.Android object that onPageFinished calls into.
        webview.addJavascriptInterface(new MyJavascriptInterface(), "Android");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("devuser", "url : " + url);
                if(url.contains("back.php")) {
                    if(webview != null && webview.canGoBack())
                        webview.goBack();
                    else
                        finish();
                    return true;
                } else if(url.contains("close.php")){
                    finish();
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if( url.endsWith("2019s") ) {
                    Intent intent = new Intent(WebActivity.this, com.veltanor.iden.s2019.IntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                } else if( url.endsWith("2020s") ) {
                    Intent intent = new Intent(WebActivity.this, com.veltanor.iden.s2020.IntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                } else if( url.endsWith("2021s") ) {
                    Intent intent = new Intent(WebActivity.this, com.veltanor.iden.s2021.IntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                } else if( url.endsWith(".pdf") ) {
                    // The link is handed to the PDF helper constructed with this activity; the web
                    // view itself does not load it.
                    PDF pdf = new PDF(WebActivity.this, url);
                    return true;
                } else if( url.endsWith(".doc") || url.endsWith(".docx") ) {
                    // Word files are opened by loading an online document viewer with the original
                    // link as its url parameter, inside this same web view.
                    webview.loadUrl("https://docs.google.com/gview?embedded=true&url="+url);
                    return true;
                } else
                    return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Call the JS method.
                Log.d("devuser", url);
                view.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web view is resumed and paused together with the activity so its media and timers
        // follow the screen's lifecycle.
        webview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webview.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does the default
        // handling close the activity.
        if (webview != null && keyCode == KeyEvent.KEYCODE_BACK
                && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // Toggles the search bar; any state other than GONE, including INVISIBLE, is
                // treated as shown and becomes GONE.
                if ( search_layout.getVisibility() == View.GONE )
                    search_layout.setVisibility(View.VISIBLE);
                else
                    search_layout.setVisibility(View.GONE);
                break;
            case R.id.search_btn:
                // Empty text is ignored. The query always goes onto def_url, not the current page,
                // so searching "meeting" on a board started at "list.php?code=news" loads
                // "list.php?code=news&id=…&deviceid=…&search=meeting". Uri.encode keeps spaces and
                // '&' in the term from breaking the query string.
                if ( search_txt.getText().toString().length() > 0 ) {
                    webview.loadUrl(def_url + "&search=" + Uri.encode(search_txt.getText().toString()));
                }
                break;
            case R.id.back:
                if ( webview != null && webview.canGoBack() ){
                    webview.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.submenu:
                // bg2 is the overlay holding the category list; the submenu button shows or hides
                // it, and tapping the overlay itself only hides it.
                if ( bg2.getVisibility() == View.GONE )
                    bg2.setVisibility(View.VISIBLE);
                else
                    bg2.setVisibility(View.GONE);
                break;
            case R.id.bg2:
                bg2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The constructor takes the url first and the title second, the reverse of the field order.
     */
    class CategoryItem {
        public String title;
        public String url;
        CategoryItem(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    /**
     * Keeps its own list beside ArrayAdapter's storage; getCount, getItem and getView all read
     * CategoryList, so items appear only when added through add(CategoryItem).
     */
    public class CategoryAdapter extends ArrayAdapter {
        Context context;
        List CategoryList = new ArrayList();

        public CategoryAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
        }

        public void add(CategoryItem object) {
            CategoryList.add(object);
            super.add(object);
        }

        @Override
        public int getCount() {
            return this.CategoryList.size();
        }

        @Override
        public CategoryItem getItem(int index) {
            return (CategoryItem) this.CategoryList.get(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CategoryItem item = (CategoryItem) this.CategoryList.get(position);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.category_item, parent, false);
            TextView title = (TextView) row.findViewById(R.id.title);
            title.setText(item.title);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay is closed first so it is not left open when the user returns to
                    // this screen.
                    bg2.setVisibility(View.GONE);

                    // A visitor with no stored member_id who picks Education is sent to the login
                    // screen. The extras describe the Education page in category "3", so that
                    // screen has what it needs to continue there.
                    if ( prefs.getString("member_id", "").equals("") && item.title.equals("Education") ) {
                        Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                        intent.putExtra("page", Global.URL+"app/php/bbs/education.php?code=learning");
                        intent.putExtra("title","Education");
                        intent.putExtra("category","3");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // Any other row, or Education once logged in, opens a new web screen;
                        // passing the current category on keeps the same submenu on the next page.
                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                        intent.putExtra("page", item.url);
                        intent.putExtra("title", item.title);
                        intent.putExtra("category", category);
                        startActivity(intent);
                    }
                    // Applied after startActivity so the switch to the next screen happens without
                    // an animation.
                    overridePendingTransition(0, 0);
                }
            });
            return row;
        }
    }

    public class MyJavascriptInterface {

        @JavascriptInterface
        public void getHtml(String html) {
        }

    }
}
