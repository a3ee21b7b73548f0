/*
 * Timer task that copies the video player's current position into the seek bar on each tick,
 * skipping ticks while isSeeking is set.
 */
package com.nortaren.android.ui;

import java.util.TimerTask;

class VideoProgressTask extends TimerTask
{	
	final VideoPreparedListener owner;
	
	VideoProgressTask(VideoPreparedListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if (!owner.activity.isSeeking)
		{
			owner.activity.seekBar.setProgress(owner.activity.mediaPlayer.getCurrentPosition());
		}
	}
}
