package com.nortaren.android.widget.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.nortaren.android.image.LogUtil;

/**
 * Binds a video player to its surface: once the surface exists the player draws on it, and the
 * first time the local file is set as the source and prepared asynchronously. The owner attaches
 * the prepared and completion listeners, pauses in onPause and releases the player in onDestroy.
 */
public class VideoSurfaceCallback implements SurfaceHolder.Callback
{
	final Activity activity;
	final MediaPlayer player;
	final String localPath;

	/** The owners hide the surface in onPause, so it is created again on every resume. */
	private boolean sourceSet = false;

	public VideoSurfaceCallback(Activity activity, MediaPlayer player, String localPath)
	{
		this.activity = activity;
		this.player = player;
		this.localPath = localPath;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// Done on every creation, because each resume brings a new surface and
			// surfaceDestroyed dropped the old one.
			player.setDisplay(holder);
			// The source is set only once. A MediaPlayer already past its idle state throws on
			// setDataSource.
			if (!sourceSet)
			{
				// The flag is set before the calls, so a failure is only logged and is not retried
				// on the next surface.
				sourceSet = true;
				player.setDataSource(localPath);
				player.prepareAsync();
			}
		}
		catch (Exception e)
		{
			LogUtil.log(activity.getClass(), "surfaceCreated | exception, errmsg=" + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try
		{
			// Only the surface is detached. The player keeps its prepared state for the next
			// surface.
			player.setDisplay(null);
		}
		catch (Exception e)
		{
			LogUtil.log(activity.getClass(), "surfaceDestroyed | exception, errmsg=" + e.getMessage());
		}
	}
}
