/*
 * Handler that takes a server response string from msg.obj, parses it as JSON and, when status is
 * 0, shows the invite and task icons and stores positive config values in the user preferences.
 * All eight fields are read before any view or preference changes, so a missing or mistyped key
 * throws before anything is touched. Any exception inside the try is logged and ends the handling.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.LogUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 处理服务端返回的配置及活动状态
 */
class MainHandler extends Handler
{
	final MainActivity activity;

	MainHandler(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// msg.obj must be a String; the cast sits outside the try, so any other type escapes this
		// handler.
		String result = (String) msg.obj;
		try
		{
			JSONObject root = new JSONObject(result);

			int status = root.getInt("status");
			if (status == 0)
			{
				String yaoqing = root.getString("yaoqing");
				String task = root.getString("task");
				String question = root.getString("question");

				int appMinUseTime = root.getInt("app_min_use_time");
				int appUpdateGap = root.getInt("app_update_gap");
				int rightCoinsGap = root.getInt("right_coins_gap");
				int maxTodayTask = root.getInt("max_today_task");

				// 是否有邀请活动
				if (yaoqing.equals("yes"))
				{
					activity.inviteIcon.setVisibility(View.VISIBLE);
				}

				// 是否有任务
				if (task.equals("yes"))
				{
					activity.taskIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					// When the server reports no task, tasks stored locally for the current user
					// still show the task icon; a null or empty list leaves the icon as it was.
					List newTasks = TaskDao.getInstance(activity.activity)
							.queryByUname(activity.userPrefs.getUname());
					if (newTasks != null && newTasks.size() > 0)
					{
						activity.taskIcon.setVisibility(View.VISIBLE);
					}
				}

				// Config配置部分
				if (appUpdateGap > 0)
				{
					activity.userPrefs.setAppUpdateGap(appUpdateGap);

				}
				if (rightCoinsGap > 0)
				{
					activity.userPrefs.setRightCoins(rightCoinsGap);
				}

				if (maxTodayTask > 0)
				{
					activity.userPrefs.setMaxTodayTask(maxTodayTask);
				}

			}
			else
			{
				// On a non-zero status only msg is read; a missing msg key ends in the catch
				// below.
				String errmsg = root.getString("msg");
			}
		}
		catch (Exception e)
		{
			LogUtil.log(MainActivity.class, "Exception | errmsg=" + e.getMessage());
		}
	}
}
