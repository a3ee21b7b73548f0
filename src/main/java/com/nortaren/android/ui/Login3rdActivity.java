/*
 * Login chooser screen whose public methods are click handlers named from the layout. Phone login
 * opens LoginPhoneActivity. QQ and Sina both open LoginWebviewActivity with from set to "login"
 * and the matching sns value. WeChat login goes through WeixinHelper, but only when checkWxReady
 * reports it usable.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.widget.share.WeixinHelper;

public class Login3rdActivity extends BaseActivity {
	
	private LinearLayout thirdLayout;
	private TextView noteView;
	private ImageButton phoneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login3rd);
		
		initViews();
	}
	
	private void initViews() {
		thirdLayout = findViewById(R.id.thirdLayout);
		noteView = findViewById(R.id.note);
		phoneButton = findViewById(R.id.phonebtn);
	}

	public void PhoneLogin(View v) {
		Intent intent = new Intent(this, LoginPhoneActivity.class);
		startActivity(intent);
	}
	
	public void QQLogin(View v) {
		Intent intent = new Intent(this, LoginWebviewActivity.class);
		// LoginWebviewActivity picks its provider page from "sns" and its result handling from
		// "from"; with "login", result codes 2, 5 and 8 lead to the main screen.
		intent.putExtra("from", "login");
		intent.putExtra("sns", "qq");
		startActivity(intent);
	}
	
	public void SinaLogin(View v) {
		Intent intent = new Intent(this, LoginWebviewActivity.class);
		intent.putExtra("from", "login");
		intent.putExtra("sns", "sina");
		startActivity(intent);
	}
	
	public void WechatLogin(View v) {
		// If the check fails, the click does nothing here.
		if(WeixinHelper.checkWxReady(activity)) {
			WeixinHelper.login(activity);
		}
	}
	
}
