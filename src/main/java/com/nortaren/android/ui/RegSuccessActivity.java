/*
 * Shows the outcome of a finished registration, with the gain and the user count taken from the
 * launching intent's extras, and lets the user log in right away. The phone and password from the
 * same extras are kept in fields so that findGood can hand them to PhoneLogin.login.
 */
package com.nortaren.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.widget.PhoneLogin;

public class RegSuccessActivity extends BaseActivity {
	
	private String phone;
	
	private String passwd;

	public void backButton(View v) {
		finish();
	}

	public void findGood(View v) {
		PhoneLogin phoneLogin = new PhoneLogin(activity, userInfo, false);
		
		phoneLogin.login(phone, passwd, false, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success);
		
		// getExtras() is dereferenced directly, so the activity must be started with extras;
		// numeric keys that are absent read as 0.
		float gain = getIntent().getExtras().getFloat("regain");
		phone = getIntent().getExtras().getString("phone");
		passwd = getIntent().getExtras().getString("passwd");
		
		int usersNum = getIntent().getExtras().getInt("users_num");
		
		TextView regain = findViewById(R.id.re_gain);
		regain.setText(String.valueOf(gain));
		
		TextView reg_num = findViewById(R.id.reg_num);
		
		reg_num.setText(String.valueOf(usersNum));
	}
}
