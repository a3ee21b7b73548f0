/*
 * TimerTask that runs one foreground check of its AppUsageTracker on each tick of the tracker's
 * Timer.
 */
package com.nortaren.android.widget;

import java.util.TimerTask;

class UsageTimerTask extends TimerTask
{
	final AppUsageTracker tracker;

	UsageTimerTask(AppUsageTracker tracker)
	{
		super();
		this.tracker = tracker;
	}
	
	@Override
	public void run()
	{
		tracker.checkForegroundApp();
	}
}
