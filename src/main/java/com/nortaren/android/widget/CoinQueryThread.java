/*
 * Background thread that claims the coin reward for a finished usage stage. When it runs, it reads
 * the tracker's current appStep, elapsedMs and rewardAmount and sends them, with the user's
 * credentials and task id, to ApiClient.claimCoins. It then posts the awarded amount as a Float to
 * the tracker's resultHandler.
 */
package com.nortaren.android.widget;

import android.os.Message;

import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CoinQueryThread extends Thread
{
	final AppUsageTracker tracker;
	final String phone;
	final String passwd;
	final int zhuanId;
	
	CoinQueryThread(AppUsageTracker tracker, String phone, String passwd, int zhuanId)
	{
		super();
		this.tracker = tracker;
		this.phone = phone;
		this.passwd = passwd;
		this.zhuanId = zhuanId;
	}
	
	@Override
	public void run()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("passwd", passwd);
		params.put("nowPage", "1");
		params.put("zhuan_type", "app");				//app使用
		params.put("zhuan_id", String.valueOf(zhuanId));
		// Read from the tracker at run time, not at construction, so these are the values current
		// when the thread starts.
		params.put("app_step", String.valueOf(tracker.task.appStep));
		params.put("use_time", String.valueOf(tracker.elapsedMs));
		params.put("app_coins", String.valueOf(tracker.rewardAmount));

		String resultStr = ApiClient.claimCoins(tracker.context, params);
		// Stays 0 on a non-zero status or on any parse failure, which the handler treats as no
		// reward. A message is posted in every case.
		float amount = 0;
		try
		{
			JSONObject json = new JSONObject(resultStr);
			int status = json.getInt("status");
			
			if (status == 0)		//返回0表示成功
			{
				// Status 0 carries the awarded amount in coins; a JSON double such as 0.5 is
				// narrowed to float.
				amount = (float)json.getDouble("coins");
			}
			else
			{
				String message = json.getString("msg");
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(getClass(), "Exception | errmsg=" + ex.getMessage());
		}
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = amount;
		tracker.resultHandler.sendMessage(msg);
	}
}
