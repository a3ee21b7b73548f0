/*
 * Click handler for one task row. It passes the row's list position and task to the manager's
 * submitTask.
 */
package com.nortaren.android.ui;

import android.view.View;

import com.nortaren.android.account.TaskInfo;

class TaskItemClickListener implements View.OnClickListener
{
	final TaskMgr.TaskAdapter owner; 
	final int position;
	final TaskInfo task;
	
	TaskItemClickListener(TaskMgr.TaskAdapter owner, int position, TaskInfo task)
	{
		this.owner = owner;
		this.position = position;
		this.task = task;
	}
	
	@Override
	public void onClick(View view)
	{
		owner.outer.submitTask(position, task);
	}
}
