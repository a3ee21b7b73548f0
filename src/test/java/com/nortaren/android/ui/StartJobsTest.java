/*
 * Covers the start screen's routing and its error dialog for an absent SIM, a locked SIM or
 * missing storage. It also covers the splash that only appears six hours after the last start, the
 * four-page guide ending in the login choice, and the OK button on a start error that closes every
 * screen and kills the process. startError launches the start screen, asserts that no activity was
 * started, and returns the latest alert's message.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.image.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** J01 launch, J02 the guide, J12 exit. */
public class StartJobsTest extends AppTest {
    private static final long HOUR = 3600 * 1000L;

    /**
     * Returns null when no activity was started, so tests can assert that nothing opened.
     */
    private String startedClass() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void setSim(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    private String startError() throws Exception {
        launch(AppStartActivity.class);
        assertNull(startedClass());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void freshDeviceGoesToTheGuideAndAThirdPartyLoginToTheMainScreen() throws Exception {
        // On a fresh device the start screen opens the guide with CLEAR_TOP and finishes itself. A
        // stored third-party id alone then leads to MainActivity.
        AppStartActivity start = launch(AppStartActivity.class);
        Intent guide = nextStarted();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(start.isFinishing());

        prefs.setId3rd("QQ_openid");
        launch(AppStartActivity.class);
        assertEquals(MainActivity.class.getName(), startedClass());
    }

    @Test
    public void deviceWithoutSimOrStorageGetsTheStartErrorDialog() throws Exception {
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("程序启动错误：亲，没有sim卡哦。红包有现金，没sim卡不能操作～", startError());
        // A PIN-locked SIM gets the locked-or-unknown message rather than the absent one. With the
        // SIM ready, removed storage gives the SD-card message.
        setSim(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertEquals("程序启动错误：亲，SIM卡被锁定或未知的状态。～", startError());
        setSim(TelephonyManager.SIM_STATE_READY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("程序启动错误：亲，SD卡不存在哦～", startError());
    }

    @Test
    public void loggedInUserGetsTheSplashOnlyAfterSixHours() throws Exception {
        logIn(5);
        // Five hours is under six, so the app goes straight to MainActivity and the stored start
        // time is left unchanged.
        long lastStart = System.currentTimeMillis() - 5 * HOUR;
        prefs.setAppstartLast(lastStart);
        launch(AppStartActivity.class);
        assertEquals(MainActivity.class.getName(), startedClass());
        assertEquals(lastStart, prefs.getAppstartLast());

        prefs.setAppstartLast(System.currentTimeMillis() - 7 * HOUR);
        // At seven hours nothing starts at once and the start time resets to about now. Only after
        // settle does MainActivity open and the start screen finish.
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertNull(startedClass());
        assertTrue(System.currentTimeMillis() - prefs.getAppstartLast() < HOUR);
        settle();
        assertEquals(MainActivity.class.getName(), startedClass());
        assertTrue(start.isFinishing());

        // an account that is no longer on this device is forgotten
        prefs.setUname("13900000000");
        // The unknown stored name sends the user to the guide and is cleared.
        launch(AppStartActivity.class);
        assertEquals(GuideActivity.class.getName(), startedClass());
        assertTrue(StringUtils.isEmpty(prefs.getUname()));
    }

    @Test
    public void guidePagesEndWithTryWhichOpensTheLoginChoice() throws Exception {
        GuideActivity guide = launch(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        View tryButton = guide.findViewById(R.id.try_btn);
        // Four pages: only the indicator line of the current page is red, and the try button shows
        // only on the last page, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, tryButton.getVisibility());
        int red = guide.getResources().getColor(R.color.red);
        int[] lines = {R.id.line0, R.id.line1, R.id.line2, R.id.line3};
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            settle();
            for (int i = 0; i < 4; i++) {
                int color = ((ColorDrawable) guide.findViewById(lines[i]).getBackground()).getColor();
                assertEquals(i == page, color == red);
            }
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, tryButton.getVisibility());
        }
        tryButton.performClick();
        assertEquals(Login3rdActivity.class.getName(), startedClass());
    }

    @Test
    public void okOnTheStartErrorClosesEveryScreenAndEndsTheProcess() throws Exception {
        // The guide is opened first so the test can show that OK finishes other screens as well as
        // the start screen before the process is killed.
        GuideActivity guide = launch(GuideActivity.class);
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        AppStartActivity start = launch(AppStartActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(guide.isFinishing());
        assertTrue(start.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
