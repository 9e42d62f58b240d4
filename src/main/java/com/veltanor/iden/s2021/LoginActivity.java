/*
 * Login screen that takes a single number typed into the email field. Tapping login posts it with
 * the event code and Android ID through HttpAsyncTask. The JSON reply's member_sid and member_id
 * are saved to the "m2comm" preferences, and MainActivity checks "s2021_sid" there to decide
 * whether to send the user to this screen. Close simply finishes, and tapping the background hides
 * the keyboard.
 */
package com.veltanor.iden.s2021;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.iden.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    SharedPreferences prefs;
    TextView login;
    EditText email;
    ImageView closeBt;
    LinearLayout bg;
    InputMethodManager imm;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_login);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        this.getWindow().setWindowAnimations(0);


        email = (EditText) findViewById(R.id.email);

        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);

        closeBt = (ImageView) findViewById(R.id.close);
        closeBt.setOnClickListener(this);

        bg = (LinearLayout) findViewById(R.id.bg);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Taps on the background layout dismiss the soft keyboard tied to the email field's
        // window.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.login:
                // Only empty input is rejected here; any non-empty text, including spaces alone,
                // is sent to the server.
                if (email.getText().toString().length() > 0) {
                    final String number = email.getText().toString();
                    new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String resutStr) {
                            Log.d("resutStr=", resutStr.toString());
                            try {
                                // getString throws JSONException when either member key is absent,
                                // so such a reply lands in the catch, stores nothing and leaves
                                // the screen open.
                                final JSONObject data = new JSONObject(resutStr);
                                SharedPreferences.Editor e = prefs.edit();
                                e.putString("s2021_sid", data.getString("member_sid"));
                                e.putString("s2021_id", data.getString("member_id"));
                                // The number sent is what gets stored, whatever the field holds now.
                                e.putString("s2021_email", number);
                                e.commit();
                                // Finishing returns to the screen that opened the login; it does
                                // not open the page the user originally tapped.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Shows the raw server reply, so a plain-text message from the
                                // server reaches the user unchanged.
                                Toast.makeText(LoginActivity.this, resutStr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).execute(new HttpParam("url", "https://www.conference.example/app/login.php"), new HttpParam("number", email.getText().toString()), new HttpParam("code", Global.CODE), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                } else {
                    Toast.makeText(LoginActivity.this, "Please, Check your email again.", Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }
}
