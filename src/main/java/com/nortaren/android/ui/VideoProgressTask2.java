package com.nortaren.android.ui;

import java.util.TimerTask;

/**
 * Moves the seek bar to the playback position unless the user is dragging it.
 */
class VideoProgressTask2 extends TimerTask
{	
	final VideoPreparedListener2 owner;
	
	VideoProgressTask2(VideoPreparedListener2 tmp)
	{
		this.owner = tmp;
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
