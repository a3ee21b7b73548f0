/*
 * Once VideoActivity's player is prepared with real dimensions, marks the video prepared, resizes
 * the view, rewinds to the start, sizes the seek bar to the duration, starts playback and
 * schedules VideoProgressTask.
 */
package com.nortaren.android.ui;

import android.media.MediaPlayer;

import java.util.Timer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{	
	final VideoActivity activity;
	
	VideoPreparedListener(VideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		int videoWidth = activity.mediaPlayer.getVideoWidth();
		int videoHeight = activity.mediaPlayer.getVideoHeight();
		
		// A zero width or height, as MediaPlayer reports when there is no video or the size is
		// unknown, leaves isPrepared false, so VideoCompletionListener then does nothing.
		if (videoWidth != 0 && videoHeight != 0) 
		{
			activity.isPrepared = true;
		
			activity.adjustVideoSize();
			
			activity.mediaPlayer.seekTo(0);
			
			int duration = activity.mediaPlayer.getDuration();
			activity.seekBar.setMax(duration);
			activity.seekBar.setProgress(0);
			activity.showDuration(duration);
				
			activity.startPlayback();
			
			//启动进度条更新计时器
			activity.progressTimer = new Timer();
			// The task runs at once and then every 10 ms on the timer's thread.
			activity.progressTimer.schedule(new VideoProgressTask(this), 0, 10);
		}
	}
}
