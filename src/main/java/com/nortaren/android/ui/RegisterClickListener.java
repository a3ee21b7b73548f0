/*
 * Dialog click handler that opens RegStepOneActivity with the clear-top flag, finishes the
 * MainActivity and then dismisses the dialog.
 */
package com.nortaren.android.ui;

import android.content.DialogInterface;
import android.content.Intent;

class RegisterClickListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	RegisterClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(activity.activity, RegStepOneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		activity.finish();

		dialog.dismiss();
	}
}
