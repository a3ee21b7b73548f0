/*
 * Landscape activity that plays the video whose URL arrives in the video_url extra on a
 * SurfaceView, keeping the screen on. setup finds the views and builds a MediaPlayer, handing it
 * with the URL to a VideoSurfaceCallback and registering prepared and completion listeners that
 * take this activity. The isPrepared flag gates play, pause, seek and completion calls into the
 * player. Taps on the surface toggle play and pause, the seek bar seeks when released, the close
 * button pauses and finishes, and onDestroy cancels the timer and releases the player.
 */
package com.nortaren.android.ui;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.DeviceInfo;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.widget.video.VideoSurfaceCallback;

import java.util.Timer;

/**
 * 视频播放
 */
public class VideoActivity extends BaseActivity
{

	private RelativeLayout videoLayout; // 视频条父容器

	SurfaceView videoView; // 视频

	private SurfaceHolder surfaceHolder;

	MediaPlayer mediaPlayer; // 播放器

	private ImageView playButton; // 播放按钮

	private LinearLayout controlBar; // 控制条父容器

	private ImageView volumeIcon; // 喇叭

	SeekBar seekBar;

	private TextView durationText; // 时长

	private ImageView closeButton; // 关闭

	private String videoUrl; // 视频的URL

	/**
	 * Last seek bar value, in milliseconds, that the user released the bar at.
	 */
	private int currentProgress = 0; // 当前进度时间
	
	/**
	 * Cancelled and cleared in onDestroy when set.
	 */
	Timer progressTimer = null;

	/**
	 * True while the user is dragging the seek bar, from start to stop of tracking touch.
	 */
	boolean isSeeking = false;

	private boolean isHidden = false;

	/**
	 * Starts false and is set back to false if player setup throws; while false, playback, pause
	 * and seeking skip the player.
	 */
	boolean isPrepared = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		videoUrl = getIntent().getStringExtra("video_url"); // 接受传值过来的视频地址数据

		setContentView(R.layout.video);

		setup();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(progressTimer != null)
		{
			progressTimer.cancel();
			progressTimer = null;
		}

		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPause()
	{
		// Pausing here stops playback when the activity leaves the foreground; the surface is
		// hidden now and shown again in onResume.
		pausePlayback();
		super.onPause();
		videoView.setVisibility(View.GONE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		videoView.setVisibility(View.VISIBLE);
	}

	private void setup()
	{
		findViews();

		setupPlayer();
	}

	private void findViews()
	{
		videoLayout = findViewById(R.id.video_layout);

		// 视频surface
		videoView = findViewById(R.id.video_view);
		// 视频播放按钮
		playButton = findViewById(R.id.video_play);
		// 视频底部播放条
		controlBar = findViewById(R.id.video_ctrl);

		// 喇叭播放效果
		volumeIcon = findViewById(R.id.video_vol);
		// 进度条
		seekBar = findViewById(R.id.video_seekbar);
		// 视频的时间长度
		durationText = findViewById(R.id.video_len);
		// 退出按钮
		closeButton = findViewById(R.id.video_full);
	}

	private void setupPlayer()
	{
		videoLayout.setVisibility(View.VISIBLE);

		volumeIcon.setImageResource(R.drawable.audio3);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener());

		videoView.setOnClickListener(new PlayToggleListener());

		closeButton.setOnClickListener(new CloseClickListener());

		mediaPlayer = new MediaPlayer();
		videoView.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		controlBar.setVisibility(View.GONE);

		try
		{
			mediaPlayer.reset();

			// The player and URL are handed to VideoSurfaceCallback; no data source is set in this
			// method.
			surfaceHolder = videoView.getHolder();
			// 设置SurfaceView回调
			surfaceHolder.addCallback(new VideoSurfaceCallback(activity,
					mediaPlayer, videoUrl));
			// On API 11 and later this type is ignored and set automatically.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// 设置MediaPlayer监听
			mediaPlayer
					.setOnPreparedListener(new VideoPreparedListener(this));
			mediaPlayer.setOnCompletionListener(new VideoCompletionListener(
					this));
		}
		catch (Exception e)
		{
			LogUtil.log(activity.getClass(),
					"openVideo | exception, errmsg=" + e.getMessage());
			isPrepared = false;
		}
	}

	/**
	 * Returns the UI to the stopped state with the bar at 0; only a prepared player is rewound and
	 * has its full length shown.
	 */
	public void onPlaybackCompleted()
	{
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.play_ic_stop);
		volumeIcon.setImageResource(R.drawable.audio3);
		seekBar.setProgress(0); // 视频播放完毕，进度条回到0

