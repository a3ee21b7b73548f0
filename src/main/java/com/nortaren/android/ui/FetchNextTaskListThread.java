/*
 * Background thread that replaces the manager's task list with the user's pending tasks from the
 * local database, then posts that list as message 0.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.LogUtil;

class FetchNextTaskListThread extends Thread
{
	final TaskMgr mgr;
	final Handler handler;
	
	FetchNextTaskListThread(TaskMgr mgr, Handler handler)
	{
		this.mgr = mgr; 
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		try
		{
			mgr.tasks = TaskDao.getInstance(mgr.activity).queryPending(mgr.userInfo.getUname());
		}
		catch (Exception ex)
		{
			// On failure mgr.tasks keeps its earlier value, and the message is still sent so the
			// waiting screen can update.
			LogUtil.log(mgr.activity.getClass(), "fetch_next_task_list | exception=" + ex.getMessage());
		}
		
		Message message = new Message();
		message.what = 0;
		message.obj = mgr.tasks;
		handler.sendMessage(message);
	}
}
