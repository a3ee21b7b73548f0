/*
 * Drives the lock screen under Robolectric: syncPagesKeeping leaves chosen ad pages saved for the
 * user, lockScreenAfterScreenOff starts LockScreenService, sends a screen-off broadcast and
 * launches the LockScreenActivity intent that broadcast produced, and slideTo plays a drag on its
 * slider. Results are read from the lock view's texts, the intents started next, the server's coin
 * totals and the posted notification. The service field is created on first use and then reused,
 * so every screen-off in one test reaches the same running service.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.service.LockScreenService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** J19 lock screen on screen-off, J20 slide right, J21 slide left, J25 a call closes it, J26 the service kept running. */
public class LockScreenJobsTest extends AppTest {
    /**
     * Null until lockScreenAfterScreenOff first runs in a test, then kept, so later screen-offs in
     * that test do not start a second service.
     */
    private LockScreenService service;

    @Test
    public void screenOffShowsLockScreenWithClockAdAndCoins() throws Exception {
        // Only page 201 is kept, so the lock screen has exactly one page to draw its left-side
        // amount from.
        syncPagesKeeping(201);
        LockScreenActivity lock = lockScreenAfterScreenOff();

        // the lock UI is a window of its own, over everything
        assertTrue(lock.lockScreenView.isAttachedToWindow());
        // TYPE_SYSTEM_ERROR is a system window type drawn above application windows, which is how
        // the lock view covers the screen.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                ((WindowManager.LayoutParams) lock.lockScreenView.getLayoutParams()).type);
        // Hour and minute must both be two digits, so single-digit values have to be zero-padded.
        assertTrue(text(lock, R.id.lock_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(lock, R.id.lock_date).matches("\\d\\d月\\d\\d日"));
        assertFalse(text(lock, R.id.lock_week).isEmpty());
        // The left amount for page 201 is a fixed +0.01, while the right bonus may be +0.01 or
        // +0.02, so only its shape is checked.
        assertEquals("+0.01", text(lock, R.id.lock_left_coins));
        assertTrue(text(lock, R.id.lock_right_coins).matches("\\+0\\.0[12]"));
        assertEquals(View.VISIBLE, lock.findChildView(R.id.lock_right_coins).getVisibility());

        // app pages whose app is installed by now are dropped, and the page left is shown
        lock.finish();
        // Both pages are synced so a copy of each row can be taken before the table is emptied and
        // rebuilt.
        syncPagesKeeping(201, 202);
        TaskInfo textPage = AppRecordDao.getInstance(app).findByUnameAndId(PHONE, 201);
        TaskInfo appPage = AppRecordDao.getInstance(app).findByUnameAndId(PHONE, 202);
        AppRecordDao.getInstance(app).deleteByUname(PHONE);
        // Inserts five copies of the app page under ids 202 to 206, all before the text page 201
        // goes in last.
        for (int id = 202; id < 207; id++) {
            // The same TaskInfo object is reused, with only its id changed before each insert.
            appPage.id = id;
            AppRecordDao.getInstance(app).insertRecord(appPage);
        }
        AppRecordDao.getInstance(app).insertRecord(textPage);
        AppTaskJobsTest.installDemo(app);
        lock = lockScreenAfterScreenOff();
        assertEquals("+0.01", text(lock, R.id.lock_left_coins));

        lock.finish();
        // With the lock screen turned off in prefs, the running service still gets the screen-off
        // broadcast but starts no LockScreenActivity.
        prefs.setLockScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextLockScreen());
    }

