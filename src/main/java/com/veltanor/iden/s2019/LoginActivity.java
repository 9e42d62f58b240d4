/*
 * Login screen for the 2019 event. The typed value is posted to Global.URL plus "login.php" as
 * "number", together with the ANDROID_ID. A JSON reply carrying member_sid is stored under
 * "s2019_sid" in the shared "m2comm" preferences, and the screen then closes; any other reply is
 * shown to the user as a toast. Tapping the background hides the keyboard.
 */
package com.veltanor.iden.s2019;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
	EditText email;
	TextView login;
	LinearLayout bg;
	SharedPreferences prefs;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2019_login);
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		getWindow().setWindowAnimations(0); // disable window animations

		email = (EditText) findViewById(R.id.email);
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		bg = (LinearLayout) findViewById(R.id.bg);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Tapping outside the input dismisses the soft keyboard using the input's window token.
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
		case R.id.login:
			// Only an empty field is rejected here; any other text is sent as is.
			if ( email.getText().toString().length() > 0 ) {
				HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
					@Override
					public void onResult(String html) {
						try {
							// JSONException covers both a reply that is not JSON and a JSON reply
							// without member_sid; in either case the raw reply text is shown and
							// the screen stays open.
							JSONObject obj = new JSONObject(html);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("s2019_sid", obj.getString("member_sid"));
							// commit writes synchronously, so the stored id is in place before
							// finish returns to the screen underneath.
							editor.commit();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, html, Toast.LENGTH_SHORT).show();
						}
					}
				});
				task.execute(
						new HttpParam("url", Global.URL+"login.php"),
						new HttpParam("number", email.getText().toString()),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
			} else {
				Toast.makeText(this, "Please, Check your email again.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
