/*
 * Holds the activity, the user preferences, and either a full TaskInfo or a simpler Question, and
 * starts loading the task's ad link on a background thread. loadTask prefers task over simpleTask
 * when both are set.
 */
package com.nortaren.android.widget;

import android.app.Activity;

import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.account.Question;
import com.nortaren.android.account.TaskInfo;

public class TaskBase
{
	protected Activity activity = null;
	protected UserPrefs userInfo = null;
	protected TaskInfo task = null;	
	protected Question simpleTask = null;
	
	
	public TaskBase(Activity activity, UserPrefs userInfo, Question simpleTask)
	{
		this.activity = activity;
		this.userInfo = userInfo;
		this.simpleTask = simpleTask;
	}

	public TaskBase(Activity activity, UserPrefs userInfo, TaskInfo task)
	{
		this.activity = activity;
		this.userInfo = userInfo;
		this.task = task;
	}
	
	/** 启动任务加载线程 */
	public void loadTask()
	{
		//开启线程读取任务内容
		String downloadUrl = "";
		// With neither object set, the thread gets an empty URL and id -1.
		int taskId = -1;
		if (task != null)
		{
			downloadUrl = task.adLink;
			taskId = task.id;
		}
		else if (simpleTask != null)
		{
			downloadUrl = simpleTask.adLink;
			taskId = simpleTask.id;
		}
		
		// The callback is built with the chosen id and passed to TaskLoadThread together with this
		// object and the URL.
		TaskLoadCallback callback = new TaskLoadCallback(this, taskId);
		TaskLoadThread thread = new TaskLoadThread(this, downloadUrl, callback);
		thread.start();
	}
}
