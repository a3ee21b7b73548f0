/*
 * Background thread that loads the signed-in user's record from the local database and posts it to
 * the given handler as message 0.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.account.User;
import com.nortaren.android.db.UserDao;

class FetchBalanceThread extends Thread
{
	final TixianMain activity;
	final Handler handler;
	
	FetchBalanceThread(TixianMain activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		User u = null;
		
		// With no user name, no lookup is made and the message carries null, which the receiver
		// must handle.
		if (activity.userInfo.getUname() != null)
		{
			u = UserDao.getInstance(activity.activity).queryByUname(activity.userInfo.getUname());
		}
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = u;
		
		handler.sendMessage(msg);
	}
}
