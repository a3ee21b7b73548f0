/*
 * Background thread that submits a withdrawal with the activity's type, account, name and amount;
 * on server status 0 it deducts that amount from the local balance. It posts a result string as
 * message 0: "ok" on success, the server's msg on a rejection, or the raw reply when the reply
 * can't be parsed.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

import com.nortaren.android.api.ApiClient;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.LogUtil;

class SubmitTixianThread extends Thread
{
	final TixianSaveSecond activity;
	final Handler handler;
	
	SubmitTixianThread(TixianSaveSecond activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		// "ok" is the success marker that the result handler compares against, so it stays unless
		// the server rejects the request or the reply fails to parse.
		String errmsg = "ok";
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("phone", activity.userInfo.getUname());
		params.put("passwd", activity.userInfo.getPasswd());
		params.put("type", activity.type);
		params.put("account", activity.account);
		params.put("true_name", activity.trueName);
		params.put("coins", activity.amount);

		String result = ApiClient.tixian(activity.activity, params); 
		
		try
		{
			JSONObject json = new JSONObject(result);
			int status = json.getInt("status");
			if (status == 0)
			{
				UserDao.getInstance(activity.activity).deductCoins(activity.userInfo.getUname(), activity.amount);
			}
			else
			{
				errmsg = json.getString("msg"); 
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(this.getClass(), "do_tixian, Exception | errmsg=" + ex.getMessage());
			// The raw reply also serves as the error text shown to the user.
			errmsg = result;
		}
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = errmsg;
		handler.sendMessage(msg);
	}
}
