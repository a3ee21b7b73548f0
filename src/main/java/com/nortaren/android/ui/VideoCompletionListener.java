/*
 * When VideoActivity's video ends after a successful prepare, reports completion to the activity,
 * hides the video view, finishes the activity and fades it out with fragment_fadeout and no enter
 * animation.
 */
package com.nortaren.android.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.nortaren.android.R;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
	final VideoActivity activity;
	
	VideoCompletionListener(VideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (activity.isPrepared)
		{
			activity.onPlaybackCompleted();
			activity.videoView.setVisibility(View.GONE);
			activity.finish();
			activity.overridePendingTransition(0, R.anim.fragment_fadeout);
		}
	}
}
