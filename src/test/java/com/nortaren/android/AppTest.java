package com.nortaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.nortaren.android.widget.PhoneLogin;
import com.nortaren.android.widget.LockScreenManager;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
        // Cleared first, so anything built later in this setup creates fresh instances.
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
        // The previous test's helper is closed before its field is cleared, so its database is not
        // left open.
        DatabaseHelper previous = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
        if (previous != null) {
            previous.close();
        }
        Class<?>[] holders = {DatabaseHelper.class, UserDao.class, TaskDao.class, QuestionDao.class,
                AppRecordDao.class, ThirdPartyUserDao.class, ImageLoader.class, AppManager.class,
                LockScreenManager.class, LockScreenActivity.class};
        for (Class<?> holder : holders) {
            // Each listed class must have a static field named "instance"; setStaticField throws
            // otherwise.
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
    }

    @After
    public void stopServer() {
        // Stopped after every test, because startHost starts a new one each time.
        StubServer.stop();
    }

    /** A user registered on the server with the given balance, logged in through the app's own login. */
    protected void logIn(double coins) throws Exception {
        // The server keeps the MD5 of the password, matching the MD5 the app sends at login.
        server.addUser(PHONE, NetworkUtil.md5(PASSWORD), coins);
        // A plain Activity serves as the context for PhoneLogin's runOnUiThread and string
        // lookups.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the lambda can set the flag.
        final boolean[] done = new boolean[1];
        // Quiet mode shows no dialog and does not start the main screen, so the callback is the
        // only sign of completion. A failed login never calls back, but a nonzero status still
        // leaves a toast.
        new PhoneLogin(any, prefs, true).login(PHONE, NetworkUtil.md5(PASSWORD), false, () -> done[0] = true);
        // Up to 50 rounds, each letting the login thread answer and running the onResult it posts.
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
        // setup() runs create, start and resume. settle() then lets background work finish.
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

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of a list that has a header or footer. */
    protected static Adapter rows(ListView list) {
        // ListView wraps its adapter in HeaderViewListAdapter only when it has a header or footer,
        // so any other list fails this cast.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** An operation on the server stand-in made outside the app (another user, or this one elsewhere). */
    protected static void callServer(String method, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Example: callServer("m", "phone", "138", "coins", "5") sends "phone=138&coins=5".
            // Only the values are URL-encoded, and an odd count of strings throws.
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // Paths are appended directly, so BASE_URL must end with "/".
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE_URL + "api/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request. Any answer other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
