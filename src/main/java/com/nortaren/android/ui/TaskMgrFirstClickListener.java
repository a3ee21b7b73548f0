/*
 * Tab click handler that switches the task manager to its today tab.
 */
package com.nortaren.android.ui;

import android.view.View;

class TaskMgrFirstClickListener implements View.OnClickListener
{
	final TaskMgr mgr;
	
	TaskMgrFirstClickListener(TaskMgr mgr)
	{
		this.mgr = mgr;
	}
	
	@Override
	public void onClick(View view)
	{
		mgr.selectTodayTab();
	}
}
