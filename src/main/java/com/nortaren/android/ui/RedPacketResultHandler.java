/*
 * Handles the coin amount posted for one claimed task. A positive amount is credited to the local
 * user and announced in a notification, and the task is then removed from the database and from
 * the list. Zero or less shows a failure toast.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.UiUtils;

class RedPacketResultHandler extends Handler
{
	final TaskMgr mgr;
	final TaskInfo task;
	final int position;
	
	RedPacketResultHandler(TaskMgr mgr, TaskInfo task, int position)
	{
		this.mgr = mgr;
		this.task = task;
		this.position = position;
	} 
	
	@Override
	public void handleMessage(Message msg)
	{
		// msg.obj must be a Float, which FetchTaskCoinsThread sends; any other type throws here.
		float coins = (Float)msg.obj;

		if (coins > 0)
		{
			UserDao.getInstance(mgr.activity).addCoins(mgr.userInfo.getUname(), coins);
			String title = "赛红包";
			// %s formats the float value, so 1.5f becomes 1.5 in the text.
			String content = String.format("您获得了%s元的现金红包", coins);
			UiUtils.showNotification(mgr.activity, title, content, mgr.userInfo.isNotifyMsg(), false);

			TaskDao.getInstance(mgr.activity).deleteByHuodong(mgr.userInfo.getUname(), task.huodongId);
			mgr.tasks.remove(position);
			
			mgr.refreshList();
		}
		else
		{
			UiUtils.showToast(mgr.activity, "领取失败～");
		}
	}
}
