/*
 * Drives the invite and share screens against the server and follows each started activity by
 * hand, because Robolectric records started activities instead of running them. The tests launch
 * each recorded intent with launch and deliver results with callOnActivityResult. press checks a
 * button's icon by its pixels and returns what the click started. loginDetour and completeLogin
 * cover platforms that first send the user to LoginWebviewActivity and get the login back as an
 * activity result.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.wxapi.WXEntryActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;


/** J30 invite code and remaining invites, J31 sharing an invite or a "show off", J32 invite earnings. */
public class InviteShareJobsTest extends AppTest {

    @Test
    public void inviteCodeRemainingInvitesAndEarningsWithPaging() throws Exception {
        logIn(0);
        HomeFriend friend = launch(HomeFriend.class);
        // The invite code is the 8 digits after the label; group(1) is reused for the share text
        // and for the friends' registrations.
        Matcher code = Pattern.compile("我的邀请码：(\\d{8})").matcher(text(friend, R.id.my_yaoqingma_textview));
        assertTrue(code.matches());
        assertTrue(text(friend, R.id.yaoqing_pre).contains("可邀请 10 个好友"));
        friend.findViewById(R.id.top_share_to_friend).performClick();
        Intent share = nextStarted();
        assertEquals("yaoqing", share.getStringExtra("type"));
        assertTrue(share.getStringExtra("content").contains("邀请码" + code.group(1)));

        // Ten friends with distinct phones from the %04d counter register with the code, using up
        // all 10 remaining invites.
        for (int i = 0; i < 10; i++) {
            register(String.format("1390000%04d", i), code.group(1));
        }
        friend = launch(HomeFriend.class);
        assertTrue(text(friend, R.id.yaoqing_pre).contains("可邀请 0 个好友"));
        friend.findViewById(R.id.top_share_to_friend).performClick();
        // With no invites left, the share button starts nothing.
        assertNull(nextStarted());

        friend.findViewById(R.id.yaoqing_log).performClick();
        YaoQingLog log = launch(YaoQingLog.class, nextStarted());
        // The earnings total is ￥10.00 for the ten friends, and the first page already lists all
        // ten rows.
        assertEquals("￥10.00", text(log, R.id.task_total_coins));
        ListView list = log.findViewById(R.id.listview);
        assertEquals(10, rows(list).getCount());
        Button more = log.findViewById(R.id.more_btn_hongyuan);
        assertEquals("更多+", more.getText().toString());
        // Asking for more adds no rows, and the button's label changes to say there are none left.
        more.performClick();
        settle();
        assertEquals(10, rows(list).getCount());
        assertEquals("没有了^-^", ((Button) log.findViewById(R.id.more_btn_hongyuan)).getText().toString());
    }

    @Test
    public void anInviteGoesToEachPlatformItsButtonShowsWithTheWeiboLoginDetour() throws Exception {
        logIn(0);
        HomeFriend friend = launch(HomeFriend.class);
        friend.findViewById(R.id.top_share_to_friend).performClick();
        YaoQingFriend share = launch(YaoQingFriend.class, nextStarted());
        assertEquals("邀请", text(share, R.id.share_title));
        // The counter is 140 minus the length of the default text and the share URL. The text
        // before the URL is 12 characters including the space, so a 40-character URL would leave
        // 88.
        String counter = "还可以输入:" + (140 - ("来者抢两元，一年抢过千 " + share.getIntent().getStringExtra("url")).length()) + "个字";
        assertEquals(counter, text(share, R.id.tv_text_left));

        // Sharing to WeChat friends starts WXEntryActivity; this intent is only checked, not
        // launched.
        assertEquals(WXEntryActivity.class.getName(), press(share, R.id.btn_1, R.drawable.share_weixin).getComponent().getClassName());
        // the invite picture gone from the card, the share goes without a thumbnail
        new File(share.getIntent().getStringExtra("cut_image_tmp_path")).delete();
        // With its picture gone, the timeline share still launches and reports success, and the
        // WeChat activity finishes itself.
        Activity wechat = launch(WXEntryActivity.class, press(share, R.id.btn_2, R.drawable.share_weixin_timeline));
        assertEquals("分享成功～", toast());
        assertTrue(wechat.isFinishing());
        // the share's look-up of the last location, which the device doesn't have, leaves no listener behind
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled but has no last location; the QQ share starts nothing, succeeds, and must
        // leave no location request registered.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertNull(press(share, R.id.btn_3, R.drawable.share_qq));
        assertEquals("分享成功", toast());
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Sharing to contacts starts nothing either.
        assertNull(press(share, R.id.btn_6, R.drawable.share_contact));
        assertEquals("分享成功", toast());
        // QZone first sends the user to the login page, under request code 100 with sns qq.
        loginDetour(share, press(share, R.id.btn_5, R.drawable.share_qzone), 100, "qq");

        // Weibo needs a login under request code 200. Once the login result is delivered the share
        // succeeds, and a second press goes straight through with nothing started.
        IntentForResult weiboLogin = loginDetour(share, press(share, R.id.btn_4, R.drawable.share_sina), 200, "sina");
        completeLogin(share, weiboLogin);
        assertEquals("分享成功啦～", toast());
        assertNull(press(share, R.id.btn_4, R.drawable.share_sina));
    }

