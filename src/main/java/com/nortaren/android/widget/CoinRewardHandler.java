/*
 * Receives the claimed amount from CoinQueryThread on the tracker's handler thread. For a positive
 * amount it credits the user in UserDao, shows a notification whose sound follows the user
 * setting, and advances the task stage through saveStageProgress.
 */
package com.nortaren.android.widget;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.UiUtils;

class CoinRewardHandler extends Handler
{
	final AppUsageTracker tracker;

	CoinRewardHandler(AppUsageTracker tracker)
	{
		super();
		this.tracker = tracker;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// msg.obj is the autoboxed float from CoinQueryThread. A zero amount skips all updates, so
		// the stage stays unchanged.
		float amount = (Float)msg.obj;
		if (amount > 0)
		{
			//修改用户现金
			UserDao.getInstance(tracker.context).addCoins(tracker.userInfo.getUname(), amount);
			String subject = "赛红包";
			String notice = "您获得了" + amount + "元的现金红包";
			UiUtils.showNotification(tracker.context, subject, notice, tracker.userInfo.isPlayAudio(), false);
			
			//更新task记录
			tracker.saveStageProgress();
		}
	}
}
