/*
 * Background thread that builds the manager's task list from two sources. The first is the user's
 * due tasks from the local database, capped at the user's daily maximum; the second is the
 * activity tasks from the server, placed ahead of them. The labelled block lets a local failure
 * skip the server call and still reach the final post, so the handler gets message 0 with
 * mgr.tasks in every case.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nortaren.android.api.ApiClient;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.LogUtil;

class FetchTaskListThread extends Thread
{
	final TaskMgr mgr;
	final Handler handler;
	
	FetchTaskListThread(TaskMgr mgr, Handler handler)
	{
		this.mgr = mgr; 
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		fetch:
		{
			try
			{
				List<TaskInfo> dueTasks = TaskDao.getInstance(mgr.activity).queryDue(mgr.userInfo.getUname());
				int max = mgr.userInfo.getMaxTodayTask();
				// Cap example: with max 3 and 5 due tasks, the first 3 are appended to the
				// existing mgr.tasks, and tasks 4 and 5 are deleted from the database by id.
				if (dueTasks.size() > max)
				{
					for (int i=0; i<max; i++)
					{
						TaskInfo task = dueTasks.get(i);
						mgr.tasks.add(task);
					}
					
					for (int i=max; i<dueTasks.size(); i++)
					{
						TaskInfo task_delete =  dueTasks.get(i);
						TaskDao.getInstance(mgr.activity).deleteById(mgr.userInfo.getUname(), task_delete.id);
					}
				}
				else
				{
					// At or under the cap, the due list replaces mgr.tasks outright, and the
					// server items below are then added into that list.
					mgr.tasks = dueTasks;
				}
			}
			catch (Exception ex)
			{
				LogUtil.log(mgr.activity.getClass(), "fetch_task_list | exception=" + ex.getMessage());
				// Local tasks failed to load, so the server list is not fetched either
				break fetch;
			}

			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", mgr.userInfo.getUname());
				params.put("passwd", mgr.userInfo.getPasswd());

				String result = ApiClient.fetchHuodong(mgr.activity, params);

				JSONObject json = new JSONObject(result);
				int status = json.getInt("status");
				if (status == 0)
				{
					JSONArray arr = json.getJSONArray("huodong");
					JSONObject obj = null;
					for (int i = 0; i < arr.length(); i++)
					{
						obj = arr.getJSONObject(i);

						TaskInfo task = new TaskInfo();
						task.id = obj.getInt("id");
						task.uname = mgr.userInfo.getUname();
						task.appId = obj.getInt("app_id");
						task.huodongId = obj.getInt("huodong_id");
						task.huodongType = obj.getString("huodong_type");
						task.coins = (float) obj.getDouble("coins");
						task.adBrand = obj.getString("ad_brand");
						task.adInfo = obj.getString("ad_info");

						// Inserting at index i keeps the server's order and puts these tasks ahead
						// of the local ones: local [a, b] plus server [s0, s1] gives [s0, s1, a,
						// b].
						mgr.tasks.add(i, task);
					}
				}
			}
			catch (Exception ex)
			{
				// A server failure keeps whatever was already in the list, local tasks included.
				LogUtil.log(mgr.activity.getClass(), "fetch_huodong | exception=" + ex.getMessage());
			}
		}
		
		Message message = new Message();
		message.what = 0;
		message.obj = mgr.tasks;
		handler.sendMessage(message);
	}
}
