/*
 * Drives the phone login screen against the stub server. A user registered with the MD5 of
 * PASSWORD first tries a wrong password, which shows an error toast and leaves them on the screen.
 * The correct password then opens MainActivity and stores the phone number as the user name.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.image.NetworkUtil;

import org.junit.Test;

/** J03: log in with phone number and password. */
public class PhoneLoginTest extends AppTest {

    @Test
    public void registeredUserLogsInToTheMainScreen() throws Exception {
        // The server keeps the MD5 digest, so the screen must hash the typed password the same way
        // before comparing.
        server.addUser(PHONE, NetworkUtil.md5(PASSWORD), 5);
        LoginPhoneActivity login = launch(LoginPhoneActivity.class);
        Button submit = login.findViewById(R.id.log_submit);
        // Submit stays unclickable until both the name and the password fields hold text, as the
        // two checks before the password is typed show.
        assertFalse(submit.isClickable());
        ((EditText) login.findViewById(R.id.loginName)).setText(PHONE);
        assertFalse(submit.isClickable());
        ((EditText) login.findViewById(R.id.log_password)).setText("wrong1");
        assertTrue(submit.isClickable());
        submit.performClick();
        settle();
        assertEquals("用户名或密码错误", toast());
        // After a rejected login no activity is started, so the user stays on the login screen.
        assertNull(nextStarted());

        ((EditText) login.findViewById(R.id.log_password)).setText(PASSWORD);
        submit.performClick();
        settle();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(PHONE, prefs.getUname());
    }
}
