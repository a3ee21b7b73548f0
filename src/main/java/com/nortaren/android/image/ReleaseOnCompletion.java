/*
 * Frees a MediaPlayer as soon as its playback finishes.
 */
package com.nortaren.android.image;

import android.media.MediaPlayer;

final class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener
{
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		mp.release();
	}
}
