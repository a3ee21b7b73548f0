/*
 * Settings-screen click handler that opens GuideActivity. It builds the intent from the activity's
 * context and starts it through the activity itself.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.view.View;

class GuideClickListener implements View.OnClickListener
{
	final SettingActivity activity;
	
	GuideClickListener(SettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(activity.context, GuideActivity.class);
		activity.startActivity(intent);
	}
}
