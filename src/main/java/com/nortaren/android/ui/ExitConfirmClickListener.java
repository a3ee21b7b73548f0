/*
 * Settings-screen click handler that asks the user to confirm logout. The positive button passes
 * control to the activity's logout listener and the negative button to its cancel listener.
 */
package com.nortaren.android.ui;

import android.app.AlertDialog;
import android.view.View;

class ExitConfirmClickListener implements View.OnClickListener
{
	final SettingActivity activity;
	
	ExitConfirmClickListener(SettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		AlertDialog dialog = new AlertDialog.Builder(activity.context).setMessage("您当前正在赚钱，真的要退出吗？")
				.setPositiveButton("是的", activity.new LogoutConfirmListener())
				.setNegativeButton("暂不", activity.new CancelDialogListener())
				.create();
		dialog.show();
	}
}
