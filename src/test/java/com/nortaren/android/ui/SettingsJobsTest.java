/*
 * Drives the settings area under Robolectric. It covers the lock-screen, sound and notification
 * toggles with the preferences and service intents they produce, and the update offer both at app
 * start and on a manual check, down to the downloaded APK. It also covers the feedback form with
 * its conversation list, and the hotline, help, about and QR-scanner entries. The scanner test
 * builds an NV21 frame holding a QR code with ZXing and hands it to the preview callback, so
 * decoding runs without a real camera.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.service.LockScreenService;
import com.nortaren.android.widget.qr.MipcaActivityCapture;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** J33 settings toggles, J34 update check, J35 feedback, J38 hotline, help, about and the QR scanner. */
public class SettingsJobsTest extends AppTest {

    @Test
    public void theThreeTogglesChangeThePreferencesAndTellTheLockScreenService() throws Exception {
        logIn(0);
        SettingActivity settings = launch(SettingActivity.class);
        assertTrue(settings.onOffCheckBox.isChecked());
        // Empties the queue of started services, so the first one read after a click comes from
        // the toggle.
        while (shadowOf(app).getNextStartedService() != null) {
            // the service the application starts itself
        }

        // Lock screen starts on. The first click turns it off, toasts close and starts
        // LockScreenService with lock_screen=off; the second click reverses each of these.
        settings.findViewById(R.id.use_lock_screen).performClick();
        assertEquals(app.getString(R.string.close), toast());
        assertFalse(prefs.isLockScreenOn());
        Intent told = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), told.getComponent().getClassName());
        assertEquals("off", told.getStringExtra("lock_screen"));
        settings.findViewById(R.id.use_lock_screen).performClick();
        assertEquals(app.getString(R.string.open), toast());
        assertTrue(prefs.isLockScreenOn());
        assertEquals("on", shadowOf(app).getNextStartedService().getStringExtra("lock_screen"));

        settings.findViewById(R.id.audio_layout).performClick();
        assertEquals("音效已关闭", toast());
        assertFalse(prefs.isPlayAudio());
        settings.findViewById(R.id.audio_layout).performClick();
        assertEquals("音效已开启", toast());
        assertTrue(prefs.isPlayAudio());

        // Reads the current notification setting instead of assuming it, so the check holds either
        // way. One click flips both the preference and the checkbox, and the toast names the new
        // state.
        boolean notify = prefs.isNotifyMsg();
        settings.findViewById(R.id.notify_msg_layout).performClick();
        assertEquals(notify ? "通知已关闭" : "通知已开启", toast());
        assertEquals(!notify, prefs.isNotifyMsg());
        assertEquals(!notify, settings.notifyCheckBox.isChecked());
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndRightNowDownloadsTheApk() throws Exception {
        // With version code 2 named 1.1 on offer, the start screen opens the offer dialog.
        server.setOfferedVersion(2, "1.1");
        launch(AppStartActivity.class);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("发现新版本：1.1", ((TextView) offer.findViewById(R.id.found_new)).getText().toString());

        offer.findViewById(R.id.right_now).performClick();
        assertFalse(offer.isShowing());
        assertEquals("正在下载新版本…", toast());
        settle();
        // Skips other started activities until the ACTION_VIEW installer intent appears; a null
        // from nextStarted would end the test with an exception here.
        Intent install;
        do {
            install = nextStarted();
        } while (!Intent.ACTION_VIEW.equals(install.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must equal the served APK byte for byte, which checks the whole download
        // and not merely that a file exists.
        byte[] served = Files.readAllBytes(new File("stubs/server/data/static/update.apk").toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void theManualCheckComparesVersionsAndSaysWhenAlreadyNewest() throws Exception {
        logIn(0);
        SettingActivity settings = launch(SettingActivity.class);
        // Code 1 named 1.0 counts as current and gives the already-newest toast. Code 2 opens the
        // offer, and say_later only closes it.
        server.setOfferedVersion(1, "1.0");
        settings.findViewById(R.id.CheckUpdate).performClick();
        settle();
        assertEquals("当前已经是最新版本！", toast());

        server.setOfferedVersion(2, "1.1");
        settings.findViewById(R.id.CheckUpdate).performClick();
        settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("发现新版本：1.1", ((TextView) offer.findViewById(R.id.found_new)).getText().toString());
        offer.findViewById(R.id.say_later).performClick();
        assertFalse(offer.isShowing());
    }

    @Test
    public void feedbackNeedsTextAndThenShowsInTheConversation() throws Exception {
        logIn(0);
        launch(SettingActivity.class).findViewById(R.id.FeedBackButton).performClick();
        FeedBackActivity feedback = launch(FeedBackActivity.class, nextStarted());
        EditText text = feedback.findViewById(R.id.feed_back_txt);
        // Whitespace-only text counts as empty, so submitting gives the fill-in toast.
        text.setText("   ");
        feedback.findViewById(R.id.feed_back_button).performClick();
        assertEquals("请填写反馈内容", toast());

        text.setText("希望增加更多题目");
        // Eight characters against a 300 limit: 300 - 8 = 292 remain, and the counter shows 8/300.
        assertEquals("还可以输入292字", ((TextView) feedback.findViewById(R.id.remain_num)).getText().toString());
        assertEquals("8/300", ((TextView) feedback.findViewById(R.id.remain_num_tongji)).getText().toString());
        // After submit and settle the field clears, the empty-list note hides, and the list holds
        // one row with the text and the phone number as nickname.
        feedback.findViewById(R.id.feed_back_button).performClick();
        settle();
        assertEquals("提交成功，感谢反馈！", toast());
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, feedback.findViewById(R.id.no_record_text).getVisibility());
        ListView list = feedback.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("希望增加更多题目", ((TextView) row.findViewById(R.id.action_content)).getText().toString());
        assertEquals(PHONE, ((TextView) row.findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void hotlineHelpAboutAndTheQrScannerOpen() throws Exception {
        logIn(0);
        SettingActivity settings = launch(SettingActivity.class);
        settings.findViewById(R.id.HelpLine).performClick();
        Intent dial = nextStarted();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-55500000", dial.getDataString());
        settings.findViewById(R.id.help).performClick();
        assertEquals(HelpActivity.class.getName(), launch(HelpActivity.class, nextStarted()).getClass().getName());
        settings.findViewById(R.id.about).performClick();
        Activity about = launch(AboutActivity.class, nextStarted());
        assertTrue(text(about, R.id.about_version_code).endsWith("版本号 : 1.0"));
        assertTrue(text(about, R.id.about_text).startsWith("这是一款看广告、答题抢红包的应用。"));
        assertTrue(text(about, R.id.copyright_text).contains("示例科创工作室"));

        MyinfoActivity myinfo = launch(MyinfoActivity.class);
        // Opening MyinfoActivity starts other activities first; draining them makes the scanner
        // intent the next one.
        while (nextStarted() != null) {
            // the one-time guide
        }
        myinfo.findViewById(R.id.erweima).performClick();
        // the device plays the app's sounds (the scanner beeps when sound is on)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, nextStarted());
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The preview surface is created by hand because Robolectric does not create it; the frame
        // is then sized from the preview size the camera reports.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        // The frame goes straight to onPreviewFrame with a null camera, and the decoded text
        // appears in the visible result view.
        scanner.onPreviewFrame(frameShowing("http://invite.example/d2?code=12345678", size.width, size.height), null);
        assertEquals("http://invite.example/d2?code=12345678", text(scanner, R.id.result));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.result).getVisibility());
    }

    /** An NV21 camera frame whose picture is a QR code of text on white. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        // The code is a square whose side is the smaller frame dimension, drawn in the top-left
        // corner: a 640x480 preview gets a 480x480 code.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 stores a full-size Y plane followed by interleaved V/U at quarter resolution,
        // width*height*3/2 bytes in all: 640*480*3/2 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the picture is plain grey scale; the loop below writes only
        // the Y plane.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules get luma 0, and everything else, including the area beyond the code
                // square, gets 255.
                frame[y * width + x] = x < side && y < side && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