    @Test
    public void aShowOffFromTheMenuChecksTheTextAndSharesToQzoneAfterTheQqLogin() throws Exception {
        logIn(0);
        MyinfoActivity myinfo = launch(MyinfoActivity.class);
        // Draining the started-activity queue clears the guide intents, so the next read is the
        // menu.
        while (nextStarted() != null) {
            // the one-time guide
        }
        myinfo.findViewById(R.id.more).performClick();
        // startActivityForResult records the intent in both queues. The for-result entry gives the
        // request code, and the plain queue holds an equal intent that must be consumed so that
        // later nextStarted calls see the share screen.
        IntentForResult menuRequest = shadowOf(myinfo).getNextStartedActivityForResult();
        assertTrue(menuRequest.intent.filterEquals(nextStarted()));
        MenuActivity menu = launch(MenuActivity.class, menuRequest.intent);
        // shanshan is called directly with a null view. Its result is then handed to
        // MyinfoActivity as that request's result, which starts the share screen.
        menu.shanshan(null);
        shadowOf(myinfo).callOnActivityResult(menuRequest.requestCode, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        YaoQingFriend share = launch(YaoQingFriend.class, nextStarted());
        assertEquals("晒晒", text(share, R.id.share_title));

        EditText content = share.findViewById(R.id.et_content);
        // On this screen btn_1 shows the Weibo icon, btn_2 the WeChat timeline and btn_3 the QQ
        // icon; press checks each one before clicking.
        assertNull(press(share, R.id.btn_1, R.drawable.share_sina));
        assertEquals("输入不能为空", toast());
        // 141 characters are one over the limit; 140 are accepted.
        content.setText(repeat('赞', 141));
        assertNull(press(share, R.id.btn_1, R.drawable.share_sina));
        assertEquals("总字数不能超过140个字", toast());
        content.setText(repeat('赞', 140));
        assertEquals(WXEntryActivity.class.getName(), press(share, R.id.btn_2, R.drawable.share_weixin_timeline).getComponent().getClassName());

        // The QQ login is requested under code 100, the same code as QZone in the invite test.
        IntentForResult qqLogin = loginDetour(share, press(share, R.id.btn_3, R.drawable.share_tx), 100, "qq");
        completeLogin(share, qqLogin);
        assertEquals("分享成功啦～", toast());
    }

    /** Presses a share button after checking the platform it shows; the activity it started, if any. */
    private Intent press(YaoQingFriend share, int button, int icon) throws Exception {
        ImageButton b = share.findViewById(button);
        // The expected icon and the button's drawable are both rendered and compared pixel for
        // pixel, so a button showing the wrong platform fails before it is clicked.
        assertTrue(picture(share.getResources().getDrawable(icon, share.getTheme())).sameAs(picture(b.getDrawable())));
        b.performClick();
        settle();
        // Returns null when the click started nothing, e.g. a share that completed in place.
        return nextStarted();
    }

    /** The login screen the share asked for, with the request code its result comes back under. */
    private IntentForResult loginDetour(YaoQingFriend share, Intent started, int requestCode, String sns) {
        // The same start sits in two queues: press already took it from the plain queue, and the
        // for-result queue supplies the request code and extras.
        assertEquals(LoginWebviewActivity.class.getName(), started.getComponent().getClassName());
        IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(requestCode, login.requestCode);
        assertEquals(sns, login.intent.getStringExtra("sns"));
        assertEquals("shanshan", login.intent.getStringExtra("from"));
        return login;
    }

    private static Bitmap picture(Drawable d) {
        // Both drawables are drawn at the same 48x48 size, so Bitmap.sameAs compares their pixels
        // whatever their own sizes.
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 48, 48);
        d.draw(new Canvas(b));
        return b;
    }

    /** The user signs in on the platform's page; its redirect comes back to the login screen, whose result goes back. */
    private void completeLogin(YaoQingFriend share, IntentForResult login) throws Exception {
        LoginWebviewActivity page = launch(LoginWebviewActivity.class, login.intent);
        WebView web = page.findViewById(R.id.login_web);
        // The page's last loaded URL is fetched directly with redirects turned off, so the
        // Location header gives the URL the platform sends the user to after sign-in.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        String redirect = c.getHeaderField("Location");
        // Passing that URL to onPageStarted acts as the WebView reaching the redirect; the page
        // must then finish with a result.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        settle();
        assertTrue(page.isFinishing());
        // The login page's result code and data are handed to the share screen under the request
        // code it used.
        shadowOf(share).callOnActivityResult(login.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private static String repeat(char c, int n) {
        // A new char array holds only '\0', so replacing that character gives n copies of c, e.g.
        // repeat('a', 3) is "aaa".
        return new String(new char[n]).replace('\0', c);
    }

    /** A friend registers on the server stand-in with the invite code, outside the app. */
    private void register(String phone, String inviteCode) throws Exception {
        // The SMS request carries the key pair shown; step two then posts the code the server
        // recorded for the phone, the MD5 password and the invite code.
        callServer("sendSms", "appkey", "stub_sms_key", "appsecret", "stub_sms_secret", "phone", phone);
        callServer("post", "step", "two", "phone", phone, "code", server.lastSmsCode(phone),
                "passwd", NetworkUtil.md5(PASSWORD), "yaoqing_code", inviteCode);
    }
}
