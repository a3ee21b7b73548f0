package com.nortaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.db.DatabaseHelper;
import com.nortaren.android.db.QuestionDao;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.db.ThirdPartyUserDao;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.ImageLoader;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.mgr.AppManager;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.ui.LockScreenActivity;
import com.nortaren.android.widget.GoodSearchDialog;
import com.nortaren.android.widget.LockScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * The app as its users meet it: the device and the server stand-in prepared as the launcher does, the
 * manifest's Application created by Robolectric, and helpers to start screens and follow them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";

    protected Application app;
    protected StubServer server;
    protected UserPrefs prefs;

    @Before
    public void startHost() throws Exception {
        forgetSingletons();
        Launcher.Host.prepareDevice();
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new UserPrefs(app, "user_info");
    }

    /**
     * The app keeps its database helper, DAOs and window managers in static fields that outlive a test's
     * Application (and its fresh data folder): each test starts with none, as a newly started process does.
     */
    private static void forgetSingletons() {
        DatabaseHelper previous = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
        if (previous != null) {
            previous.close();
        }
        Class<?>[] holders = {DatabaseHelper.class, UserDao.class, TaskDao.class, QuestionDao.class,
                AppRecordDao.class, ThirdPartyUserDao.class, ImageLoader.class, AppManager.class,
                LockScreenManager.class, LockScreenActivity.class};
        for (Class<?> holder : holders) {
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** A user registered on the server with the given balance, logged in through the app's own login. */
    protected void logIn(double coins) throws Exception {
        server.addUser(PHONE, NetworkUtil.md5(PASSWORD), coins);
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] done = new boolean[1];
        new GoodSearchDialog(any, prefs, true).login(PHONE, NetworkUtil.md5(PASSWORD), false, () -> done[0] = true);
        for (int i = 0; i < 50 && !done[0]; i++) {
            settle();
        }
        if (!done[0]) {
            throw new AssertionError("login did not finish: " + ShadowToast.getTextOfLatestToast());
        }
    }

    protected <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets background threads answer and runs what they post to the main looper. */
    protected void settle() throws InterruptedException {
        Launcher.Host.settle();
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
