/*
 * Runs one quiz round for the current user. On start it resumes a stored question that is neither
 * right nor wrong, or shows the rules dialog when four hours have passed, or shows a no-task panel
 * once today's tasks reach the user's limit, or else starts a background load of a new question.
 * The question's media is shown as an image, an audio clip or a video, and each player kind has
 * its own MediaPlayer, prepared flag and progress timer. The start button opens a bottom dialog
 * with up to four choices; a choice sets the CORRECT or WRONG bit in the question's status and
 * saves it through QuestionDao. The next button may record a task, then deletes the stored
 * question and its file and relaunches this activity with from set to question.
 */
package com.nortaren.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.account.Question;
import com.nortaren.android.db.QuestionDao;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.BitmapUtil;
import com.nortaren.android.image.DeviceInfo;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.SoundPlayer;
import com.nortaren.android.image.StorageUtils;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.LoadingDialog;
import com.nortaren.android.widget.MessageInfoFactory;
import com.nortaren.android.widget.TaskBase;
import com.nortaren.android.widget.video.VideoSurfaceCallback;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class QuestionActivity extends BaseActivity {

	// bits kept in Question.status
	public static int FLAG_VIEWED = 0x01;
	/**
	 * The flags are OR-ed into status, so a viewed question answered wrong holds 0x01 | 0x04 =
	 * 0x05; loadPendingQuestion tests the CORRECT and WRONG bits one by one.
	 */
	public static int FLAG_CORRECT = 0x02;
	public static int FLAG_WRONG = 0x04;
	
	protected RelativeLayout startQuizLayout;
	protected Button startQuizButton;
	protected ImageView adsImageView;
	
	private RelativeLayout videoLayout;
	private SurfaceView videoView;
	private ImageView videoPlayButton;
	private LinearLayout videoControls;
	private ImageView videoVolIcon;
	SeekBar videoSeekBar;
	private TextView videoLenText;
	private ImageView videoFullButton;
	
	/**
	 * Created in setupVideo only for video questions and null otherwise, which the play, pause and
	 * seek paths check before use.
	 */
	MediaPlayer videoPlayer;
	/**
	 * Guards starts, pauses and seeks on videoPlayer; while false, a tap on the video reports a
	 * playback error instead of playing.
	 */
	boolean videoPrepared;
	/**
	 * True from the start of a drag on the video seek bar until release, when the dragged position
	 * is applied.
	 */
	boolean videoSeeking;


	private RelativeLayout noTaskLayout;
	private Button noTaskGoButton;

	protected Dialog ruleDialog;
	protected TextView ruleNameText;
	protected TextView ruleText;

	protected Dialog quizDialog;
	private RelativeLayout resultLayout;
	Button nextButton;

	private Button hintButton;
	private Button choiceButton1;
	private Button choiceButton2;
	private Button choiceButton3;
	private Button choiceButton4;

	/**
	 * Loaded from QuestionDao by user name and null when none is stored; the answer and hint
	 * handlers read it without a null check.
	 */
	Question currentQuestion = null;
	Bitmap questionBitmap = null;
	
	private LinearLayout audioLayout;
	private ImageView audioVolIcon;
	SeekBar audioSeekBar;
	private TextView audioLenText;
	/**
	 * Position in milliseconds taken from the audio seek bar when a drag ends, then passed to
	 * seekTo.
	 */
	private int audioProgress;
	boolean audioSeeking;
	MediaPlayer audioPlayer;
	private Timer audioTimer = null;
	/**
	 * False until the first tap on the audio panel, which starts playback and the progress timer;
	 * later taps only toggle pause and resume.
	 */
	private boolean audioTimerStarted;
	boolean audioPrepared;
	
	private int videoProgress;
	private Timer videoTimer = null;
	private boolean videoTimerStarted;
	
	protected LoadingDialog loadingDialog;
	/**
	 * Decides where the no-task button leads; it defaults to myinfo when the extra is missing or
	 * empty.
	 */
	String fromPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.question);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap reference is dropped here, without recycling. Each timer is cancelled
		// and each player released, and the fields are nulled so later checks treat them as gone.
		if (questionBitmap != null) {
			questionBitmap = null;
		}
		if (audioTimer != null) {
			audioTimer.cancel();
			audioTimer = null;
		}
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		if (videoTimer != null) {
			videoTimer.cancel();
			videoTimer = null;
		}
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
	}

	public void onPause() {
		pauseAudio();
		pauseVideo();
		super.onPause();
		// Both players are paused before the video view is hidden; onResume makes it visible
		// again.
		videoView.setVisibility(View.GONE);
	}

	public void onResume() {
		super.onResume();
		// A question already loaded is read again from the store, so status bits saved while
		// paused are seen.
		if (currentQuestion != null) {
			QuestionDao dao = QuestionDao.getInstance(activity);
			currentQuestion = dao.findByUname(userInfo.getUname());
		}
		videoView.setVisibility(View.VISIBLE);				
	}

	protected void initViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromPage = bundle.getString("from");
		}
		if (fromPage == null || fromPage.isEmpty()) {
			fromPage = "myinfo";
		}
		adsImageView = findViewById(R.id.ads_show_imgview);
		startQuizLayout = findViewById(R.id.kaishidati);
		startQuizButton = findViewById(R.id.kaishidati_btn);

		noTaskLayout = findViewById(R.id.no_task_layout);
		noTaskGoButton = findViewById(R.id.no_task_go);

		startQuizButton.setOnClickListener(new ShowQuestionClickListener());
		noTaskGoButton.setOnClickListener(new BackClickListener());

		// The rule dialog has to exist before checkTaskLimit runs, because checkRuleDialog may
		// show it.
		setupRuleDialog();
		loadingDialog = LoadingDialog.createDialog(activity);
		loadingDialog.setMessage("加载中…");
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

		// setupPlayers must run before checkTaskLimit, because a pending question shows its media
		// at once and needs the quiz dialog and media views already found.
		setupPlayers();
		checkTaskLimit();
	}
	
	protected void setupPlayers(){
		setupQuizDialog();
		findAudioViews();
		findVideoViews();
	}

	private void setupRuleDialog() {
		ruleDialog = new Dialog(activity, R.style.MyDialog);
		ruleDialog.setContentView(R.layout.rule_dialog);
		ruleNameText = ruleDialog.findViewById(R.id.rule_name);
		ruleText = ruleDialog.findViewById(R.id.rule);
		ruleDialog.setCanceledOnTouchOutside(false);

		ruleDialog.findViewById(R.id.rule_yes).setOnClickListener(new RuleYesClickListener());
	}

	protected void checkTaskLimit() {
		// The OR short-circuits, so with a pending question the rules check does not run and the
		// rule time is not updated.
		boolean hasQuestion = loadPendingQuestion() || checkRuleDialog();
		if (!hasQuestion) {
			TaskDao dao = TaskDao.getInstance(activity);
			String uname = userInfo.getUname();
			// With a limit of 5, five due tasks show the no-task panel, while four start loading a
			// new question.
			if (dao.queryDue(uname).size() >= userInfo.getMaxTodayTask()) {
				noTaskLayout.setVisibility(View.VISIBLE);
			} else {
				showRedPacketLoading();
			}
		}
	}
	
	public void app_down(){
		TaskDao dao = TaskDao.getInstance(activity);
		String uname = userInfo.getUname();
		// The download starts only when this user has no task row for the question's package, so a
		// repeated call does not queue it twice.
		if (dao.queryByUnameAndPackage(uname, currentQuestion.appPackage) == null) {
			UiUtils.showNotification(activity, "赛红包", "正在下载"+currentQuestion.adBrand, 
					false, true);
			TaskBase tb = new TaskBase(activity, userInfo, currentQuestion);
			tb.loadTask();
		}
	}

	protected boolean checkRuleDialog() {
		boolean showResult = false;
		long showTime = userInfo.getDatiLastShowrule();
		long currentTime = System.currentTimeMillis();
		// the rules are shown again after four hours
		if (currentTime - showTime >= 4 * 60 * 60 * 1000) {
			// The time is saved before the dialog shows, so another check within 14,400,000 ms
			// (four hours) returns false.
			userInfo.setDatiLastShowrule(currentTime);
			ruleDialog.show();
			ruleNameText.setText("答题规则");
			ruleText.setText(getString(R.string.wenda_rule));
			showResult = true;
		}
		return showResult;
	}

	protected boolean loadPendingQuestion() {
		QuestionDao dao = QuestionDao.getInstance(activity);
		currentQuestion = dao.findByUname(userInfo.getUname());
		// A question is pending only while neither result bit is set; for example status 0x01 is
		// pending, while 0x03 or 0x05 is not.
		boolean hasQuestion = (currentQuestion != null)
				&& (((currentQuestion.status & FLAG_WRONG) != FLAG_WRONG) 
						&& ((currentQuestion.status & FLAG_CORRECT) != FLAG_CORRECT));
		if (hasQuestion) {
			showQuestionMedia();
		}
		return hasQuestion;
	}

	protected void showAdsPanel() {
		startQuizLayout.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.ads_kaishidati);
		startQuizLayout.startAnimation(anim);
		// The listener gets this activity and is set right after the animation is started on the
		// panel.
		anim.setAnimationListener(new AdsAnimationListener(this));
	}


	/**
	 * Each media kind is set up at most once. An existing bitmap or player blocks a second setup,
	 * and an unknown media type shows nothing.
	 */
	final void showQuestionMedia() {
		if (currentQuestion != null) {
			if (currentQuestion.type.equals("image")) {
				if (questionBitmap == null) {
					// The image view is sized to the full screen width and height before the
					// picture is loaded into it.
					DisplayMetrics dm = DeviceInfo.getDisplayMetrics(activity);
					LinearLayout.LayoutParams params= 
							new LinearLayout.LayoutParams(dm.widthPixels,dm.heightPixels);
					adsImageView.setLayoutParams(params);
					loadQuestionImage(currentQuestion.localPath, currentQuestion.article);
				}
			} else if (currentQuestion.type.equals("audio")) {
				if (audioPlayer == null) {
					setupAudio();
				}
			} else if (currentQuestion.type.equals("video")) {
				if (videoPlayer == null){
					setupVideo();
				}
			}
		}
	}

	/**
	 * The cached file is tried first, and only a decoded bitmap from it shows the start panel
	 * here. When the path is empty, the file is missing or decoding gives null, the image is
	 * fetched from url on a background thread whose result goes to QuestionImageHandler.
	 */
	private void loadQuestionImage(String cache, String url) {
		if (!StringUtils.isEmpty(cache)) {
			File file = new File(cache);
			if (file.exists()) {
				questionBitmap = BitmapUtil.decodeFile(cache);
				adsImageView.setImageBitmap(questionBitmap);
				showAdsPanel();
			}
		}

		if (questionBitmap == null && !StringUtils.isEmpty(url)) {
			QuestionImageHandler handler = new QuestionImageHandler(this);
			LoadBitmapThread thread = new LoadBitmapThread(this, url, handler);
			thread.start();
		}
	}

	private void setupQuizDialog() {
		quizDialog = new Dialog(activity, R.style.dialog_bantou);
		quizDialog.setContentView(R.layout.dati_dialog);
		quizDialog.setCanceledOnTouchOutside(false);
		quizDialog.setCancelable(true);
		// Back key presses on the quiz dialog go to BackKeyListener.
		quizDialog.setOnKeyListener(new BackKeyListener(this));
		quizDialog.getWindow().setWindowAnimations(R.style.AnimKaishidati);
		Window dialogWindow = quizDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog spans 90% of the screen width, e.g. 972 px on a 1080 px screen, at the bottom
		// edge with height fitted to content.
		lp.width = (int) (dm.widthPixels * 0.9);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		resultLayout = quizDialog.findViewById(R.id.dati_result_layout);
		nextButton = quizDialog.findViewById(R.id.dati_next_btn);
		hintButton = quizDialog.findViewById(R.id.dati_tishi_btn);
		nextButton.setOnClickListener(new NextClickListener());
		hintButton.setOnClickListener(new HintClickListener());
	}

	protected void showQuestion() {
		quizDialog.show();
		// Until an answer is chosen, only the hint button shows; both answer paths swap it for the
		// next button.
		nextButton.setVisibility(View.GONE);
		hintButton.setVisibility(View.VISIBLE);
		TextView questionText = quizDialog.findViewById(R.id.ads_dati_question);
		questionText.setText(currentQuestion.question);

		choiceButton1 = quizDialog.findViewById(R.id.dati_choice_btn_1);
		choiceButton2 = quizDialog.findViewById(R.id.dati_choice_btn_2);
		choiceButton3 = quizDialog.findViewById(R.id.dati_choice_btn_3);
		choiceButton4 = quizDialog.findViewById(R.id.dati_choice_btn_4);
		choiceButton1.setText("  A. " + currentQuestion.optionA);
		choiceButton1.setOnClickListener(new ChoiceClickListener());
		choiceButton2.setText("  B. " + currentQuestion.optionB);
		choiceButton2.setOnClickListener(new ChoiceClickListener());
		choiceButton3.setText("  C. " + currentQuestion.optionC);
		choiceButton3.setOnClickListener(new ChoiceClickListener());
		choiceButton4.setText("  D. " + currentQuestion.optionD);
		choiceButton4.setOnClickListener(new ChoiceClickListener());

		// Choices with empty text are hidden, so a question with two options shows only buttons A
		// and B.
		if (StringUtils.isEmpty(currentQuestion.optionA)) {
			choiceButton1.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(currentQuestion.optionB)) {
			choiceButton2.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(currentQuestion.optionC)) {
			choiceButton3.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(currentQuestion.optionD)) {
			choiceButton4.setVisibility(View.GONE);
		}
	}

	/**
	 * The choices and the next button are disabled while FetchQuestionCoinsThread runs, so a second tap
	 * cannot start another request.
	 */
	protected void onAnswerCorrect() {
		resultLayout.setVisibility(View.VISIBLE);
		disableChoices();
		nextButton.setClickable(false);
		nextButton.setText("答对啦～加钱中…");
		RedBagResultHandler handler = new RedBagResultHandler(this);
		FetchQuestionCoinsThread thread = new FetchQuestionCoinsThread(this, handler);
		thread.start();
	}

	protected void showRedPacketLoading() {
		// setMessage returns the dialog, which is stored back into the field before it is shown.
		loadingDialog = loadingDialog.setMessage("红包努力准备中…");
		UiUtils.showDialog(loadingDialog);
		QuestionResultHandler handler = new QuestionResultHandler(this);
		// The new question is loaded off the main thread and its result is delivered through
		// QuestionResultHandler.
		LoadQuestionThread thread = new LoadQuestionThread(this, handler);
		thread.start();
	}

	private void onAnswerWrong() {
		nextButton.setVisibility(View.VISIBLE);
		hintButton.setVisibility(View.GONE);
		nextButton.setClickable(true);
		disableChoices();
		nextButton.setText("答错啦～点击抢下个红包");
		// The WRONG bit is saved at once, so a restart does not offer this question as pending
		// again.
		currentQuestion.status |= FLAG_WRONG;
		QuestionDao dao = QuestionDao.getInstance(activity);
		dao.updateStatus(userInfo.getUname(), currentQuestion);
		
		if (userInfo.isPlayAudio()) {
			// The sound player is released when playback completes.
			SoundPlayer.play(activity, new PlayerReleaseListener());
		}
	}

	private void onChoiceCorrect() {
		nextButton.setVisibility(View.VISIBLE);
		hintButton.setVisibility(View.GONE);
		// onAnswerCorrect starts the coin request first; the CORRECT bit is then set and saved.
		onAnswerCorrect();	
		currentQuestion.status |= FLAG_CORRECT;
		QuestionDao dao = QuestionDao.getInstance(activity);
		dao.updateStatus(userInfo.getUname(), currentQuestion);
	}

	/**
	 * Dismisses the dialog, removes the stored question and its media file, and opens a fresh
	 * instance of this activity so the round starts over.
	 */
	void finishAndRestart() {
		quizDialog.dismiss();
		// A failed file delete is ignored, so the stored question is still removed.
		try {
			StorageUtils.deleteFile(currentQuestion.localPath);
		} catch (Exception e) {
		}
		QuestionDao dao = QuestionDao.getInstance(activity);
		dao.deleteByUname(userInfo.getUname());

		// With from set to question, the new instance's no-task button leads to TaskMgr instead of
		// returning a result.
		Intent intent = new Intent(activity, QuestionActivity.class);
		intent.putExtra("from", "question");
		startActivity(intent);
		finish();
	}

	private void disableChoices() {
		choiceButton1.setClickable(false);
		choiceButton2.setClickable(false);
		choiceButton3.setClickable(false);
		choiceButton4.setClickable(false);
	}
	
	private void findVideoViews() {
		videoLayout = findViewById(R.id.video_layout);
		videoView = findViewById(R.id.video_view);
		videoPlayButton= findViewById(R.id.video_play);
		videoControls = findViewById(R.id.video_ctrl);
		videoVolIcon = findViewById(R.id.video_vol);
		videoSeekBar = findViewById(R.id.video_seekbar);
		videoLenText = findViewById(R.id.video_len);	
		videoFullButton = findViewById(R.id.video_full);
	}
	
	private SurfaceHolder videoHolder;
	private void setupVideo(){
		adsImageView.setVisibility(View.GONE);
		videoLayout.setVisibility(View.VISIBLE);	
		videoVolIcon.setImageResource(R.drawable.audio3);   
        videoView.setOnClickListener(new VideoClickListener()); 
        videoSeekBar.setOnSeekBarChangeListener(new VideoSeekListener());  
        videoFullButton.setOnClickListener(new VideoFullClickListener()); 
        
        videoPlayer= new MediaPlayer();
        videoView.setVisibility(View.VISIBLE);
        try {
            videoPlayer.reset();
            videoHolder = videoView.getHolder();
            // The data source and prepare are handled by VideoSurfaceCallback once the surface
            // exists. videoPrepared stays false until QuestionVideoPreparedListener sets it.
            videoHolder.addCallback(new VideoSurfaceCallback(activity, videoPlayer, currentQuestion.localPath));
            videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Both listeners are attached in the same pass that registers the surface callback
            // that prepares the player.
            videoPlayer.setOnPreparedListener(new QuestionVideoPreparedListener(this));  
            videoPlayer.setOnCompletionListener(new QuestionVideoCompletionListener(this));
        } catch (Exception e) {
        	LogUtil.log(activity.getClass() , "openVideo | exception, errmsg="+e.getMessage());
        	videoPrepared = false;
        }	
	}
	
	class VideoFullClickListener implements View.OnClickListener{
		public void onClick(View v) {
			pauseVideo();
			// Playback is paused first; the full-screen activity gets the local file path only
			// when the player is prepared.
			if (videoPrepared) {
				Intent intent = new Intent(activity, VideoActivity.class);
				intent.putExtra("video_url", currentQuestion.localPath);
				startActivity(intent);
			} else {
				UiUtils.showToast(activity,"视频出现错误");
			}
		}
	}
	
	class VideoSeekListener implements SeekBar.OnSeekBarChangeListener {

		public void onStopTrackingTouch(SeekBar seekBar) {
			// The bar's progress is passed straight to seekTo, so it is treated as milliseconds.
			videoProgress = seekBar.getProgress();
			videoSeeking = false;
			if (videoPlayer != null && videoPrepared) {
				videoPlayer.seekTo(videoProgress);
				updateVideoTime(videoProgress);
			}
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			videoSeeking = true;
		}
		
		/**
		 * The time label follows the bar during drags and timer updates, but only once the player
		 * is prepared.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (videoPlayer != null && videoPrepared) {
				updateVideoTime(progress);
			}
		}		
	}
	
	class VideoClickListener implements View.OnClickListener{
		final QuestionActivity activity = QuestionActivity.this;
		public void onClick(View v) {
			if (videoPlayer != null) {
				// An unprepared player counts as an error, which also marks the question wrong.
				if (videoPrepared == false) {
					onPlaybackError();
					return;
				}
				videoVolIcon.setImageResource(R.drawable.audio_icon); 
				// The first tap starts playback and a timer that fires every 10 ms from now; later
				// taps toggle pause and resume.
				if (videoTimerStarted == false) {	
					videoTimerStarted = true;
					resumeVideo();
					videoTimer = new Timer();
					videoTimer.schedule(new QuestionVideoProgressTask(this), 0, 10);
				} else if (videoPlayer.isPlaying()) {
					pauseVideo();
				} else {
					resumeVideo();
				}
			}
		}			
	}
	
	/**
	 * Shows the play button in its idle image and resets the bar to zero.
	 */
	public void onVideoPrepared() {  
    	videoPlayButton.setVisibility(View.VISIBLE);
    	videoPlayButton.setImageResource(R.drawable.play_ic_stop);
		videoVolIcon.setImageResource(R.drawable.audio3);
		videoSeekBar.setProgress(0);
		if (videoPlayer != null && videoPrepared) {
			// Back to the start, where the bar stands. The label then shows the full duration.
			videoPlayer.seekTo(0);
			updateVideoTime(videoPlayer.getDuration());   
		}
    }
	
	public void resumeVideo() {
		videoPlayButton.setVisibility(View.GONE);
		videoVolIcon.setImageResource(R.drawable.audio_icon);
		// The cast depends on audio_icon being an animation drawable; the animation runs while
		// playing.
		AnimationDrawable anim = (AnimationDrawable)videoVolIcon.getDrawable();
		anim.start();
		if (videoPlayer != null && videoPrepared) {
			// Playback goes on from where it was paused or where the bar was dragged to.
			videoPlayer.start();
		}
	}
	
	public void pauseVideo() {
		videoPlayButton.setVisibility(View.VISIBLE);
    	videoPlayButton.setImageResource(R.drawable.play_ic_stop);
		videoVolIcon.setImageResource(R.drawable.audio3);
		// pause is called only on a prepared player that is playing.
		if (videoPlayer != null && videoPrepared && videoPlayer.isPlaying()) {
			videoPlayer.pause();
		}
	}
	
	/**
	 * Whole seconds with truncation and a leading zero below ten: 7500 ms gives 07" and 42000 ms
	 * gives 42".
	 */
	final void updateVideoTime(int duration) {
		int secs = duration / 1000;
		if (secs < 10) {
			videoLenText.setText("0" +secs+ "\"");
		} else {
			videoLenText.setText(secs+ "\"");
		}	
	}
	
	/**
	 * Sets the WRONG bit and saves it, so this question is no longer treated as pending.
	 */
	void onPlaybackError() {
		UiUtils.showToast(activity,"播放出现错误");
		currentQuestion.status |= FLAG_WRONG;
		QuestionDao dao = QuestionDao.getInstance(activity);
		dao.updateStatus(userInfo.getUname(), currentQuestion);
	}
	
	/**
	 * Fits the video to the screen width and keeps its aspect: a 1280x720 video on a 1080 px wide
	 * screen gets height 720*1080/1280 = 607. Zero sizes return early, which also avoids dividing
	 * by zero.
	 */
	final void adjustVideoSize() {
		DisplayMetrics dm = DeviceInfo.getDisplayMetrics(activity);
		int videoWidth = videoPlayer.getVideoWidth();
		int videoHeight = videoPlayer.getVideoHeight();
		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}
		int newWidth = dm.widthPixels;
		int newHeight = (videoHeight*newWidth) / videoWidth;
        RelativeLayout.LayoutParams params = new 
        		RelativeLayout.LayoutParams(newWidth, newHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView.setLayoutParams(params);
	}
	
	private void findAudioViews(){
		audioLayout = findViewById(R.id.audio_layout);
		audioVolIcon = findViewById(R.id.audio_vol);
		audioSeekBar = findViewById(R.id.audio_seekbar);
		audioLenText = findViewById(R.id.audio_len);		
	}

	/**
	 * Hides the image and shows the audio panel, then prepares the local file asynchronously.
	 */
	private void setupAudio(){
		adsImageView.setVisibility(View.GONE);
		audioLayout.setVisibility(View.VISIBLE);	
		audioVolIcon.setImageResource(R.drawable.audio3);
		
		audioLayout.setOnClickListener(new AudioClickListener());
		audioSeekBar.setOnSeekBarChangeListener(new AudioSeekListener());
		audioPlayer = new MediaPlayer();
		try {
			audioPlayer.reset();
			audioPlayer.setDataSource(currentQuestion.localPath);
			audioPlayer.prepareAsync();
			audioPlayer.setOnPreparedListener(new AudioPreparedListener(this));  
			audioPlayer.setOnCompletionListener(new AudioCompletionListener(this));
		} catch (IOException e) {
			LogUtil.log(activity.getClass(), "openAudio | exception, errmsg="+e.getMessage());
			audioPrepared = false;
		}	
	}
	
	class AudioClickListener implements View.OnClickListener{
		final QuestionActivity activity = QuestionActivity.this;
		public void onClick(View v) {
			if (audioPlayer != null) {
				// Same rules as the video tap: an unprepared player marks the question wrong, and
				// the first tap starts a 10 ms progress timer.
				if (audioPrepared == false) {
					onPlaybackError();
					return;
				}
				if (audioTimerStarted == false) {	
					audioTimerStarted = true;
					resumeAudio();
					audioTimer = new Timer();
					audioTimer.schedule(new AudioProgressTask(this), 0, 10);
				} else if (audioPlayer.isPlaying()) {
					pauseAudio();
				} else {
					resumeAudio();
				}
			}
		}			
	}
	
	class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {

		public void onStopTrackingTouch(SeekBar seekBar) {
			audioProgress = seekBar.getProgress();
			audioSeeking = false;
			if (audioPlayer != null && audioPrepared) {
				audioPlayer.seekTo(audioProgress);
				updateAudioTime(audioProgress);
			}
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			audioSeeking = true;
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (audioPlayer != null && audioPrepared) {
				updateAudioTime(progress);
			}
		}		
	}
	
	/**
	 * Resets the bar to zero, seeks to the start and shows the full duration in the label.
	 */
	public void onAudioPrepared() {  
		audioVolIcon.setImageResource(R.drawable.audio3);
		audioSeekBar.setProgress(0);
		if (audioPlayer != null && audioPrepared) {
			audioPlayer.seekTo(0);
			updateAudioTime(audioPlayer.getDuration());   
		}
    }
	
	public void resumeAudio() {
		audioVolIcon.setImageResource(R.drawable.audio_icon);
		AnimationDrawable anim = (AnimationDrawable)audioVolIcon.getDrawable();
		anim.start();
		if (audioPlayer != null && audioPrepared) {
			audioPlayer.start();
		}
	}
	
	public void pauseAudio() {
		audioVolIcon.setImageResource(R.drawable.audio3);
		// pause is called only on a prepared player that is playing.
		if (audioPlayer != null && audioPrepared && audioPlayer.isPlaying()) {
			audioPlayer.pause();
		}
	}
	
	/**
	 * Same format as updateVideoTime: 9999 ms shows 09" and 15000 ms shows 15".
	 */
	final void updateAudioTime(int duration) {
		int secs = duration / 1000;
		if (secs < 10) {
			audioLenText.setText("0" +secs+ "\"");
		} else {
			audioLenText.setText(secs+ "\"");
		}	
	}

	class HintClickListener implements View.OnClickListener {
		final QuestionActivity activity = QuestionActivity.this;

		@Override
		public void onClick(View v) {
			// The question's ad fields are turned into a message whose phone and url are shown in
			// an ad dialog with the callback.
			MessageInfoFactory.MessageInfo info = MessageInfoFactory.buildInfo(
					currentQuestion.id, currentQuestion.adBrand,
					currentQuestion.adInfo, currentQuestion.adPhone,
					currentQuestion.adLink, currentQuestion.appId,
					currentQuestion.appPackage);
			
			String phone = info.phone;
			String adsUrl = info.url;
			
			QuestionActionCallback callback = 
					new QuestionActionCallback(this, info, 
							phone, adsUrl);
			
			UiUtils.showAdDialog(QuestionActivity.this.getApplicationContext(), 
					info.actionId, info.title, info.content, info.phone, 
					info.url, callback, true);					
			
		}
	}
	
	class NextClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Only questions with a non-negative appId are recorded as tasks. Those records
			// count toward the task limit in checkTaskLimit.
			if(currentQuestion.appId >= 0){
				TaskDao dao = TaskDao.getInstance(activity);
				dao.insert(currentQuestion, StringUtils.currentTime());
			}
			finishAndRestart();
		}
	}
	
	class ChoiceClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// The stored answer is lower-cased, and it counts only when the tapped button matches
			// it: answer OptionC is right on button 3 and wrong on every other button.
			if (currentQuestion.answer.toLowerCase().equals("optiona") 
					&& v.getId() == R.id.dati_choice_btn_1) {
				onChoiceCorrect();
			} else if (currentQuestion.answer.toLowerCase().equals("optionb") 
					&& v.getId() == R.id.dati_choice_btn_2) {
				onChoiceCorrect();
			} else if (currentQuestion.answer.toLowerCase().equals("optionc") 
					&& v.getId() == R.id.dati_choice_btn_3) {
				onChoiceCorrect();
			} else if (currentQuestion.answer.toLowerCase().equals("optiond") 
					&& v.getId() == R.id.dati_choice_btn_4) {
				onChoiceCorrect();				
			} else {
				onAnswerWrong();
			}
		}
	}
	
	class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The player passed in is released after it finishes, so each sound frees its own
			// resources.
			mp.release();			
		}
	}
	
	
	protected class ShowQuestionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showQuestion();
		}
	}
	protected class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// myinfo returns result code 208 with go=task; question opens TaskMgr with
				// from=screen; any other value does nothing.
				if (fromPage != null && !fromPage.isEmpty()) {
					if(fromPage.equals("myinfo")){
						Intent intent = new Intent();
						intent.putExtra("go", "task");
						setResult(208, intent);
						finish();
					} else if (fromPage.equals("question")) {
						Intent intent = new Intent(activity, TaskMgr.class);
						intent.putExtra("from", "screen");
						startActivity(intent);
						finish();
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	protected class RuleYesClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ruleDialog.dismiss();
			// Confirming the rules goes straight to loading a new question, without the task limit
			// check.
			showRedPacketLoading();
		}
	}
}
