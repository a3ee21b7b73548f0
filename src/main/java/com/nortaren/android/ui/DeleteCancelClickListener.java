/*
 * Negative-button handler for the task delete prompt. It only closes the dialog and leaves the
 * task list and the database as they were.
 */
package com.nortaren.android.ui;

import android.content.DialogInterface;

class DeleteCancelClickListener implements DialogInterface.OnClickListener
{
	final TaskDeleteLongClickListener owner;
	
	DeleteCancelClickListener(TaskDeleteLongClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
