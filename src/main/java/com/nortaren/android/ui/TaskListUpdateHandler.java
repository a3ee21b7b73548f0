/*
 * Completion handler for a task-list load. It hides the progress view and checks mgr.tasks: null
 * or empty shows the empty view, and anything else refreshes the coin total, turns on long-press
 * delete and sets a fresh adapter filled from mgr.tasks.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TaskListUpdateHandler extends Handler
{
	final TaskMgr mgr;
	
	TaskListUpdateHandler(TaskMgr mgr)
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