		if (mediaPlayer != null && isPrepared)
		{
			mediaPlayer.seekTo(0);
			showDuration(mediaPlayer.getDuration()); // 显示总共时长
		}
	}

	public void startPlayback()
	{
		playButton.setVisibility(View.GONE); // 隐藏播放键
		volumeIcon.setImageResource(R.drawable.audio_icon);
		((AnimationDrawable) volumeIcon.getDrawable()).start(); // 开始喇叭播放效果
		if (mediaPlayer != null && isPrepared)
		{
			mediaPlayer.start();
		}
	}

	public void pausePlayback()
	{
		playButton.setVisibility(View.VISIBLE); // 显示播放按钮
		playButton.setImageResource(R.drawable.play_ic_stop);
		volumeIcon.setImageResource(R.drawable.audio3);

		if (mediaPlayer != null && isPrepared)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.pause();
			}
		}
	}

	/**
	 * Shows whole seconds with a leading zero below 10 and no minute split: 7500 ms gives 07" and
	 * 65000 ms gives 65".
	 */
	final void showDuration(int ms)
	{
		int s = ms / 1000; // 变成秒
		if (s < 10)
		{
			durationText.setText("0" + s + "\"");
		}
		else
		{
			durationText.setText(s + "\"");
		}
	}

	/**
	 * Fits the video to the screen width keeping its aspect ratio, shrinks to the screen height if
	 * it is too tall, and centres it. With a 1920x1080 screen and a 640x480 video, height is
	 * 1920*480/640 = 1440, over 1080, so height becomes 1080 and width 1080*640/480 = 1440.
	 * Integer division truncates, and a zero video size leaves the layout unchanged.
	 */
	final void adjustVideoSize()
	{
		// 单位是象素
		DisplayMetrics dm = DeviceInfo.getDisplayMetrics(activity);

		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();

		LogUtil.log(activity.getClass(),
				"video width=" + videoWidth + ", height=" + videoHeight + ", screen width="
						+ dm.widthPixels + ", height=" + dm.heightPixels);

		if (videoWidth != 0 && videoHeight != 0)
		{
			// 适应屏幕宽度，高度按比例自动计算
			int width = dm.widthPixels;
			int height = (width * videoHeight) / videoWidth; // 保持横纵比例

			// 如果视频高度超过屏幕高度，则宽度也需要按比例修改
			if (height > dm.heightPixels)
			{
				height = dm.heightPixels;
				width = (height * videoWidth) / videoHeight;
			}
			
			ViewGroup.LayoutParams videoParams = new RelativeLayout.LayoutParams(width, height);
			LogUtil.log(activity.getClass(), "finally width=" + videoParams.width + ", height=" + videoParams.height);
			((RelativeLayout.LayoutParams) videoParams).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(videoParams);
		}
	}

	// 视频窗口点击
	class PlayToggleListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Taps are ignored until prepared; a tap while playing pauses and shows the control
			// bar, otherwise it hides the bar and starts.
			if (mediaPlayer != null && isPrepared)
			{
				volumeIcon.setImageResource(R.drawable.audio_icon);
				if (mediaPlayer.isPlaying())
				{
					controlBar.setVisibility(View.VISIBLE);
					pausePlayback();
				}
				else
				{
					controlBar.setVisibility(View.GONE); // 隐藏播放条
					startPlayback();
				}
			}
		}
	}

	// 视频窗口点击关闭
	class CloseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			pausePlayback();
			videoView.setVisibility(View.GONE);
			
			finish();
			// Called after finish, this uses no enter animation and fades the closing screen out.
			overridePendingTransition(0, //
					R.anim.fragment_fadeout);
		}
	}

	// 拖动进度条
	class SeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar bar, int process,
				boolean fromUser)
		{
			// Progress is shown as milliseconds and this fires for drags and programmatic changes
			// alike, including the reset to 0 on completion.
			if (mediaPlayer != null && isPrepared)
			{
				showDuration(process);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar)
		{
			isSeeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar)
		{
			currentProgress = bar.getProgress();
			isSeeking = false;

			if (mediaPlayer != null && isPrepared)
			{
				// The player seeks once, on release, to the bar's value taken as milliseconds.
				mediaPlayer.seekTo(currentProgress);
				showDuration(currentProgress);
			}
		}
	}

}