    @Test
    public void slideRightUnlocksAndCollectsTheBonusOncePerInterval() throws Exception {
        syncPagesKeeping(201);
        LockScreenActivity lock = lockScreenAfterScreenOff();
        // The offered bonus is read from the screen, so the later sums hold whichever of 0.01 and
        // 0.02 was shown.
        float bonus = Float.parseFloat(text(lock, R.id.lock_right_coins));
        slideTo(lock, R.id.right_icon);
        assertTrue(lock.isFinishing());
        settle();
        // 5 is the starting balance from logIn(5); e.g. a bonus of 0.02 must leave 5.02 on the
        // server and in the local user row, the latter checked to a looser 1e-4.
        assertEquals(5 + bonus, server.coins(PHONE), 1e-6);
        assertEquals(5 + bonus, UserDao.getInstance(app).queryByUname(PHONE).coins, 1e-4);
        // The message embeds the parsed float's string form, so "+0.02" on screen becomes "0.02"
        // in the text.
        assertEquals("您获得了" + bonus + "元的现金红包", notificationText());

        // within the right-coin interval the bonus is neither offered nor claimed
        lock = lockScreenAfterScreenOff();
        assertEquals(View.INVISIBLE, lock.findChildView(R.id.lock_right_coins).getVisibility());
        slideTo(lock, R.id.right_icon);
        assertTrue(lock.isFinishing());
        settle();
        // The balance is unchanged, so the second slide inside the interval claimed nothing.
        assertEquals(5 + bonus, server.coins(PHONE), 1e-6);

        // Backdates the last claim by the interval plus one second, so now lies past its end; e.g.
        // an interval of 3600000 ms sets the last claim to now minus 3601000.
        prefs.setRightCoinsLast(System.currentTimeMillis() - prefs.getRightCoins() - 1000);
        lock = lockScreenAfterScreenOff();
        assertEquals(View.VISIBLE, lock.findChildView(R.id.lock_right_coins).getVisibility());
    }

