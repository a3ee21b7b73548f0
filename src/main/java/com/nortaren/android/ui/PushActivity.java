/*
 * Shows the text passed in the "push_msg" intent extra and returns to the main screen through
 * close.
 */
package com.nortaren.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;

public class PushActivity extends BaseActivity {

	private String pushMsg="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra replaces the empty default, so the text view is filled only when the sender
		// supplied a non-empty message.
		pushMsg= getIntent().getStringExtra("push_msg");
		setContentView(R.layout.push);
		showPushMessage();
	}
	
	private void showPushMessage() {
		if (!StringUtils.isEmpty(pushMsg)) {
			((TextView)findViewById(R.id.push_msg)).setText(pushMsg);
		}
	}

	 
	
	/**
	 * Taking a View lets this serve as a click handler.
	 */
	public void close(View v){
		UiUtils.gotoMain(activity);
	}
	
	

	
	
}
