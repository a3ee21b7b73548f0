/*
 * Checks the main tab screen, the My info tab and the coin-income detail screen. Each test logs in
 * with logIn(5), launches an activity and calls settle, then reads its views, the prefs filled
 * from the server's config, and the ad-page rows with their downloaded images. The server's data
 * is changed through reflection to make one page image missing, and the active network is cleared
 * through the connectivity shadow to reach the no-network toast.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.app.AppConfig;
import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.image.NetworkUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J13 main tab screen, J14 the "My info" tab, J15 the coin-income breakdown. */
public class MainTabsJobsTest extends AppTest {

    @Test
    public void mainScreenHasThreeTabsAndSyncsConfigAndAdPages() throws Exception {
        logIn(5);
        // The config prefs are set to 1 first, so the asserts after the launch show the sync
        // overwrote them with the server's values.
        prefs.setAppUpdateGap(1);
        prefs.setRightCoins(1);
        prefs.setMaxTodayTask(1);

        MainActivity main = launch(MainActivity.class);
        settle();

        TabHost host = main.getTabHost();
        String[] tabs = {MyinfoActivity.class.getName(), HomeFriend.class.getName(), TaskMgr.class.getName()};
        for (String tab : tabs) {
            // Each tab's tag is its activity's class name, and its content intent opens that same
            // class.
            assertEquals(tab, shadowOf(shadowOf(host).getSpecByTag(tab)).getContentAsIntent().getComponent().getClassName());
        }
        // the login sync: badges and the server's config values
        assertEquals(View.VISIBLE, main.inviteIcon.getVisibility());
        assertEquals(View.VISIBLE, main.taskIcon.getVisibility());
        assertEquals(120000, prefs.getAppUpdateGap());
        assertEquals(3600000, prefs.getRightCoins());
        assertEquals(5, prefs.getMaxTodayTask());
        // the ad-page sync: every page saved with its image on the card
        List<TaskInfo> pages = AppRecordDao.getInstance(app).findByUname(PHONE);
        assertEquals(2, pages.size());
        for (TaskInfo page : pages) {
            // page.localPath is the failure message, so it names the missing or empty file.
            assertTrue(page.localPath, new File(page.localPath).length() > 0);
        }
        assertTrue(prefs.getLockscreenLastUpdate() > 0);
        // a page whose image can't be had is left out; the next page, its image already on the card, stays
        JSONObject data = ReflectionHelpers.getField(server, "data");
        data.getJSONArray("pages").getJSONObject(0).put("img_url", "missing.png");
        // Resetting the last update time makes the next launch sync the pages again.
        prefs.setLockscreenLastUpdate(0);
        launch(MainActivity.class);
        settle();
        pages = AppRecordDao.getInstance(app).findByUname(PHONE);
        assertEquals(1, pages.size());
        assertEquals(202, pages.get(0).id);
        assertTrue(new File(pages.get(0).localPath).length() > 0);

        int red = app.getResources().getColor(R.color.redbag);
        int grey = app.getResources().getColor(R.color.huidu2);
        // Selects tabs 2, 1 and 0 in turn; e.g. with tab 1 selected, title 1 must be red and
        // titles 0 and 2 grey.
        for (int selected = 2; selected >= 0; selected--) {
            host.setCurrentTab(selected);
            for (int i = 0; i < 3; i++) {
                assertEquals("tab " + i + " with " + selected + " selected", i == selected ? red : grey,
                        tabTitle(host, tabs[i]).getCurrentTextColor());
            }
        }
        // By the end of the tab switching, both badges are GONE.
        assertEquals(View.GONE, main.inviteIcon.getVisibility());
        assertEquals(View.GONE, main.taskIcon.getVisibility());
    }

    @Test
    public void myInfoShowsHandOnceRefreshesFiguresAndOpensMenu() throws Exception {
        // logged out, with no figures loaded, the menu's withdraw still opens the withdrawal screen
        MyinfoActivity out = launch(MyinfoActivity.class);
        // Request 102 is the code the menu key uses below; result 204 with it opens the withdrawal
        // screen even when logged out.
        shadowOf(out).callOnActivityResult(102, 204, null);
        assertEquals(TixianMain.class.getName(), nextStarted().getComponent().getClassName());

        logIn(5);
        // The server balance is set to 8.5 after logIn, and the tab shows it with two decimals as
        // 8.50.
        server.addUser(PHONE, NetworkUtil.md5(PASSWORD), 8.5);

        MyinfoActivity info = launch(MyinfoActivity.class);
        settle();

        Intent hand = nextStarted();
        assertEquals(HandActivity.class.getName(), hand.getComponent().getClassName());
        assertTrue(prefs.isShowHand());
        assertEquals("8.50", ((TextView) info.findViewById(R.id.yuer)).getText().toString());
        assertEquals("8.50", ((TextView) info.findViewById(R.id.jinri)).getText().toString());
        assertEquals("0.00", ((TextView) info.findViewById(R.id.yiduihuan)).getText().toString());

        HandActivity handScreen = launch(HandActivity.class, hand);
        // A single touch down anywhere finishes the hand screen.
        handScreen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(handScreen.isFinishing());

        // The menu key and the more button both start a screen for a result; the key's request
        // code is 102.
        info.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(102, shadowOf(info).getNextStartedActivityForResult().requestCode);
        info.findViewById(R.id.more).performClick();
        Intent menu = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());

        // the hand hint is shown once only; without a network the tab says so
        while (nextStarted() != null) {
            // the screens asked for so far
        }
        // With no active network, the next launch only toasts the tip and starts nothing, the hand
        // hint included since it was already shown once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(MyinfoActivity.class);
        assertNull(nextStarted());
        assertEquals(AppConfig.NO_NETWORK_TIP, toast());
    }

    @Test
    public void detailShowsTheCoinBreakdownOrTheServerMessage() throws Exception {
        logIn(5);
        MyinfoActivity info = launch(MyinfoActivity.class);
        info.findViewById(R.id.detail_layout).performClick();
        Intent detail = shadowOf(info).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());

        DetailActivity screen = launch(DetailActivity.class, detail);
        // Amounts are written as ￥ with two decimals and 元; the three 5.00 figures match the
        // logIn(5) balance.
        assertEquals("￥5.00元", ((TextView) screen.findViewById(R.id.yue_coins)).getText().toString());
        assertEquals("￥5.00元", ((TextView) screen.findViewById(R.id.reg_coins)).getText().toString());
        assertEquals("￥5.00元", ((TextView) screen.findViewById(R.id.lishi_coins)).getText().toString());
        assertEquals("￥0.00元", ((TextView) screen.findViewById(R.id.dati_coins)).getText().toString());

        // A wrong stored password makes the detail request fail, and the server's message is shown
        // as a toast.
        prefs.setPasswd("wrong");
        launch(DetailActivity.class);
        assertEquals("用户名或密码错误", toast());
    }

    private static TextView tabTitle(TabHost host, String tag) {
        // The indicator's first child is taken as the tab's title TextView.
        View indicator = shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView();
        return (TextView) ((ViewGroup) indicator).getChildAt(0);
    }
}
