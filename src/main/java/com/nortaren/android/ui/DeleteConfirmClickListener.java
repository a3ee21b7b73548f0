/*
 * Positive-button handler for the task delete prompt. It deletes the long-pressed task from the
 * database and from the in-memory list, then redraws the list.
 */
package com.nortaren.android.ui;

import android.content.DialogInterface;

import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.TaskDao;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener
{
	final TaskDeleteLongClickListener owner;
	final int position;
	
	DeleteConfirmClickListener(TaskDeleteLongClickListener owner, int position)
	{
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The task is read before it is removed because the database delete needs its package
		// name.
		TaskInfo task =  (TaskInfo)owner.mgr.tasks.get(position);
		TaskDao.getInstance(owner.mgr.activity).deleteByUnameAndPackage(owner.mgr.userInfo.getUname(), task.appPackage);
		
		// position is the list index captured at long-press time; removing it shifts every later
		// item down one place.
		owner.mgr.tasks.remove(position);
		dialog.dismiss();
		
		owner.mgr.refreshList();
	}
}
