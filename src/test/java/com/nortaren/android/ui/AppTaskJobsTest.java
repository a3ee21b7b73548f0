/*
 * Checks the advertised-app page and the task list against the server and the app's local
 * database. syncPages logs in and lets MainActivity run, after which app record 202 can be read
 * from AppRecordDao; both tests build on that record. The first test follows one app through
 * download, install and open on the page opened with from "screen", reopening the page with from
 * "mgr" as its state changes. The second fills TaskDao directly, then works the TaskMgr list's
 * buttons, next-task view and long press.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.StringUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J22 an advertised app: download, install, open; J24 the task list. */
public class AppTaskJobsTest extends AppTest {
    /**
     * The package that record 202's task rows are stored under; installDemo installs it on the
     * device.
     */
    static final String DEMO = "com.example.demo";

    @Test
    public void advertisedAppIsDownloadedOnMobileDataAfterWarningThenInstalledAndOpened() throws Exception {
        syncPages();
        LockscreenApp page = launch(LockscreenApp.class, appPage("screen"));
        assertEquals("示例应用", text(page, R.id.app_name));
        assertEquals("￥0.02元", text(page, R.id.app_price));
        assertEquals("版本：1.0", text(page, R.id.version_view));
        assertEquals("大小：1KB", text(page, R.id.size_view));
        assertEquals("下载得红包", text(page, R.id.btn_web_download));

        page.findViewById(R.id.btn_web_download).performClick();
        // The download button first raises an alert dialog warning about the network.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("即将使用运营商网络下载，可能会产生比较高的流量费用", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dismissal, after which the page has finished; even after
        // background work settles, no task row may be left behind.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        settle();
        assertNull(TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, DEMO));

        page = launch(LockscreenApp.class, appPage("screen"));
        page.findViewById(R.id.btn_web_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting starts the download: a task row is recorded for the package, one notification
        // is posted, and the installer is asked to open the file.
        assertNotNull(TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, DEMO));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must be exactly 189 bytes.
        assertEquals(189, new File(install.getData().getPath()).length());
        // The server logs the download against the user and record 202.
        assertTrue(server.adActions().contains(PHONE + " 202 app download"));

        page = launch(LockscreenApp.class, appPage("mgr"));
        // Reopened from the task list with the file downloaded but not installed, the button
        // offers install and starts the installer again on the same file URI.
        assertEquals("安装", text(page, R.id.btn_web_download));
        page.findViewById(R.id.btn_web_download).performClick();
        assertEquals(install.getData(), nextStarted().getData());

        // Once the package is on the device, the button offers open, starts the app's launcher
        // activity and closes the page.
        installDemo(app);
        page = launch(LockscreenApp.class, appPage("mgr"));
        assertEquals("打开", text(page, R.id.btn_web_download));
        page.findViewById(R.id.btn_web_download).performClick();
        assertEquals(DEMO, nextStarted().getComponent().getPackageName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void taskListShowsTodayAndNextClaimsAnActivityAndDeletesOnLongPress() throws Exception {
        syncPages();
        // Two task rows are set up: one from record 202, inserted now, and a second given id 203,
        // another package and step 2, whose install time is set to today.
        TaskInfo due = AppRecordDao.getInstance(app).findByUnameAndId(PHONE, 202);
        TaskDao.getInstance(app).insert(due, StringUtils.currentTime());
        TaskInfo later = AppRecordDao.getInstance(app).findByUnameAndId(PHONE, 202);
        later.id = 203;
        later.appPackage = "com.example.later";
        later.appStep = 2;
        TaskDao.getInstance(app).insert(later, StringUtils.currentTime());
        TaskDao.getInstance(app).updateInstallTime(PHONE, later.appPackage, StringUtils.getToday());

        // Opened with from "screen", the list must show exactly two rows; the later task is not
        // among them until nextTaskView is pressed.
        TaskMgr mgr = launch(TaskMgr.class, new Intent(app, TaskMgr.class).putExtra("from", "screen"));
        ListView list = mgr.listView;
        // populateItems lays out the adapter's rows as children, which rowText's getChildAt needs.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("示例资讯", rowText(list, 0, R.id.task_name));
        assertEquals("领取", rowText(list, 0, R.id.task_btn));
        assertEquals("示例应用", rowText(list, 1, R.id.task_name));
        assertEquals("查看任务", rowText(list, 1, R.id.task_btn));
        // The total is 0.22 before any claim; the 0.2 claimed below leaves 0.02.
        assertEquals("￥0.22", mgr.totalCoinsView.getText().toString());

        // Row 1's button opens the advertised-app page with from "mgr" and id 202.
        list.getChildAt(1).findViewById(R.id.task_btn).performClick();
        Intent view = nextStarted();
        assertEquals(LockscreenApp.class.getName(), view.getComponent().getClassName());
        assertEquals("mgr", view.getStringExtra("from"));
        assertEquals(202, view.getIntExtra("id", 0));

        // A wrong stored password makes the claim fail on the server, with a failure toast and
        // both rows kept.
        prefs.setPasswd("wrong");
        list.getChildAt(0).findViewById(R.id.task_btn).performClick();
        settle();
        assertEquals("领取失败～", toast());
        assertEquals(2, mgr.tasks.size());
        prefs.setPasswd(NetworkUtil.md5(PASSWORD));
        list.getChildAt(0).findViewById(R.id.task_btn).performClick();
        settle();
        // After the 0.2 claim, the server balance reads 5.2, a notification with id 1 reports the
        // amount, and the claimed row leaves the list.
        assertEquals(5.2, server.coins(PHONE), 1e-6);
        assertEquals("您获得了0.2元的现金红包", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, mgr.tasks.size());
        assertEquals("￥0.02", mgr.totalCoinsView.getText().toString());

        // The next-task view fills the list with the later task, which is the only one shown.
        mgr.nextTaskView.performClick();
        settle();
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("com.example.later", ((TaskInfo) mgr.tasks.get(0)).appPackage);
        // The long-click listener is called directly, with the row's view at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("任务没有完成，真的要删除吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes only that package's row: the empty placeholder shows while the DEMO row
        // stays in the database.
        assertNull(TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, "com.example.later"));
        assertEquals(View.VISIBLE, mgr.findViewById(R.id.task_empty_layout).getVisibility());
        assertNotNull(TaskDao.getInstance(app).queryByUnameAndPackage(PHONE, DEMO));
    }

    /**
     * MainActivity is launched and settled so that its start-up work against the server has
     * finished before the tests read record 202.
     */
    private void syncPages() throws Exception {
        logIn(5);
        launch(MainActivity.class);
        settle();
    }

    private Intent appPage(String from) {
        // The page reads two extras: where it was opened from and the record id 202.
        return new Intent(app, LockscreenApp.class).putExtra("from", from).putExtra("id", 202);
    }

    /** The package installer put the advertised app on the device, with its launcher screen. */
    static void installDemo(Context context) {
        // getLaunchIntentForPackage queries MAIN/LAUNCHER activities in the package, so the
        // installed PackageInfo alone is not enough; the ResolveInfo below answers that query.
        PackageInfo info = new PackageInfo();
        info.packageName = DEMO;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = DEMO;
        launcher.activityInfo.name = DEMO + ".MainActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(DEMO), launcher);
    }

    /**
     * Needs populateItems to have run first, since an unlaid ListView has no child views and
     * getChildAt returns null.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
