/*
 * Runs when a task fetch finishes and hides the progress view. It then reads the shared mgr.tasks
 * rather than msg.obj: if the list is null or empty it shows the empty view; otherwise it updates
 * the coin total, enables long-press delete and binds a new adapter over the list.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TaskListRefreshHandler extends Handler
{
	final TaskMgr mgr;
	
	TaskListRefreshHandler(TaskMgr mgr)
	{
		this.mgr = mgr;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		mgr.progressLayout.setVisibility(View.GONE);
		
		if (mgr.tasks == null || mgr.tasks.isEmpty())
		{
			mgr.emptyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mgr.emptyLayout.setVisibility(View.GONE);
			
			mgr.updateTotalCoins();
			
			mgr.listView.setVisibility(View.VISIBLE);
			mgr.setItemLongClickListener();
			
			mgr.adapter = mgr.new TaskAdapter(mgr.activity);
			mgr.adapter.setItems(mgr.tasks);
			mgr.listView.setAdapter(mgr.adapter);  
		}
	}
}
