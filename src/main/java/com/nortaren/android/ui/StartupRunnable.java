/*
 * Runnable that, when run, calls UiUtils.gotoMain with the start activity's activity field.
 */
package com.nortaren.android.ui;

import com.nortaren.android.image.UiUtils;

class StartupRunnable implements Runnable
{
	final AppStartActivity activity;

	StartupRunnable(AppStartActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		UiUtils.gotoMain(activity.activity);
	}
}
