package com.nortaren.android.ui;

import android.os.Bundle;
import android.view.View;

import com.nortaren.android.R;
import com.nortaren.android.account.TaskInfo;

public class LockscreenWeb extends BaseActivity {
	
	private TaskInfo appInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen_web);
		
		setupViews();
	}
	
	public void returnBack(View v) {
		finish();
	}
	
	private void setupViews() {
		
	}

}