    @Test
    public void slideLeftOpensTheAdDetailTheAppPageOrTheMainScreen() throws Exception {
        // The 202 row is dropped only locally, leaving 201 as the one page shown.
        syncPagesKeeping(201, 202);
        AppRecordDao.getInstance(app).deleteByUnameAndId(PHONE, 202);
        // The balance before any ad action, the base for the single 0.01 reward checked below.
        double before = server.coins(PHONE);
        LockScreenActivity lock = lockScreenAfterScreenOff();
        slideTo(lock, R.id.left_icon);
        // Sliding left on page 201 opens its ad detail as a dialog rather than as a new screen.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals("示例品牌", ((TextView) ad.findViewById(R.id.ad_pingpai)).getText().toString());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_telephone).getVisibility());
        // The link's click starts a view intent for the ad's web page and finishes the lock
        // screen.
        ad.findViewById(R.id.auto_link).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(StubServer.BASE_URL + "static/about.html", web.getDataString());
        assertTrue(lock.isFinishing());
        settle();
        // The web visit reaches the server as an ad action for user, ad 201, source lockscreen and
        // action web.
        assertTrue(server.adActions().contains(PHONE + " 201 lockscreen web"));
        // A call action for the same ad is sent straight to the server; across the web and call
        // actions the balance rises by exactly 0.01.
        callServer("submitAdAction", "phone", PHONE, "passwd", NetworkUtil.md5(PASSWORD), "ad_id", "201", "type", "lockscreen", "action", "call");
        assertEquals(before + 0.01, server.coins(PHONE), 1e-9);

        // With only page 202 kept, a left slide opens LockscreenApp carrying from=screen and the
        // page id.
        syncPagesKeeping(202);
        lock = lockScreenAfterScreenOff();
        slideTo(lock, R.id.left_icon);
        Intent appPage = nextStarted();
        assertEquals(LockscreenApp.class.getName(), appPage.getComponent().getClassName());
        assertEquals("screen", appPage.getStringExtra("from"));
        assertEquals(202, appPage.getIntExtra("id", 0));

        // With no pages saved at all, the left slide falls back to the main screen.
        AppRecordDao.getInstance(app).deleteByUname(PHONE);
        lock = lockScreenAfterScreenOff();
        slideTo(lock, R.id.left_icon);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anIncomingCallClosesTheLockScreen() throws Exception {
        syncPagesKeeping(201);
        LockScreenActivity lock = lockScreenAfterScreenOff();
        // A bare phone-state broadcast with no extras is enough to finish the lock screen.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());

        lock = lockScreenAfterScreenOff();
        // Second path: the telephony state is set to ringing first, and the screen-on broadcast
        // that follows finishes the lock screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockServiceIsStartedOnAppStartBootUnlockAndFromSettings() throws Exception {
        // Starting the app already queued a service start with lock_screen=on, so it is read
        // before any other event.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        assertEquals("on", started.getStringExtra("lock_screen"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("on", shadowOf(app).getNextStartedService().getStringExtra("lock_screen"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Unlocking starts the service with unlock=on rather than the lock_screen extra.
        assertEquals("on", shadowOf(app).getNextStartedService().getStringExtra("unlock"));

        logIn(5);
        SettingActivity settings = launch(SettingActivity.class);
        // Drains the service starts caused by logging in and opening settings, so the next read is
        // the toggle's own.
        while (shadowOf(app).getNextStartedService() != null) {
            // started before the toggle
        }
        settings.findViewById(R.id.use_lock_screen).performClick();
        assertFalse(prefs.isLockScreenOn());
        assertEquals("off", shadowOf(app).getNextStartedService().getStringExtra("lock_screen"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the lock screen off, a boot still starts the service, but with no lock_screen
        // extra.
        assertNull(shadowOf(app).getNextStartedService().getStringExtra("lock_screen"));
        settings.findViewById(R.id.use_lock_screen).performClick();
        assertTrue(prefs.isLockScreenOn());
        assertEquals("on", shadowOf(app).getNextStartedService().getStringExtra("lock_screen"));

        // the service told lock_screen=off stops listening for the screen
        LockScreenService running = Robolectric.buildService(LockScreenService.class,
                new Intent(app, LockScreenService.class).putExtra("lock_screen", "on")).create().startCommand(0, 1).get();
        // A fresh service gets on as its first command and off as its second (startId 2); a
        // screen-off afterwards starts no lock screen.
        running.onStartCommand(new Intent(app, LockScreenService.class).putExtra("lock_screen", "off"), 0, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextLockScreen());
    }

    /** A logged-in user whose ad-page sync (J13) ran; only the given pages are kept. */
    private void syncPagesKeeping(Integer... ids) throws Exception {
        // logIn(5) runs only when no user name is saved, so a second call within a test keeps the
        // same user and balance.
        if (prefs.getUname().isEmpty()) {
            logIn(5);
        }
        // Zeroing the last update time makes the MainActivity launch sync the ad pages again.
        prefs.setLockscreenLastUpdate(0);
        launch(MainActivity.class);
        settle();
        List<TaskInfo> pages = AppRecordDao.getInstance(app).findByUname(PHONE);
        for (TaskInfo page : pages) {
            // ids is Integer varargs because Arrays.asList of an int array would give a
            // one-element list of the array, and contains would then never match.
            if (!java.util.Arrays.asList(ids).contains(page.id)) {
                AppRecordDao.getInstance(app).deleteByUnameAndId(PHONE, page.id);
            }
        }
        // Fails when a requested id never arrived from the sync, since fewer rows than ids.length
        // would remain.
        assertEquals(ids.length, AppRecordDao.getInstance(app).findByUname(PHONE).size());
    }

    /** The lock service running with the lock screen on, then the screen going off. */
    private LockScreenActivity lockScreenAfterScreenOff() throws Exception {
        if (service == null) {
            // startCommand(0, 1) delivers lock_screen=on as the service's first command.
            service = Robolectric.buildService(LockScreenService.class,
                    new Intent(app, LockScreenService.class).putExtra("lock_screen", "on")).create().startCommand(0, 1).get();
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // nextLockScreen consumes every started intent up to and including the lock screen's, or
        // all of them when none is found.
        Intent intent = nextLockScreen();
        LockScreenActivity lock = launch(LockScreenActivity.class, intent);
        View view = lock.lockScreenView;
        // The window gets no layout pass here, so the view is measured and laid out by hand;
        // slideTo needs real child positions for its touch points.
        if (view.getWidth() == 0) {
            // the window's layout pass, on a 720x1280 screen
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 1280);
        }
        return lock;
    }

    private Intent nextLockScreen() {
        Intent intent;
        // Skips intents for other components, such as implicit ones with no component, and returns
        // null once the queue is empty.
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(LockScreenActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Drags the slider from its middle button and lets go over the given icon. */
    private static void slideTo(LockScreenActivity lock, int iconId) {
        View slider = lock.findChildView(R.id.slider_layout);
        View start = lock.findChildView(R.id.slider_icon);
        View target = lock.findChildView(iconId);
        // All three events share this y, the vertical centre of the middle button, so the drag is
        // purely horizontal.
        float y = start.getTop() + start.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN at the button's centre, then MOVE and UP at the target icon's centre 100 and 200 ms
        // later, all with down time t.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start.getLeft() + start.getWidth() / 2f, y, 0));
        float x = target.getLeft() + target.getWidth() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper lets work posted by the release run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(LockScreenActivity lock, int id) {
        return ((TextView) lock.findChildView(id)).getText().toString();
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 1; if none was posted the next line throws instead
        // of failing an assert.
        Notification n = shadowOf(manager).getNotification(1);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
