/*
 * Measures how long a task's target app stays in the foreground, and asks the server for a coin
 * reward once the current stage's required time is reached. start loads that stage's required time
 * and reward from the task. A Timer then runs UsageTimerTask every intervalMs, which calls
 * checkForegroundApp to add to elapsedMs while the target package is on top. When another app
 * comes to the front, requestReward stops the timer and, if elapsedMs reached requiredTime, starts
 * a CoinQueryThread. Its result reaches CoinRewardHandler through resultHandler, which calls
 * saveStageProgress to advance or remove the task.
 */
package com.nortaren.android.widget;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.nortaren.android.db.TaskDao;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.image.StringUtils;

import java.util.List;
import java.util.Timer;

public class AppUsageTracker
{
	Context context = null;
	UserPrefs userInfo = null;
	TaskInfo task = null;
	int requiredTime = 0;				//要求要达到的时长
	float rewardAmount = 0;				//要求达到时长时获得的现金
	Timer timer = null;
	int intervalMs = 1 * 1000;			//1s检测一次
	int elapsedMs = 0;					//当前已使用了多长时间
	
	/**
	 * Created on the thread that builds the tracker, so the amount that CoinQueryThread posts is
	 * handled by CoinRewardHandler on that thread's looper.
	 */
	final Handler resultHandler = new CoinRewardHandler(this);

	public AppUsageTracker(Context context, UserPrefs userInfo, TaskInfo task)
	{
		this.context = context;
		this.userInfo = userInfo;
		this.task = task;
	}
	
