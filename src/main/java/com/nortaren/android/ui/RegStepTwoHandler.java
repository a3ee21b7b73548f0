/*
 * Handles the registration reply string on the main thread and first dismisses the progress
 * dialog. On status 0 it binds the phone to the third-party account, stores the credentials on the
 * user and opens RegSuccessActivity with the returned reward and user count. A non-zero status
 * shows the server's msg, and an unparsable reply is shown as it is.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import com.nortaren.android.db.ThirdPartyUserDao;
import com.nortaren.android.image.UiUtils;

class RegStepTwoHandler extends Handler
{
	final RegStepTwoActivity activity;
	
	RegStepTwoHandler(RegStepTwoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		UiUtils.dismissDialog(activity.progressDialog);
		
		String value = (String)msg.obj;
		try
		{
			JSONObject json = new JSONObject(value);
			int status = json.getInt("status");
			if (status == 0)
			{
				ThirdPartyUserDao.getInstance(activity.activity).bindPhone(activity.userInfo.getId3rd(), activity.phone);
				activity.userInfo.setUname(activity.phone);
				activity.userInfo.setPasswd(activity.password);
				// regain arrives as a string and is parsed to a float; a non-numeric value throws
				// into the catch, which toasts the raw reply.
				activity.score = Float.valueOf(json.getString("regain"));
				activity.count = json.getInt("users_num");
				
				Intent intent = new Intent(activity.activity, RegSuccessActivity.class);
				intent.putExtra("regain", activity.score);
				intent.putExtra("phone", activity.phone);
				intent.putExtra("passwd", activity.password);
				intent.putExtra("users_num", activity.count);
				activity.startActivity(intent);
			}
			else
			{
				String errmsg = json.getString("msg");
				UiUtils.showToast(activity.activity, errmsg);
			}
		}
		catch (Exception ex)
		{
			UiUtils.showToast(activity.activity, value);
		}
	}
}
