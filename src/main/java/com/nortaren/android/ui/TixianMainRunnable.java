/*
 * Runnable that calls the activity's loadCoins on whichever thread runs it.
 */
package com.nortaren.android.ui;

class TixianMainRunnable implements Runnable
{
	final TixianMain activity;
	
	TixianMainRunnable(TixianMain activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.loadCoins(); 
	}
}
