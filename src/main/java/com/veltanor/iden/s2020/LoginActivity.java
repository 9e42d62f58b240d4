/*
 * Login screen that takes one entry and posts it, with the event code and Android ID, to the login
 * endpoint. On a JSON reply it stores the member sid, the member id and the typed entry in the
 * shared "m2comm" preferences, then closes. MainActivity treats a non-empty "s2020_sid" there as
 * logged in, so a successful login unlocks its gated tiles. Tapping the background hides the
 * keyboard. The close button and a successful login both leave through finish, which plays no
 * animation.
 */
package com.veltanor.iden.s2020;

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

public class LoginActivity extends Activity  implements View.OnClickListener{
    LinearLayout bg;
    EditText email;
    SharedPreferences prefs;
    TextView login;
    ImageView    closeBt;
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_login);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        getWindow().setWindowAnimations(0);
        email = (EditText)findViewById(R.id.email);
        login = (TextView)findViewById(R.id.login);
        login.setOnClickListener(this);
        closeBt=(ImageView) findViewById(R.id.close);
        closeBt.setOnClickListener(this);
        bg=(LinearLayout)findViewById(R.id.bg);
        imm  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Tapping any empty area of the layout hides the soft keyboard that the email field
        // opened.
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
    public void onClick(View v){
        switch (v.getId()){
            case R.id.close:
                finish();
                break;

            case R.id.login:
                // Only emptiness is checked, so a field holding just spaces still passes and is
                // sent as typed.
                if(email.getText().toString().length()>0){
                    // The typed text goes out as the "number" parameter, and the same text is
                    // later saved as "s2020_email".
                    new HttpAsyncTask(LoginActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String resutStr) {

                            Log.d("resutStr=",""+resutStr.toString());
                            // 리턴받은값 처리
                            JSONObject jsonObject = null;
                            try {
                                // getString throws JSONException when a key is missing, so a reply
                                // without member_sid or member_id also falls into the catch block
                                // and nothing is saved.
                                jsonObject = new JSONObject(resutStr);
                                SharedPreferences.Editor editor = prefs.edit();



                                editor.putString("s2020_sid", jsonObject.getString("member_sid"));
                                editor.putString("s2020_id", jsonObject.getString("member_id"));
                                editor.putString("s2020_email", email.getText().toString());
                                // commit writes synchronously, so the sid is stored before finish
                                // returns to MainActivity, which checks it on the next tap.
                                editor.commit();
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Shows the raw server reply, so a plain-text message from the
                                // server reaches the user unchanged.
                                Toast.makeText(LoginActivity.this,resutStr,Toast.LENGTH_SHORT).show();

                            }

                        }

                    }).execute(new HttpParam("url", "https://www.society.example/app/login.php"),
                            new HttpParam("number",email.getText().toString()),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));




                }else{
                    Toast.makeText(this, "Please, Check your email again.", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
}
