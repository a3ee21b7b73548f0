/*
 * Stores per-user app tasks in the SQLite table "task" and reads them back as TaskInfo objects.
 * Both insert methods first delete the row for the same user and package, then write a fresh row
 * with blank install and open times. updateInstallTime and updateAppStep fill those times in
 * later. Every read goes through fillTask, which maps columns by position. queryDue and
 * queryPending split one user's tasks into two lists by comparing the step and the install day
 * against today, and one DatabaseHelper from the private constructor serves every read and write.
 */
package com.nortaren.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortaren.android.account.Question;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskDao {

	/**
	 * Table name that is concatenated into every SQL statement and passed to insert in this class.
	 */
	public static String tableName = "task";
	
	private DatabaseHelper dbHelper;
	/**
	 * Cached single instance handed out by getInstance.
	 */
	private static volatile TaskDao instance;
	
	private TaskDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Returns the cached instance and creates it on the first call; once it exists, the context
	 * passed on later calls is not used.
	 */
	public static TaskDao getInstance(Context context) {
		if (instance != null) return instance;
		
		instance = new TaskDao(context);
		return instance;
	}
	
	/**
	 * Removes any earlier row for the same uname and appPackage before inserting, and takes
	 * downloadTime from the caller rather than from the task.
	 */
	public void insert(TaskInfo task, String downloadTime) {
		// 先删除
		deleteByUnameAndPackage(task.uname, task.appPackage);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues vals = new ContentValues();
		
		vals.put("id", task.id);
		vals.put("uname", task.uname);
		vals.put("app_id", task.appId);
		vals.put("app_byte_size", task.appByteSize);
		vals.put("app_package", task.appPackage);
		vals.put("app_version", task.appVersion);
		vals.put("app_size", task.appSize);
		vals.put("app_logo_url", task.appLogoUrl);
		vals.put("app_demand", task.appDemand);
		vals.put("app_screenshot1", task.appScreenshot1);
		vals.put("app_screenshot2", task.appScreenshot2);
		vals.put("app_screenshot3", task.appScreenshot3);
		vals.put("app_screenshot4", task.appScreenshot4);
		vals.put("app_screenshot5", task.appScreenshot5);
		vals.put("app_screenshot6", task.appScreenshot6);
		vals.put("time1", task.time1);
		vals.put("coins1", task.coins1);
		vals.put("time2", task.time2);
		vals.put("coins2", task.coins2);
		vals.put("time3", task.time3);
		vals.put("coins3", task.coins3);
		vals.put("time7", task.time7);
		vals.put("coins7", task.coins7);
		vals.put("app_step", task.appStep);
		vals.put("pic_url", task.picUrl);
		vals.put("local_path", task.localPath);
		vals.put("coins", task.coins);
		vals.put("ad_brand", task.adBrand);
		vals.put("ad_info", task.adInfo);
		vals.put("ad_phone", task.adPhone);
		vals.put("ad_link", task.adLink);
		vals.put("download_time", downloadTime);
		// Install and open times start empty; queryDue treats an empty install time as due, while
		// queryPending skips such a task.
		vals.put("install_time", "");
		vals.put("open1_time", "");
		vals.put("open2_time", "");
		vals.put("open3_time", "");
		vals.put("open7_time", "");
		vals.put("huodong_id", task.huodongId);
		vals.put("huodong_type", task.huodongType);
		vals.put("status", task.status);
		
		db.insert(tableName, null, vals);
	}
	
	/**
	 * Builds the same row layout as the TaskInfo overload from a Question, but huodong_id and
	 * huodong_type are written as empty strings instead of being copied from the question.
	 */
	public void insert(Question question, String downloadTime) {
		// 先删除
		deleteByUnameAndPackage(question.uname, question.appPackage);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues vals = new ContentValues();
		
		vals.put("id", question.id);
		vals.put("uname", question.uname);
		vals.put("app_id", question.appId);
		vals.put("app_byte_size", question.appByteSize);
		vals.put("app_package", question.appPackage);
		vals.put("app_version", question.appVersion);
		vals.put("app_size", question.appSize);
		vals.put("app_logo_url", question.appLogoUrl);
		vals.put("app_demand", question.appDemand);
		vals.put("app_screenshot1", question.appScreenshot1);
		vals.put("app_screenshot2", question.appScreenshot2);
		vals.put("app_screenshot3", question.appScreenshot3);
		vals.put("app_screenshot4", question.appScreenshot4);
		vals.put("app_screenshot5", question.appScreenshot5);
		vals.put("app_screenshot6", question.appScreenshot6);
		vals.put("time1", question.time1);
		vals.put("coins1", question.coins1);
		vals.put("time2", question.time2);
		vals.put("coins2", question.coins2);
		vals.put("time3", question.time3);
		vals.put("coins3", question.coins3);
		vals.put("time7", question.time7);
		vals.put("coins7", question.coins7);
		vals.put("app_step", question.appStep);
		vals.put("pic_url", question.picUrl);
		vals.put("local_path", question.localPath);
		vals.put("coins", question.coins);
		vals.put("ad_brand", question.adBrand);
		vals.put("ad_info", question.adInfo);
		vals.put("ad_phone", question.adPhone);
		vals.put("ad_link", question.adLink);
		vals.put("download_time", downloadTime);
		vals.put("install_time", "");
		vals.put("open1_time", "");
		vals.put("open2_time", "");
		vals.put("open3_time", "");
		vals.put("open7_time", "");
		vals.put("huodong_id", "");
		vals.put("huodong_type", "");
		vals.put("status", question.status);
		
		db.insert(tableName, null, vals);
	}
	
	/**
	 * Copies one cursor row into task by column position (0 to 39), so it relies on the table
	 * declaring its columns in exactly this order, since "select *" returns them in declaration
	 * order. Integer columns are read with getInt and the coin columns with getFloat.
	 */
	private void fillTask(TaskInfo task, Cursor cursor) {
		task.id = cursor.getInt(0);
		task.uname = cursor.getString(1);
		task.appId = cursor.getInt(2);
		task.appByteSize = cursor.getInt(3);
		task.appPackage = cursor.getString(4);
		task.appVersion = cursor.getString(5);
		task.appSize = cursor.getString(6);
		task.appLogoUrl = cursor.getString(7);
		task.appDemand = cursor.getString(8);
		task.appScreenshot1 = cursor.getString(9);
		task.appScreenshot2 = cursor.getString(10);
		task.appScreenshot3 = cursor.getString(11);
		task.appScreenshot4 = cursor.getString(12);
		task.appScreenshot5 = cursor.getString(13);
		task.appScreenshot6 = cursor.getString(14);
		task.time1 = cursor.getInt(15);
		task.coins1 = cursor.getFloat(16);
		task.time2 = cursor.getInt(17);
		task.coins2 = cursor.getFloat(18);
		task.time3 = cursor.getInt(19);
		task.coins3 = cursor.getFloat(20);
		task.time7 = cursor.getInt(21);
		task.coins7 = cursor.getFloat(22);
		task.appStep = cursor.getInt(23);
		task.picUrl = cursor.getString(24);
		task.localPath = cursor.getString(25);
		task.coins = cursor.getFloat(26);
		task.adBrand = cursor.getString(27);
		task.adInfo = cursor.getString(28);
		task.adPhone = cursor.getString(29);
		task.adLink = cursor.getString(30);
		task.downloadTime = cursor.getString(31);
		task.installTime = cursor.getString(32);
		task.open1Time = cursor.getString(33);
		task.open2Time = cursor.getString(34);
		task.open3Time = cursor.getString(35);
		task.open7Time = cursor.getString(36);
		task.huodongId = cursor.getInt(37);
		task.huodongType = cursor.getString(38);
		task.status = cursor.getInt(39);
	}
	
	/**
	 * Returns every task row for uname as TaskInfo objects in cursor order. If the query or a row
	 * mapping throws, the error is logged and the rows collected so far are returned, so the list
	 * may be empty or partial but is never null.
	 */
	public List queryByUname(String uname) {
		List tasks = new ArrayList();
		
		try {
			String[] args = {uname};
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + tableName + " where uname=?", args);
			while(cursor.moveToNext()) {
				TaskInfo task = new TaskInfo();
				fillTask(task, cursor);
				tasks.add(task);
			}
			cursor.close();
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "query | uname=" + uname + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
        
		return tasks;
	}
	
	/**
	 * Errors are logged and swallowed, so insert still goes on to add its row even if this delete
	 * fails.
	 */
	public void deleteByUnameAndPackage(String uname, String appPackage) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "delete from " + tableName + " where uname=? and app_package=?;";
			db.execSQL(sql, new Object[]{uname, appPackage});
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "clear | uname=" + uname + ", errmsg=" + e.getMessage());			
		}
	}
	
	/**
	 * Deletes all of the user's rows whose huodong_id equals the given value; errors are only
	 * logged.
	 */
	public void deleteByHuodong(String uname, int huodongId) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "delete from " + tableName + " where uname=? and huodong_id=?;";
			db.execSQL(sql, new Object[]{uname, huodongId});
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "clear_huodong | uname=" + uname + ", errmsg=" + e.getMessage());			
		}		
	}
	
	/**
	 * Returns the first matching row, or null when nothing matches or the query throws.
	 */
	public TaskInfo queryByUnameAndPackage(String uname, String appPackage) {
		TaskInfo task = null;
		
		try {
			String[] args = {uname, appPackage};
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + tableName + " where uname=? and app_package=?", args);
			if (cursor.moveToFirst()) {
				task = new TaskInfo();
				fillTask(task, cursor);
			}
			
			cursor.close();
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "query | uname=" + uname + ", app_package=" + appPackage +  ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
        
		return task;
	}
	
	/**
	 * The id is passed as text because rawQuery takes its arguments as a String array. Like
	 * queryByUnameAndPackage, it returns the first match or null.
	 */
	public TaskInfo queryByUnameAndId(String uname, int id) {
		TaskInfo task = null;
		
		try {
			String[] args = {uname, "" + id};
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + tableName + " where uname=? and id=?", args);
			if (cursor.moveToFirst()) {
				task = new TaskInfo();
				fillTask(task, cursor);
			}
			
			cursor.close();
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "query | uname=" + uname + ", id=" + id +  ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
        
		return task;		
	}
	
	/**
	 * Overwrites the step and every timestamp column from task. It matches on the uname argument
	 * and task.appPackage rather than on task.uname.
	 */
	public void updateAppStep(String uname, TaskInfo task) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "update " + tableName + " set app_step=?,download_time=?,install_time=?,open1_time=?,open2_time=?,open3_time=?,open7_time=? where uname=? and app_package=?";
			// The argument order must follow the nine placeholders: first the seven set values,
			// then the two where-clause keys.
			String[] bindArgs = new String[]{
					task.appStep + "",
					task.downloadTime,
					task.installTime,
					task.open1Time,
					task.open2Time,
					task.open3Time,
					task.open7Time,
					uname,
					task.appPackage};
			db.execSQL(sql, bindArgs);
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "update_app_step | uname=" + uname + ", app=" + task.appPackage + ", app_step=" + task.appStep + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets only install_time on the user's row for this package; queryDue and queryPending later
	 * parse this value as an integer day.
	 */
	public void updateInstallTime(String uname, String appPackage, String installTime) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "update " + tableName + " set install_time=? where uname=? and app_package=?";
			String[] bindArgs = new String[]{installTime, uname, appPackage};
			db.execSQL(sql, bindArgs);
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "update_app_install_time | uname=" + uname + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the user's tasks whose next step is due today. A task with no install time is due at
	 * once. Otherwise step 1 is always due, and steps 2, 3 and 7 are due when today minus the
	 * install day is 1, 2 and 6. For example, installTime "5", today "6" and appStep 2 give 6 - 5
	 * = 1, so the task is added; the same task on day 7 is not.
	 */
	public List queryDue(String uname) {
		List dueTasks = new ArrayList();
		List tasks = queryByUname(uname);
		for (int i=0; i<tasks.size(); i++) {
			TaskInfo task = (TaskInfo) tasks.get(i);
			try {
				if(task.installTime==null || task.installTime.isEmpty()) {
					dueTasks.add(task);
					continue;
				}
	
				// Both days are parsed with Integer.valueOf; a non-numeric value throws, and the
				// empty catch leaves the task out of the result.
				int today = Integer.valueOf(StringUtils.getToday());
				int installDay = Integer.valueOf(task.installTime);
	
				if ((task.appStep == 1) || 
						(task.appStep == 2 && today - installDay == 1) ||
						(task.appStep == 3 && today - installDay == 2) ||
						(task.appStep == 7 && today - installDay == 6)) {
					dueTasks.add(task);
					continue;
				}
			}
			catch(Exception e) {
			}
		}
		return dueTasks;
	}
	
	/**
	 * Deletes the user's row with this id; any exception is swallowed without logging.
	 */
	public void deleteById(String uname, int id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "delete from " + tableName + " where uname=? and id=?";
			db.execSQL(sql, new Object[]{uname, id});
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Returns the user's installed tasks that are not due under the same step and day rules as
	 * queryDue, for example step 2 when today minus the install day is 0 or 2. Tasks without an
	 * install time are left out here, whereas queryDue includes them. Tasks whose days fail to
	 * parse appear in neither list.
	 */
	public List queryPending(String uname) {
		List pendingTasks = new ArrayList();
		List tasks = queryByUname(uname);
		for (int i=0; i<tasks.size(); i++) {
			TaskInfo task = (TaskInfo) tasks.get(i);
			try {
				if(task.installTime==null || task.installTime.isEmpty()) {
					continue;
				}
	
				int today = Integer.valueOf(StringUtils.getToday());
				int installDay = Integer.valueOf(task.installTime);
	
				if ((task.appStep == 1) || 
						(task.appStep == 2 && today - installDay == 1) ||
						(task.appStep == 3 && today - installDay == 2) ||
						(task.appStep == 7 && today - installDay == 6)) {
					continue;
				}
				else {
					pendingTasks.add(task);
					
					continue;
				}
			}
			catch(Exception e) {
			}
		}
		
		return pendingTasks;		
	}
}
