/*
 * Drives three account screens against AppTest's server. Each outcome is checked by its toast, by
 * whether the screen finishes, by the stored preferences, and by whether the server now accepts a
 * login. Reset and change confirm success through serverAccepts. Logout checks its confirmation
 * dialog, the cleared preferences and the guide screen started next.
 */
package com.nortaren.android.ui;

import static com.nortaren.android.ui.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J09 password reset, J10 change password, J11 log out. */
public class AccountJobsTest extends AppTest {
    private static final String NEW_PASSWORD = "654321";

    /** Whether the server takes phone with this password now. */
    private boolean serverAccepts(String password) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", PHONE);
        // Passwords go to the server as their MD5 hash, the same form in which the tests register
        // users.
        map.put("passwd", NetworkUtil.md5(password));
        // A status of 0 in the login reply counts as accepted.
        return new JSONObject(ApiClient.login(app, map)).getInt("status") == 0;
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        server.addUser(PHONE, NetworkUtil.md5(PASSWORD), 0);
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class);
        type(forget, R.id.phone_num, PHONE);
        forget.findViewById(R.id.get__code).performClick();
        settle();
        assertEquals("验证码发送成功", toast());
        // The code is read from the server's record of the SMS it sent to this phone, as a user
        // would read it from the message.
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);
        assertNotNull(forget.smsKey);
        assertNotNull(forget.smsSecret);

        type(forget, R.id.forget_password, NEW_PASSWORD);
        type(forget, R.id.forget_con_password, NEW_PASSWORD);
        // The wrong code always differs from the real one: 1111 when the server sent 0000,
        // otherwise 0000.
        type(forget, R.id.forget_code, code.equals("0000") ? "1111" : "0000");
        forget.findViewById(R.id.forget_submit).performClick();
        settle();
        assertEquals("验证码错误", toast());
        // A rejected code leaves the screen open, so the user can fix the field and submit again.
        assertFalse(forget.isFinishing());

        type(forget, R.id.forget_code, code);
        forget.findViewById(R.id.forget_submit).performClick();
        settle();
        assertEquals("密码重置成功！", toast());
        assertTrue(forget.isFinishing());
        assertTrue(serverAccepts(NEW_PASSWORD));
    }

    @Test
    public void passwordIsChangedOnlyWithTheRightOldOne() throws Exception {
        logIn(0);
        ChangePasswd change = launch(ChangePasswd.class);
        // Each row holds the old password, the new one, the confirmation and the expected toast.
        // Only the last row is valid, and it must run last, because afterwards the server holds
        // the new password and the screen has finished.
        String[][] cases = {
                {"", NEW_PASSWORD, NEW_PASSWORD, "原始密码不能为空"},
                {PASSWORD, "12345", "12345", "正确的密码为(6-16位字母和数字)"},
                {PASSWORD, NEW_PASSWORD, NEW_PASSWORD + "7", "两次密码输入不一致"},
                {"111111", NEW_PASSWORD, NEW_PASSWORD, "旧密码输入错误"},
                {PASSWORD, NEW_PASSWORD, NEW_PASSWORD, "密码修改成功"},
        };
        for (String[] c : cases) {
            type(change, R.id.old_pwd, c[0]);
            type(change, R.id.new_pwd, c[1]);
            type(change, R.id.con_new_pwd, c[2]);
            change.findViewById(R.id.change_submit).performClick();
            settle();
            assertEquals(c[3], toast());
            // Rows are compared by reference, so only cases[4] may finish the screen and change
            // the server's password; every earlier row must leave both as they were.
            assertEquals(c == cases[4], change.isFinishing());
            assertEquals(c == cases[4], serverAccepts(NEW_PASSWORD));
        }
        // The preferences keep the MD5 hash of the new password, not the typed text.
        assertEquals(NetworkUtil.md5(NEW_PASSWORD), prefs.getPasswd());
    }

    @Test
    public void logOutAsksFirstThenClearsTheAccountAndShowsTheGuide() throws Exception {
        logIn(0);
        SettingActivity settings = launch(SettingActivity.class);
        TextView exit = settings.findViewById(R.id.exitAccountText);
        assertEquals("退出登录", exit.getText().toString());

        settings.findViewById(R.id.exitAccount).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前正在赚钱，真的要退出吗？", shadowOf(confirm).getMessage().toString());
        // The negative button cancels: the user stays logged in and no screen is started.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(confirm.isShowing());
        assertEquals(PHONE, prefs.getUname());
        assertNull(nextStarted());

        settings.findViewById(R.id.exitAccount).performClick();
        // The positive button clears the stored name and password and starts GuideActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(StringUtils.isEmpty(prefs.getUname()));
        assertTrue(StringUtils.isEmpty(prefs.getPasswd()));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // Opened again while logged out, the row shows a different label, and a click goes
        // straight to the guide with no confirmation dialog.
        settings = launch(SettingActivity.class);
        assertEquals("请登录先", ((TextView) settings.findViewById(R.id.exitAccountText)).getText().toString());
        settings.findViewById(R.id.exitAccount).performClick();
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
