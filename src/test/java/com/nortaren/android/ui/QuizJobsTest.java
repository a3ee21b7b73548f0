/*
 * Exercises the quiz screen under Robolectric. It covers fetching and storing a question,
 * crediting a right answer and marking a wrong one, and the four-hour rule that decides whether
 * the rules dialog comes first. It also covers the daily task limit that swaps the quiz for a
 * go-to-tasks panel, inline and full-screen video, and the hint dialog's call, link and download
 * actions. A @Before hook fakes the media decoder and records every player it creates, so played()
 * can tell which raw sounds were loaded. Questions are either fetched from the stub server or
 * planted in QuestionDao through pending(), and each relaunch of QuestionActivity picks up the
 * stored one.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.account.Question;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.QuestionDao;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.StringUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** J16 a quiz, J17 its video full screen, J18 the quiz ad's hint dialog; the 4-hour rule and the task limit. */
public class QuizJobsTest extends AppTest {
    /**
     * One hour in milliseconds, used to place the last rules display just inside or just outside
     * the four-hour window.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * Filled by the create listener in creation order; JUnit builds a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The device's media decoder: every source plays for 3 s, a video is 320x240. */
    @Before
    public void mediaDecoder() {
        // MediaInfo(3000, 0) gives every source a 3000 ms duration and no preparation delay, so
        // players prepare at once; the full-screen label 03" comes from this duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each new player gets its video size written straight into the shadow's fields, then is
        // kept in players for played() to search.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
            players.add(shadow);
        });
    }

    @Test
    public void quizLoadsQuestionCreditsRightAnswerThenMarksWrongOne() throws Exception {
        logIn(5);
        QuestionActivity quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        // No recent rules display is recorded here, so the rules dialog opens before any question.
        assertTrue(quiz.ruleDialog.isShowing());
        assertEquals("答题规则", quiz.ruleNameText.getText().toString());
        // Confirming the rules starts the fetch; once settle lets it finish, question 101 is
        // stored for this user and its media file is downloaded with a non-zero length.
        quiz.ruleDialog.findViewById(R.id.rule_yes).performClick();
        settle();

        Question loaded = QuestionDao.getInstance(app).findByUname(PHONE);
        assertEquals(101, loaded.id);
        assertTrue(new File(loaded.localPath).length() > 0);
        assertTrue(quiz.quizDialog.isShowing());
        assertEquals("图片是什么颜色？", text(quiz.quizDialog, R.id.ads_dati_question));

        // reopened, the pending question shows its image, then the quiz
        quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        // The relaunch reuses the stored question instead of fetching one: it shows the question's
        // image as a bitmap and waits behind the start button rather than opening the quiz at
        // once.
        assertTrue(quiz.adsImageView.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, quiz.startQuizLayout.getVisibility());
        quiz.startQuizButton.performClick();
        assertTrue(quiz.quizDialog.isShowing());

        // Choice 2 is the right one for question 101, and the label changes at once. The credit
        // only lands after settle, taking the balance from 5 to 5.1 on both the server and the
        // local user record.
        quiz.quizDialog.findViewById(R.id.dati_choice_btn_2).performClick();
        assertEquals("答对啦～加钱中…", quiz.nextButton.getText().toString());
        settle();
        assertEquals(5.1, server.coins(PHONE), 1e-6);
        assertEquals(5.1f, UserDao.getInstance(app).queryByUname(PHONE).coins, 1e-4);
        assertEquals("恭喜！0.1元红包到手\n点击抢下个红包", quiz.nextButton.getText().toString());
        // Checks that some player created in this test was loaded with the money sound.
        assertTrue(played(R.raw.money));
        int status = QuestionDao.getInstance(app).findByUname(PHONE).status;
        // status is a bit set, so masking with FLAG_CORRECT tests only that bit and leaves others,
        // such as FLAG_VIEWED, free to stay set.
        assertEquals(QuestionActivity.FLAG_CORRECT, status & QuestionActivity.FLAG_CORRECT);

        // next: the answered question and its file go, and the quiz starts over with the next one
        quiz.nextButton.performClick();
        assertNull(QuestionDao.getInstance(app).findByUname(PHONE));
        assertFalse(new File(loaded.localPath).exists());
        // The restart intent carries from=question. That launch skips the rules dialog and shows
        // the next question with its fourth choice button hidden.
        Intent again = nextStarted();
        assertEquals("question", again.getStringExtra("from"));
        quiz = launch(QuestionActivity.class, again);
        assertFalse(quiz.ruleDialog.isShowing());
        assertEquals("听到的是什么声音？", text(quiz.quizDialog, R.id.ads_dati_question));
        assertEquals(View.GONE, quiz.quizDialog.findViewById(R.id.dati_choice_btn_4).getVisibility());

        // Choice 1 is wrong: FLAG_WRONG is set and the ao sound is loaded, and after settle the
        // balance is still 5.1, so no credit was sent.
        quiz.quizDialog.findViewById(R.id.dati_choice_btn_1).performClick();
        assertEquals("答错啦～点击抢下个红包", quiz.nextButton.getText().toString());
        assertTrue(played(R.raw.ao));
        status = QuestionDao.getInstance(app).findByUname(PHONE).status;
        assertEquals(QuestionActivity.FLAG_WRONG, status & QuestionActivity.FLAG_WRONG);
        settle();
        assertEquals(5.1, server.coins(PHONE), 1e-6);
    }

    @Test
    public void rulesShowEveryFourHoursAndTheTaskLimitStopsTheQuiz() throws Exception {
        logIn(5);
        // A limit of 2 with two tasks dated now puts the user at the limit. Setting the rules time
        // to now rules out the rules dialog as the reason the quiz stays closed.
        prefs.setMaxTodayTask(2);
        TaskDao.getInstance(app).insert(task("com.example.a"), StringUtils.currentTime());
        TaskDao.getInstance(app).insert(task("com.example.b"), StringUtils.currentTime());
        prefs.setDatiLastShowrule(System.currentTimeMillis());

        QuestionActivity quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        // At the limit the no-task panel shows and no question is fetched.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.no_task_layout).getVisibility());
        assertNull(QuestionDao.getInstance(app).findByUname(PHONE));
        // From myinfo, the go button finishes with result code 208 and go=task for the caller to
        // act on. From question, it starts TaskMgr itself with from=screen.
        quiz.findViewById(R.id.no_task_go).performClick();
        assertEquals(208, shadowOf(quiz).getResultCode());
        assertEquals("task", shadowOf(quiz).getResultIntent().getStringExtra("go"));
        quiz = launch(QuestionActivity.class, quizIntent("question"));
        quiz.findViewById(R.id.no_task_go).performClick();
        Intent tasks = nextStarted();
        assertEquals(TaskMgr.class.getName(), tasks.getComponent().getClassName());
        assertEquals("screen", tasks.getStringExtra("from"));

        // below the limit, and the rules seen under 4 hours ago: straight to a question
        TaskDao.getInstance(app).deleteByUnameAndPackage(PHONE, "com.example.b");
        // Removing one task brings the count to 1, below the limit. With the rules seen 4 hours
        // minus one minute ago, the quiz opens directly.
        prefs.setDatiLastShowrule(System.currentTimeMillis() - 4 * HOUR + 60000);
        quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        assertFalse(quiz.ruleDialog.isShowing());
        assertTrue(quiz.quizDialog.isShowing());

        // four hours on, the rules come first
        QuestionDao.getInstance(app).deleteByUname(PHONE);
        // The stored question was deleted, so the launch goes through the fetch path again. One
        // second past four hours, the rules dialog comes first, the quiz waits, and the rules time
        // is reset to about now.
        prefs.setDatiLastShowrule(System.currentTimeMillis() - 4 * HOUR - 1000);
        quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        assertTrue(quiz.ruleDialog.isShowing());
        assertFalse(quiz.quizDialog.isShowing());
        assertTrue(System.currentTimeMillis() - prefs.getDatiLastShowrule() < HOUR);
    }

    @Test
    public void quizVideoPlaysFullScreenAndClosesWhenDone() throws Exception {
        logIn(5);
        prefs.setDatiLastShowrule(System.currentTimeMillis());
        // Plants an unanswered video question with appId -1 and no phone or link, so the launch
        // shows it without fetching.
        QuestionDao.getInstance(app).save(pending(103, "video", -1, "", ""));

        QuestionActivity quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        // Tapping full screen before the surface exists gives the video-error toast.
        quiz.findViewById(R.id.video_full).performClick();
        assertEquals("视频出现错误", toast());
        // Robolectric never creates the surface by itself, so createSurface fires the holder
        // callbacks by hand and lets the activity set up its player.
        createSurface(quiz.findViewById(R.id.video_view));
        settle();
        // ready at its start; a pause and a tap go on from where it stopped
        assertEquals(0, quiz.videoPlayer.getCurrentPosition());
        // Of the three taps, one second of main-looper time passes after the first. The final
        // position is 1000 ms, within a 50 ms tolerance.
        quiz.findViewById(R.id.video_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        quiz.findViewById(R.id.video_view).performClick();
        quiz.findViewById(R.id.video_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, quiz.videoPlayer.getCurrentPosition(), 50);
        quiz.findViewById(R.id.video_full).performClick();
        // Full screen passes the stored question's local file path as video_url.
        Intent full = nextStarted();
        assertEquals(VideoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(QuestionDao.getInstance(app).findByUname(PHONE).localPath, full.getStringExtra("video_url"));

        VideoActivity video = launch(VideoActivity.class, full);
        // Once the surface is created and the player prepared, playback starts on its own and the
        // length label reads the 3000 ms duration as 03".
        createSurface(video.videoView);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPrepared);
        assertTrue(video.mediaPlayer.isPlaying());
        assertEquals("03\"", ((TextView) video.findViewById(R.id.video_len)).getText().toString());
        // A tap pauses and shows the control bar, and a second tap resumes. settle then runs past
        // the 3 s length, and completion finishes the activity.
        video.videoView.performClick();
        assertFalse(video.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_ctrl).getVisibility());
        video.videoView.performClick();
        assertTrue(video.mediaPlayer.isPlaying());
        settle();
        assertTrue(video.isFinishing());
    }

    @Test
    public void quizAdHintDialsOpensTheLinkOrDownloadsTheApp() throws Exception {
        logIn(5);
        prefs.setDatiLastShowrule(System.currentTimeMillis());
        // Audio question 102 has a phone number and no link, so the hint hides the link and its
        // phone button dials tel: plus that number.
        QuestionDao.getInstance(app).save(pending(102, "audio", -1, "01000000000", ""));
        QuestionActivity quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        // showQuestion is called directly so the quiz dialog holding the hint button is shown
        // before hint() clicks it.
        quiz.showQuestion();
        Dialog ad = hint(quiz);
        assertEquals(View.GONE, ad.findViewById(R.id.auto_link).getVisibility());
        ad.findViewById(R.id.ad_telephone).performClick();
        assertEquals("tel:01000000000", nextStarted().getDataString());

        QuestionDao.getInstance(app).deleteByUname(PHONE);
        // With no stored question, the launch fetches question 101. Its hint has no phone, and its
        // link opens the server's about page in an ACTION_VIEW intent.
        quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        ad = hint(quiz);
        assertEquals(View.GONE, ad.findViewById(R.id.ad_telephone).getVisibility());
        ad.findViewById(R.id.auto_link).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(StubServer.BASE_URL + "static/about.html", web.getDataString());

        // Question 104 carries app id 7, so pending gives it a package, and its link is the
        // server's APK. The hint offers a download, and the click records a task for that package,
        // starts an install intent for a non-empty downloaded file, and posts one notification.
        QuestionDao.getInstance(app).save(pending(104, "image", 7, "", StubServer.BASE_URL + "static/update.apk"));
        quiz = launch(QuestionActivity.class, quizIntent("myinfo"));
        quiz.showQuestion();
        ad = hint(quiz);
        assertEquals("下载得红包", ((TextView) ad.findViewById(R.id.auto_link)).getText().toString());
        ad.findViewById(R.id.auto_link).performClick();
        settle();
        assertNotNull(TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, "com.example.demo"));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Another settle lets the action reports reach the server. Each is logged as user,
        // question id, source and action, one per hint button used above.
        settle();
        List<String> actions = server.adActions();
        // Passing the log as the assertion message prints every recorded action when one is
        // missing.
        assertTrue(actions.toString(), actions.contains(PHONE + " 102 question call"));
        assertTrue(actions.toString(), actions.contains(PHONE + " 101 question web"));
        assertTrue(actions.toString(), actions.contains(PHONE + " 104 app download"));
    }

    /**
     * The from extra decides what the no-task button does, as the limit test shows for myinfo and
     * question.
     */
    private Intent quizIntent(String from) {
        return new Intent(app, QuestionActivity.class).putExtra("from", from);
    }

    /**
     * Compares raw resource ids against every player created so far in this test, so a sound
     * loaded earlier still counts.
     */
    private boolean played(int raw) {
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == raw) {
                return true;
            }
        }
        return false;
    }

    private static Dialog hint(QuestionActivity quiz) {
        quiz.quizDialog.findViewById(R.id.dati_tishi_btn).performClick();
        // Assumes the hint click opened a dialog; getLatestDialog returns whichever dialog was
        // created last.
        return ShadowDialog.getLatestDialog();
    }

    /** The system creates the surface of a shown SurfaceView. */
    private static void createSurface(View view) {
        SurfaceHolder holder = ((SurfaceView) view).getHolder();
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * A step-1 task row for the test user; two of these dated now reach the limit of 2 in the
     * limit test.
     */
    private static TaskInfo task(String appPackage) {
        TaskInfo task = new TaskInfo();
        task.uname = PHONE;
        task.appPackage = appPackage;
        task.appStep = 1;
        return task;
    }

    /** A question fetched earlier and not yet answered, as the quiz keeps it. */
    private static Question pending(int id, String type, int appId, String phone, String link) {
        Question q = new Question();
        q.id = id;
        q.uname = PHONE;
        q.type = type;
        q.appId = appId;
        // Only a non-negative appId gives the question a package, which the download path stores
        // as a task.
        q.appPackage = appId >= 0 ? "com.example.demo" : null;
        // The media URL is BASE_URL + static/ + id + . + type, so question 103 of type video
        // points at static/103.video.
        q.article = StubServer.BASE_URL + "static/" + id + "." + type;
        q.url = q.article;
        q.question = "问题" + id;
        q.optionA = "甲";
        q.optionB = "乙";
        q.answer = "optiona";
        q.adBrand = "示例品牌";
        q.adInfo = "示例广告";
        q.adPhone = phone;
        q.adLink = link;
        // Starts with FLAG_VIEWED set and neither the correct nor the wrong bit.
        q.status = QuestionActivity.FLAG_VIEWED;
        return q;
    }
}
