/*
 * Dialog click handler that dismisses the dialog and then asks the AppManager singleton to exit,
 * passing the owning MainActivity's context.
 */
package com.nortaren.android.ui;

import android.content.DialogInterface;

import com.nortaren.android.mgr.AppManager;

// 退出系统
class ExitDialogListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	ExitDialogListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();

		AppManager.getInstance().exit(activity.context);
	}
}
