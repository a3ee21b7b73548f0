/*
 * Background thread that asks the server to credit the coins for one activity task. It posts the
 * credited amount, boxed as a Float, to the handler as message 0.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

import com.nortaren.android.api.ApiClient;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.image.LogUtil;

class FetchTaskCoinsThread extends Thread
{
	final TaskMgr mgr;
	final TaskInfo task;
	final Handler handler;
	
	FetchTaskCoinsThread(TaskMgr mgr, TaskInfo task, Handler handler)
	{
		this.mgr = mgr;
		this.task = task;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		HashMap<String, String> params = new HashMap<String, String>();
        
		params.put("phone", mgr.userInfo.getUname());
		params.put("passwd", mgr.userInfo.getPasswd());
		// These request values are fixed: the first page and the activity type. zhuan_id picks the
		// task by its huodongId.
		params.put("nowPage", "1");
		params.put("zhuan_type", "huodong");
		params.put("zhuan_id", String.valueOf(task.huodongId));
				
		String result = ApiClient.claimCoins(mgr.activity, params);
		
		// 0 is the failure value. It is sent when the server reports a non-zero status and when
		// the reply can't be parsed, so a receiver tests coins > 0 to tell success from failure.
		float coins = 0f;
		try
		{
			JSONObject json = new JSONObject(result);
			int status = json.getInt("status");
			if (status == 0)
			{
				coins = (float)json.getDouble("coins");
			}
			else
			{
				String errmsg = json.getString("msg");
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(this.getClass(), "Exception | errmsg=" + ex.getMessage());
		}
		
		Message message = new Message();
		message.what = 0;
		message.obj = coins;
		handler.sendMessage(message);
	}
}
