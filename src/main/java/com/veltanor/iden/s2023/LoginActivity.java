/*
 * Login screen that sends the entered address, the event code and the device id to the conference
 * login script. On a JSON reply it stores the member sid and id, plus the entered address, in the
 * "m2comm" preferences and then closes. MainActivity reads "s2023_sid" from those preferences to
 * decide whether its gated menus open this screen or go straight to their content.
 */
package com.veltanor.iden.s2023;

import android.app.Activity;
import android.content.Context;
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

	EditText email;
	TextView login;
	ImageView closeBt;
	LinearLayout bg;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2023_login);

		prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
		getWindow().setWindowAnimations(0);

		email=(EditText)findViewById(R.id.email);
		login=(TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		closeBt=(ImageView)findViewById(R.id.close);
		closeBt.setOnClickListener(this);
		bg=(LinearLayout)findViewById(R.id.bg);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Tapping the background hides the soft keyboard opened for the email field.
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
		int id = v.getId();
		switch (id) {
			case R.id.close:
				finish();
				break;
			case R.id.login:
				// Only an empty field is rejected; any non-empty text is sent as is, under the
				// parameter name "number".
				if(email.getText().toString().length()>0){
					new HttpAsyncTask(this, new HttpInterface() {
						@Override
						public void onResult(String resultStr) {
							Log.d("resutStr=", resultStr.toString());
							try {
								// If the reply is not a JSON object or lacks member_sid or
								// member_id, a JSONException skips the commit, so nothing is
								// stored and the raw reply is shown as a toast.
								JSONObject json = new JSONObject(resultStr);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("s2023_sid", json.getString("member_sid"));
								editor.putString("s2023_id", json.getString("member_id"));
								editor.putString("s2023_email", email.getText().toString());
								editor.commit();

								// Closing returns to the screen that opened login; the user taps
								// the menu again to reach the content now unlocked.
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(LoginActivity.this, resultStr, Toast.LENGTH_SHORT).show();
							}
						}
					}).execute(new HttpParam("url", "https://www.conference.example/event2023/app/login.php"),
							new HttpParam("number", email.getText().toString()),
							new HttpParam("code", Global.CODE),
							new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				}else{
					Toast.makeText(LoginActivity.this, "Please, Check your email again.", Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}
}
