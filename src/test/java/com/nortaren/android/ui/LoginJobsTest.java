/*
 * Walks the login and registration screens: choose presses a button on the login-choice screen and
 * follows the screen it starts, signInOnThePage plays the browser's part by fetching the sign-in
 * page's redirect and handing it to the web view client, and assertLoggedInWith checks that the
 * main screen comes next and that the saved third-party row is complete. Registration goes through
 * stepOne and stepTwo, with the SMS code read back from the server. Failures are checked as
 * toasts, with no screen started.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.db.ThirdPartyUserDao;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** J04–J06 third-party login, J07 the bind-phone prompt, J08 registration. */
public class LoginJobsTest extends AppTest {
    /**
     * This phone is never added to the server by these tests, so it is always free to register.
     */
    private static final String NEW_PHONE = "13912345678";

    /**
     * Returns the first view in the window whose text matches, and throws
     * IndexOutOfBoundsException when there is none.
     */
    static View byText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private Activity follow(Intent intent) throws Exception {
        // The message carries the current toast, so a failure shows why no screen opened.
        assertNotNull("no screen was opened: " + toast(), intent);
        // Launches whichever activity the intent's component names, so the intent must be
        // explicit.
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The login-choice screen's button, then the screen it opens. */
    private Activity choose(String button) throws Exception {
        byText(launch(Login3rdActivity.class), button).performClick();
        return follow(nextStarted());
    }

    /** What the browser does on the sign-in page: follow its redirect, which the web view's client sees start. */
    private void signInOnThePage(Activity loginWeb) throws Exception {
        WebView web = loginWeb.findViewById(R.id.login_web);
        // Opens a real HTTP connection to the URL the web view last loaded.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Must be set before getHeaderField connects, or the redirect would be followed and its
        // Location header lost.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // The redirect target is passed to onPageStarted, as a real web view would do when
        // navigating there.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        settle();
    }

    /** The main screen is next, and the third-party account is saved as the user3rd row prefs.id3rd names. */
    private ThirdPartyUser assertLoggedInWith(String platform) {
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The row is found by the third-party id kept in prefs, so a mismatch between prefs and
        // the table fails here.
        ThirdPartyUser saved = ThirdPartyUserDao.getInstance(app).queryByThirdId(prefs.getId3rd());
        assertEquals(platform, saved.platform);
        assertFalse(StringUtils.isEmpty(saved.nickname));
        assertFalse(StringUtils.isEmpty(saved.accessToken));
        return saved;
    }

    private void loginWithQq() throws Exception {
        signInOnThePage(choose("QQ登录"));
        assertLoggedInWith(ThirdPartyUser.PLATFORM_QQ);
    }

    @Test
    public void qqLoginReachesTheMainScreen() throws Exception {
        loginWithQq();
    }

    @Test
    public void weiboLoginReachesTheMainScreen() throws Exception {
        signInOnThePage(choose("微博登录"));
        assertLoggedInWith(ThirdPartyUser.PLATFORM_SINA_WEIBO);
    }

    @Test
    public void wechatLoginReachesTheMainScreen() throws Exception {
        Activity entry = choose("微信登录");
        // WeChat finishes its entry screen and starts another, which is followed in place of a web
        // sign-in.
        assertTrue(entry.isFinishing());
        follow(nextStarted());
        assertLoggedInWith(ThirdPartyUser.PLATFORM_WECHAT);
    }

    @Test
    public void bindPromptOffersRegisteringLoggingInAndLeaving() throws Exception {
        // The phone is registered on the server first, so the bind-by-login path below can log in
        // with it.
        server.addUser(PHONE, NetworkUtil.md5(PASSWORD), 0);
        loginWithQq();
        // expected[i] pairs with buttons[i]: positive opens registration, neutral opens phone
        // login, negative opens nothing.
        String[] expected = {RegStepOneActivity.class.getName(), LoginPhoneActivity.class.getName(), null};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        Intent bindByLogin = null;
        // MainActivity is launched anew each round because every button finishes it.
        for (int i = 0; i < 3; i++) {
            MainActivity main = launch(MainActivity.class);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("为了您的资金安全，请绑定手机号", shadowOf(prompt).getMessage().toString());
            assertFalse(shadowOf(prompt).isCancelable());
            // Drains the intents the main screen's tabs started, so the next one read is the
            // button's.
            while (nextStarted() != null) {
                // the tabs' own screens
            }
            prompt.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextStarted();
            // next is null only for the negative button, which starts no screen.
            assertEquals(expected[i], next == null ? null : next.getComponent().getClassName());
            assertTrue(main.isFinishing());
            if (i == 1) {
                bindByLogin = next;
            }
        }
        // Across the three presses, the app's own process was killed, as ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // 已绑定手机: logging in binds the QQ account to the phone
        assertEquals("yes", bindByLogin.getStringExtra("to_bind"));
        Activity login = follow(bindByLogin);
        type(login, R.id.loginName, PHONE);
        type(login, R.id.log_password, PASSWORD);
        login.findViewById(R.id.log_submit).performClick();
        settle();
        // After the bind, the QQ row's uname is the phone.
        assertEquals(PHONE, assertLoggedInWith(ThirdPartyUser.PLATFORM_QQ).uname);
    }

    /** Step one for phone, then the step-two screen it opens. */
    private Activity stepOne(String phone) throws Exception {
        Activity one = launch(RegStepOneActivity.class);
        type(one, R.id.phone_no, phone);
        ((CheckBox) one.findViewById(R.id.read_check)).setChecked(true);
        // With a phone typed and the terms box checked, the code button must be clickable.
        assertTrue(one.findViewById(R.id.get_auth_code).isClickable());
        one.findViewById(R.id.get_auth_code).performClick();
        settle();
        return follow(nextStarted());
    }

    private void stepTwo(Activity two, String code, String passwd, String confirm, String invite) throws Exception {
        type(two, R.id.auth_code, code);
        type(two, R.id.password, passwd);
        type(two, R.id.con_password, confirm);
        type(two, R.id.yaoqing_code, invite);
        two.findViewById(R.id.re_submit).performClick();
        settle();
    }

    @Test
    public void registrationInThreeStepsEndsLoggedIn() throws Exception {
        loginWithQq();
        Activity two = stepOne(NEW_PHONE);
        // The code is read from the server's last SMS for the new phone.
        String code = server.lastSmsCode(NEW_PHONE);
        // The first submit uses invite 123456789, which the error test shows is rejected as
        // unknown; the second, with no invite, goes through on the same step-two screen.
        stepTwo(two, code, PASSWORD, PASSWORD, "123456789");
        stepTwo(two, code, PASSWORD, PASSWORD, "");

        Activity success = follow(nextStarted());
        // The amount is the server balance printed as a float, e.g. a balance of 5 reads "5.0".
        assertEquals(String.valueOf((float) server.coins(NEW_PHONE)),
                ((TextView) success.findViewById(R.id.re_gain)).getText().toString());
        // The back button finishes the success screen, yet its other button is still clicked on
        // the same activity object and logs in.
        byText(success, "返回").performClick();
        assertTrue(success.isFinishing());
        byText(success, "去抢红包").performClick();
        settle();
        assertEquals(NEW_PHONE, assertLoggedInWith(ThirdPartyUser.PLATFORM_QQ).uname);
        assertEquals(NEW_PHONE, prefs.getUname());
        // prefs hold the MD5 of the password, not the password itself.
        assertEquals(NetworkUtil.md5(PASSWORD), prefs.getPasswd());
    }

    @Test
    public void registrationErrorsAreShownAndNothingIsRegistered() throws Exception {
        server.addUser(PHONE, NetworkUtil.md5(PASSWORD), 0);
        loginWithQq();
        Activity one = launch(RegStepOneActivity.class);
        // A seven-digit number is rejected with the format toast.
        type(one, R.id.phone_no, "1380013");
        one.findViewById(R.id.get_auth_code).performClick();
        settle();
        assertEquals("手机号码格式错误", toast());
        type(one, R.id.phone_no, PHONE);
        one.findViewById(R.id.get_auth_code).performClick();
        settle();
        assertEquals("该手机号已注册", toast());
        // Neither rejected number opened a screen.
        assertNull(nextStarted());

        Activity two = stepOne(NEW_PHONE);
        byText(two, "收不到验证码？联系客服").performClick();
        Intent dial = nextStarted();
        // Action and data are joined so that one assert checks both parts of the dial intent.
        assertEquals(Intent.ACTION_DIAL + " tel:010-55500000", dial.getAction() + " " + dial.getDataString());
        String code = server.lastSmsCode(NEW_PHONE);
        // Each row is code, password, confirmation, invite and the expected toast; the sixth row's
        // code is 1111 when the real code is 0000 and 0000 otherwise, so it always differs from
        // it.
        String[][] cases = {
                {"123", PASSWORD, PASSWORD, "", "验证码错误，请重新输入"},
                {code, "12345", "12345", "", "请输入正确的密码位数(6-16位)"},
                {code, PASSWORD, PASSWORD + "7", "", "两次密码输入不一致"},
                {code, PASSWORD, PASSWORD, "12ab5678", "邀请码填写不正确"},
                {code, PASSWORD, PASSWORD, "1234567", "邀请码填写不正确"},
                {code.equals("0000") ? "1111" : "0000", PASSWORD, PASSWORD, "", "验证码错误"},
                {code, PASSWORD, PASSWORD, "123456789", "邀请码不存在"},
        };
        for (String[] c : cases) {
            stepTwo(two, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], toast());
            assertNull(nextStarted());
        }
        // A balance of -1 for the new phone after every rejected submit is the check that no
        // account was made.
        assertEquals(-1, server.coins(NEW_PHONE), 0);
    }
}
