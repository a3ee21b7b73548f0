/*
 * Tab click handler that switches the task manager to its next tab.
 */
package com.nortaren.android.ui;

import android.view.View;

class TaskMgrSecondClickListener implements View.OnClickListener
{
	final TaskMgr mgr;
	
	TaskMgrSecondClickListener(TaskMgr mgr)
	{
		this.mgr = mgr;
	}
	
	@Override
	public void onClick(View view)
	{
		mgr.selectNextTab();
	}
}
