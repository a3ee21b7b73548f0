/*
 * Click handler that opens LockscreenApp for one task. It passes two extras: "from" set to "mgr",
 * and the task's id.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.view.View;

import com.nortaren.android.account.TaskInfo;

class TaskLockscreenClickListener implements View.OnClickListener
{
	final TaskMgr.TaskAdapter owner;
	final TaskInfo task;
	
	TaskLockscreenClickListener(TaskMgr.TaskAdapter owner, TaskInfo task)
	{
		this.owner = owner;
		this.task = task;
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(owner.outer.activity, LockscreenApp.class);
		intent.putExtra("from", "mgr");
        intent.putExtra("id", task.id);
		owner.outer.startActivity(intent);
	}
}
