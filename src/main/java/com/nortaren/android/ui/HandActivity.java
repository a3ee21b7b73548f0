/*
 * Shows an image set as the window background over a plain layout, and closes on the first touch.
 */
package com.nortaren.android.ui;

import android.os.Bundle;
import android.view.MotionEvent;

import com.nortaren.android.R;

public class HandActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	getWindow().setBackgroundDrawableResource(R.drawable.hand2);
        setContentView(R.layout.hand_show);
        
        initExtra();
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the initial press, ends the activity; returning true consumes
        // it.
        finish();
        return true;
    }

	private void initExtra() {
	}

}
