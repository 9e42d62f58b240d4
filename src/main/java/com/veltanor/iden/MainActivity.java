/*
 * Builds the home screen: a top menu, six menu tiles, a news header and two news rows. On creation
 * it requests the notice list from the server; the callback hands the raw reply to the handler,
 * which fills the two rows and points their taps at the matching article. Tile and header taps go
 * to onClick, which opens most pages in WebActivity with a page URL, a title and a category
 * number, opens the s2023 package's IntroActivity for the second tile, and hands the sixth tile's
 * address to another app. The education tile first checks the stored member_id and routes to
 * LoginActivity when nobody is signed in.
 */
package com.veltanor.iden;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity implements View.OnClickListener {
    TopMenu topmenu;
    ImageView menu1, menu2, menu3, menu4, menu5, menu6;
    TextView noti;
    TextView noti1_txt, noti2_txt;
    LinearLayout noti1, noti2;
    SharedPreferences prefs;
    // Fills the first two notice rows from the fetched news list
    public final Handler handle = new Handler() {
        // Running here rather than in onResult puts the view updates on the thread that created
        // the handler, the main thread that constructs the activity. Only indexes 0 and 1 are
        // used; later entries are ignored, and a list shorter than two leaves the remaining rows
        // with their layout text.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // A reply that is not a JSON array throws here and leaves both rows untouched;
                    // a bad entry later stops the loop after any rows already filled.
                    JSONArray jsonArray = new JSONArray((String) msg.obj);
                    for(int j=0; j<jsonArray.length(); j++) {
                        if(j==0) {
                            noti1_txt.setText(jsonArray.getJSONObject(j).getString("subject"));

                            // Held in an effectively final local so the anonymous listener can
                            // capture it; this listener replaces the one set in onCreate.
                            String sid1 = jsonArray.getJSONObject(j).getString("sid");
                            noti1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                                    intent.putExtra("page", Global.URL+"app/php/bbs/view.php?code=news&sid="+sid1);
                                    intent.putExtra("title", "News");
                                    intent.putExtra("category", "4");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                        }
                        if(j==1) {
                            noti2_txt.setText(jsonArray.getJSONObject(j).getString("subject"));

                            String sid2 = jsonArray.getJSONObject(j).getString("sid");
                            noti2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                                    intent.putExtra("page", Global.URL+"app/php/bbs/view.php?code=news&sid="+sid2);
                                    intent.putExtra("title", "News");
                                    intent.putExtra("category", "4");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        topmenu = findViewById(R.id.top);
        topmenu.setting(this);

        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = findViewById(R.id.menu4);
        menu4.setOnClickListener(this);
        menu5 = findViewById(R.id.menu5);
        menu5.setOnClickListener(this);
        menu6 = findViewById(R.id.menu6);
        menu6.setOnClickListener(this);

        noti = findViewById(R.id.noti);
        noti.setOnClickListener(this);

        noti1_txt = findViewById(R.id.noti1_txt);
        noti2_txt = findViewById(R.id.noti2_txt);

        // Until the news reply arrives these rows use onClick, whose switch has no case for them,
        // so early taps do nothing.
        noti1 = findViewById(R.id.noti1);
        noti1.setOnClickListener(this);
        noti2 = findViewById(R.id.noti2);
        noti2.setOnClickListener(this);

        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                // Message.obtain reuses a pooled message; what 1 is the only code the handler acts
                // on.
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", Global.URL+"app/php/get_noti.php"));

        // Logs only whether the token saved by IntroActivity exists, never the token itself.
        Log.d("yoon", "registration_id stored: " + !prefs.getString("registration_id", "").isEmpty());
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Views without a case fall through with no action; each WebActivity launch uses
        // CLEAR_TOP, so a WebActivity already in the task, and any screen above it, is cleared
        // before the new page opens.
        switch (view.getId()) {
            case R.id.menu1:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("page", Global.URL+"app/php/contents/objectives.php");
                intent.putExtra("title", "Objectives");
                intent.putExtra("category", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu2:
                // Opens the IntroActivity from the s2023 package, not this package's splash
                // screen, with no extras.
                intent = new Intent(MainActivity.this, com.veltanor.iden.s2023.IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu3:
                // member_id is written by LoginActivity on a successful login; while it is empty
                // the user is sent to log in and must tap the tile again afterwards, since
                // LoginActivity just finishes back here.
                if(prefs.getString("member_id", "").equals("")) {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("page", Global.URL+"app/php/bbs/education.php?code=learning");
                    intent.putExtra("title", "Education");
                    intent.putExtra("category", "3");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("page", Global.URL+"app/php/bbs/education.php?code=learning");
                    intent.putExtra("title", "Education");
                    intent.putExtra("category", "3");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.menu4:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("page", Global.URL+"app/php/bbs/meeting.php?code=meeting");
                intent.putExtra("title", "Meeting");
                intent.putExtra("category", "3");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu5:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("page", Global.URL+"app/php/contents/overview.php");
                intent.putExtra("title", "Overview");
                intent.putExtra("category", "5");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu6:
                // Leaves the app: the address is handed to whatever app handles ACTION_VIEW for
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://journal-site.example/")));
                break;
            case R.id.noti:
                intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("page", Global.URL+"app/php/bbs/list.php?code=news");
                intent.putExtra("title", "News");
                intent.putExtra("category", "4");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
