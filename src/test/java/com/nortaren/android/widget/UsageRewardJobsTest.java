package com.nortaren.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.nortaren.android.AppTest;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.ui.MainActivity;

import java.util.Collections;

import org.junit.Test;

/** J23 the usage reward after installing an advertised app; the day 1/2/3/7 stages; a repeat claim refused. */
public class UsageRewardJobsTest extends AppTest {
    /**
     * This must match the package of the advertised app on page 202, since the task row is looked
     * up by it.
     */
    private static final String DEMO = "com.example.demo";

    @Test
    public void installThenUseForThreeMinutesEarnsStageOneAndMovesToDayTwo() throws Exception {
        TaskInfo task = downloadedTask();
        PackageInfo info = new PackageInfo();
        info.packageName = DEMO;
        shadowOf(app.getPackageManager()).installPackage(info);
        // the system's install broadcast, to the receivers the manifest declares for it (Robolectric's
        // sendBroadcast skips manifest filters that name a data scheme)
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + DEMO));
        // Each receiver is built from its class name, so it needs an accessible no-argument
        // constructor.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, added);
        }
        settle();
        task = TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, DEMO);
        assertEquals(StringUtils.getToday(), task.installTime);
        // The install is reported to the server as an ad action of page 202.
        assertTrue(server.adActions().contains(PHONE + " 202 app install"));

        // 180 one-second checks are three minutes, which earns day 1's 0.5: 5 becomes 5.5.
        use(task, 180);
        assertEquals(5.5, server.coins(PHONE), 1e-6);
        // The local balance is a float, hence the looser tolerance.
        assertEquals(5.5f, UserDao.getInstance(app).queryByUname(PHONE).coins, 1e-4);
        assertEquals("您获得了0.5元的现金红包", notificationText());
        task = TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, DEMO);
        assertEquals(2, task.appStep);
        assertEquals(StringUtils.getToday(), task.open1Time);

        // the same stage again is refused by the server and changes nothing
        task.appStep = 1;
        use(task, 180);
        assertEquals(5.5, server.coins(PHONE), 1e-6);
        assertEquals(2, TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, DEMO).appStep);
    }

    @Test
    public void stagesFollowTheDaysSinceInstallAndNeedTheirFullTime() throws Exception {
        TaskInfo task = downloadedTask();
        int today = Integer.valueOf(StringUtils.getToday());

        // too short a use on day 1, then day 2's stage on the install day: nothing is claimed
        task.installTime = String.valueOf(today);
        // 179 checks are one short of the 180 needed.
        use(task, 179);
        task.appStep = 2;
        use(task, 60);
        assertEquals(5, server.coins(PHONE), 1e-6);

        // Each row is {stage, days back from today, next stage}; 0 means the task row is deleted
        // after the last stage. The coins add up to 5 + 0.3 + 0.3 + 0.5 = 6.1.
        int[][] stages = {{2, 1, 3}, {3, 2, 7}, {7, 6, 0}};
        double expected = 5;
        double[] coins = {0.3, 0.3, 0.5};
        for (int i = 0; i < stages.length; i++) {
            task.appStep = stages[i][0];
            task.installTime = String.valueOf(today - stages[i][1]);
            use(task, 60);
            expected += coins[i];
            assertEquals("stage " + stages[i][0], expected, server.coins(PHONE), 1e-6);
            TaskInfo saved = TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, DEMO);
            if (stages[i][2] == 0) {
                assertNull(saved);
            } else {
                assertEquals(stages[i][2], saved.appStep);
            }
        }
    }

    /** A logged-in user who downloaded the advertised app of page 202 (the task row J22 writes). */
    private TaskInfo downloadedTask() throws Exception {
        logIn(5);
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        TaskInfo page = AppRecordDao.getInstance(app).findByUnameAndId(PHONE, 202);
        TaskDao.getInstance(app).insert(page, StringUtils.currentTime());
        return TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, DEMO);
    }

    /**
     * The tracker started for the task, the app in front for the given seconds (the tracker's one-second
     * checks, run here instead of by its timer), then the user leaving it.
     */
    private void use(TaskInfo task, int seconds) throws Exception {
        AppUsageTracker tracker = new AppUsageTracker(app, prefs, task);
        // 3600 * 1000L is one hour in milliseconds.
        tracker.start(3600 * 1000L);
        inFront(DEMO);
        for (int i = 0; i < seconds; i++) {
            tracker.checkForegroundApp();
        }
        // One more check with the launcher in front lets the tracker see the user leave the app.
        inFront("com.android.launcher");
        tracker.checkForegroundApp();
        settle();
    }

    private void inFront(String pkg) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reward notification is read by id 1.
        return shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