	/**
	 * Cancels any running timer before creating a new one, so repeated start calls do not leave
	 * two timers adding to elapsedMs.
	 */
	private void scheduleTimer(long startInMs)
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		timer = new Timer();
		// The first check comes after startInMs and then one every intervalMs (1000 ms). Each
		// check adds intervalMs, so elapsedMs tracks foreground time in one-second steps.
		timer.schedule(new UsageTimerTask(this), startInMs, intervalMs);
	}
	
	private void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/** 判断当前前台应用是否为目标App */
	final void checkForegroundApp()
	{
		// Runs on the Timer's thread. getRunningTasks(1) returns at most the front task, and the
		// package of its top activity is compared with the task's appPackage.
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		// 获取正在运行的任务列表
		List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);

		// get(0) expects at least one running task; an empty list throws here on the Timer thread.
		ActivityManager.RunningTaskInfo task_first = taskInfos.get(0);
		ComponentName cn_first = task_first.topActivity;

		// 当前最顶层的task名单
		String currTaskPkgName = cn_first.getPackageName();

		// 判断当前activity是否在target app名单上
		if (currTaskPkgName.equals(task.appPackage))
		{
			// 累计使用时长
			elapsedMs += intervalMs;
		}
		else
		{
			//请求获得现金红包
			requestReward();
		}
	}
	
	/**
	 * Returns without a timer when the current stage has no required time or no reward, so nothing
	 * is counted that day.
	 */
	public void start(long startInMs)
	{
		loadStageConfig();
		if (requiredTime <= 0 || rewardAmount <= 0)
			return;
		
		//每隔1s检查前台应用
		scheduleTimer(startInMs);
	}
	
	/** 请求获得现金红包 */
	private void requestReward()
	{
		// Stops counting first, so the session ends on the first check that finds another app in
		// front, whether or not a request is sent.
		cancelTimer();

		//未达到时长要求或者未设置现金红包，不发送请求
		if (elapsedMs < requiredTime || rewardAmount <= 0)
			return;

		// Example: with requiredTime 60000 and elapsedMs 61000 a claim is sent; with elapsedMs
		// 59000 nothing is sent and the session still ends.
		if (requiredTime > 0)
		{
			int zhuanId = task.id;
			String phone = userInfo.getUname();		//手机号
			String passwd = userInfo.getPasswd();	//密码
			CoinQueryThread thread = new CoinQueryThread(this, phone, passwd, zhuanId);
			thread.start();
		}
	}
	
	/** 读取当前需要完成时长 */
	private void loadStageConfig()
	{
		try
		{
			// Both values are reset first, so a stage/date mismatch or a parse failure leaves them
			// at zero and start stays idle.
			requiredTime = 0;
			rewardAmount = 0;
			// Both dates are parsed as integers. A non-numeric or null value throws, the empty
			// catch swallows it, and the zeros stay.
			long today = Integer.valueOf(StringUtils.getToday());	//今天
			long taskDate = Integer.valueOf(task.installTime);
			
			// A stage applies only when today minus installTime equals its day offset: stage 1 the
			// same day, 2 one later, 3 two later, 7 six later. Any other stage value loads
			// nothing.
			if (task.appStep == 1)
			{
				// 如果当日尚未启动，则只判断第1阶段
				if (today == taskDate)
				{
					requiredTime = task.time1;
					rewardAmount = task.coins1;
				}				
			}
			else if (task.appStep == 2)
			{
				// 如果当前距离上次有一天，说明是第2天，则只判断第2阶段
				if (today - taskDate == 1)
				{
					requiredTime = task.time2;
					rewardAmount = task.coins2;
				}				
			}
			else if (task.appStep == 3)
			{
				// 如果当前距离上次有两天，说明是第3天，则只判断第3阶段
				if (today - taskDate == 2)
				{
					requiredTime = task.time3;
					rewardAmount = task.coins3;
				}				
			}
			else if (task.appStep == 7)
			{
				// 如果当前距离上次有6天，说明是第7天，则只判断第7阶段
				if (today - taskDate == 6)
				{
					requiredTime = task.time7;
					rewardAmount = task.coins7;
				}				
			}
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Returns the first stage whose time is positive, in the order 1, 2, 3, 7, or 0 when none is.
	 * For example, (0, 0, 30, 0) gives 3. Callers pass 0 for stages already done, so only later
	 * stages can be picked.
	 */
	public static int resolveStage(int stage1Time, int stage2Time, int stage3Time, int stage7Time)
	{
		if (stage1Time > 0)
			return 1;
		if (stage2Time > 0)
			return 2;
		if (stage3Time > 0)
			return 3;
		if (stage7Time > 0)
			return 7;

		return 0;
	}
	
	/** 保存任务进度 */
	final void saveStageProgress()
	{
		// Called by CoinRewardHandler after a positive reward. It records today's date for the
		// finished stage and moves appStep on.
		int oldAppStep = task.appStep;
		int newAppStep = oldAppStep;
		if (task.appStep == 1)
		{
			// The next stage is the first later one with a positive time. For example, time2 0 and
			// time3 120 skip stage 2 and give 3.
			newAppStep = resolveStage(0, task.time2, task.time3, task.time7);
			
			//如果当日已经完成要求，则记下当日日期
			task.open1Time = StringUtils.getToday();
		}
		else if (task.appStep == 2)
		{
			newAppStep = resolveStage(0, 0, task.time3, task.time7);
			task.open2Time = StringUtils.getToday();
		}
		else if (task.appStep == 3)
		{
			newAppStep = resolveStage(0, 0, 0, task.time7);
			task.open3Time = StringUtils.getToday();
		}
		else if (task.appStep == 7)
		{
			//第7天阶段之后没有后续阶段
			newAppStep = resolveStage(0, 0, 0, 0);
			// Stage 7 resolves to 0, so finishing it removes the task record.
			task.open7Time = StringUtils.getToday();
		}
		
		task.appStep = newAppStep;
		
		// A positive stage is stored for the user; 0 means no stage remains, and the user's row
		// for this package is deleted.
		if (task.appStep > 0)
		{
			//更新task记录
			TaskDao.getInstance(context).updateAppStep(userInfo.getUname(), task);
		}
		else
		{
			TaskDao.getInstance(context).deleteByUnameAndPackage(userInfo.getUname(), task.appPackage);
		}
		
	}
}
