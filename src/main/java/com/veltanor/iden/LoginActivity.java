/*
 * Lets a member sign in with an ID and password and stores the returned profile in the shared
 * "m2comm" preferences, where MainActivity checks member_id to decide whether the education page
 * needs a login first. The close button just finishes the screen, the privacy link opens
 * PrivacyActivity on top of it, and the login button validates input before posting both fields to
 * the login script. A reply that parses as JSON with all fields is saved and closes the screen;
 * any reply that does not parse, or lacks a field, is shown to the user as a toast instead.
 */
package com.veltanor.iden;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    EditText idea, password;
    ImageView close;
    TextView privacy, login;
    SharedPreferences prefs;
    /**
     * Both the close button and a successful login exit through here, so neither plays a closing
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        idea = findViewById(R.id.idea);
        password = findViewById(R.id.password);

        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ID is checked before the password, so at most one toast shows per tap and
                // nothing is sent while either field is empty.
                if (idea.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please Enter Your ID", Toast.LENGTH_SHORT).show();
                } else if (password.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please Enter Your Password", Toast.LENGTH_SHORT).show();
                } else {
                    new HttpAsyncTask(LoginActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            try {
                                // getString throws JSONException for a missing key, so a reply
                                // lacking any of the seven fields skips commit and none of them
                                // are written.
                                JSONObject jsonObject = new JSONObject(result);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_sid", jsonObject.getString("member_sid"));
                                editor.putString("member_id", jsonObject.getString("member_id"));
                                editor.putString("member_email", jsonObject.getString("member_email"));
                                editor.putString("member_name", jsonObject.getString("member_name"));
                                editor.putString("member_level", jsonObject.getString("member_level"));
                                editor.putString("member_regnum", jsonObject.getString("member_regnum"));
                                editor.putString("member_ccode", jsonObject.getString("member_ccode"));
                                editor.commit();
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The raw reply, not the exception, is what the user sees.
                                Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).execute(new HttpParam("url", Global.URL+"app/php/login.php"), new HttpParam("userid", idea.getText().toString()), new HttpParam("passwd", password.getText().toString()));
                }
            }
        });
    }
}
