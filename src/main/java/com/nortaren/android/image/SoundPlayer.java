/*
 * Plays raw sound resources once; play and playMoney each pick a fixed resource and defer to
 * playRaw.
 */
package com.nortaren.android.image;

import android.content.Context;
import android.media.MediaPlayer;

import com.nortaren.android.R;

public class SoundPlayer
{
	public static void play(Context cxt, MediaPlayer.OnCompletionListener listener)
	{
		playRaw(cxt, listener, R.raw.ao);
	}

	public static void playMoney(Context cxt, MediaPlayer.OnCompletionListener listener)
	{
		playRaw(cxt, listener, R.raw.money);
	}

	public static void playRaw(Context cxt, MediaPlayer.OnCompletionListener listener, int resId)
	{
		MediaPlayer mp = MediaPlayer.create(cxt, resId);
		// With no listener the player releases itself on completion; a caller's listener takes
		// over that duty.
		if (listener == null)
		{
			mp.setOnCompletionListener(new ReleaseOnCompletion());
		}
		else
		{
			mp.setOnCompletionListener(listener);
		}
		mp.start();
	}
}
