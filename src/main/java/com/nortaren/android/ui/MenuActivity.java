/*
 * A menu screen that closes on any touch no view consumes. Its entries either open settings or
 * return a result code with a "type" extra naming the choice: 204 for tixian, 103 for shanshan,
 * 203 for yaoqing.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.nortaren.android.R;

public class MenuActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_dialog);
		
		setupViews();
	}

	private void setupViews() {

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes without setting a result.
		finish();
		return true;
	}
	
	public void collections(View v) {
		
	}
	
	public void settings(View v) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void tixian(View v) {
		Intent data = new Intent();
		data.putExtra("type", "tixian");
		// The result is set before finish so that it is delivered to the caller when this screen
		// closes.
		setResult(204, data);
	    
		finish();
	}
	
	public void shanshan(View v) {
		Intent data = new Intent();
		data.putExtra("type", "shanshan");
		setResult(103, data);
	    
		finish();
	}
	
	public void yaoqing(View v) {
		Intent data = new Intent();
		data.putExtra("type", "yaoqing");
		setResult(203, data);
	    
		finish();
	}

}
