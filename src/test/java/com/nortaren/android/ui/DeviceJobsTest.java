/*
 * Checks what the app does with the device's location and with push messages. The first test
 * replaces Geocoder with DeviceGeocoder through Robolectric's shadows, gives GPS a last known fix,
 * launches AppStartActivity and reads the preferences it filled. The second broadcasts a push
 * notification click and launches MainActivity twice to see that the channel id is kept. It then
 * shows MyinfoActivity to check that the notice dialog appears once.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.nortaren.android.AppTest;
import com.nortaren.android.image.LocationHelper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** J36 the location recorded in the preferences, J37 push: bind, and a clicked notification's notice. */
public class DeviceJobsTest extends AppTest {

    /** The device's geocoding service: the address of the place the test puts the device at. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * While this shadow is active, Geocoder.isPresent() returns true.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            a.setAdminArea("北京市");
            a.setLocality("北京市");
            a.setSubLocality("海淀区");
            a.setThoroughfare("中关村大街");
            a.setSubThoroughfare("27号");
            a.setAddressLine(0, "北京市海淀区中关村大街27号");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void theStartRecordsTheDeviceLocation() throws Exception {
        // a fresh process: the app's location client is made on its first start
        Field client = LocationHelper.class.getDeclaredField("locationClient");
        // locationClient is a static field of LocationHelper; setting it to null by reflection
        // makes the launch below create a new one.
        client.setAccessible(true);
        client.set(null, null);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.31);
        fix.setTime(1400000000000L);
        // An enabled GPS provider with this last known fix is the only location the device offers.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        launch(AppStartActivity.class);

        assertEquals(39.98, prefs.getLatitude(), 1e-4);
        assertEquals(116.31, prefs.getLongitude(), 1e-4);
        assertEquals("北京市", prefs.getProvince());
        assertEquals("海淀区", prefs.getDistrict());
        assertEquals("中关村大街", prefs.getStreet());
        assertEquals("北京市海淀区中关村大街27号", prefs.getAddr());
        // Any positive update time passes; the fix's own time is not required.
        assertTrue(prefs.getLocationLastUpdate() > 0);
    }

    @Test
    public void pushBindsAChannelAndAClickedNoticeIsShownOnceOnMyInfo() throws Exception {
        logIn(3);
        // The click broadcast carries a custom_content JSON whose type is hbks_notice and whose
        // text the notice dialog must show later.
        Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app.getPackageName())
                .putExtra("title", "红包快讯").putExtra("description", "新红包")
                .putExtra("custom_content", "{\"type\":\"hbks_notice\",\"text\":\"今晚八点有大红包\"}");
        app.sendBroadcast(click);
        settle();

        launch(MainActivity.class);
        // The channel id is 19 digits, and the second launch must keep the same value.
        assertTrue(prefs.getChannelId().matches("\\d{19}"));
        String channel = prefs.getChannelId();
        launch(MainActivity.class);
        assertEquals(channel, prefs.getChannelId());

        // the "My info" tab's content (Robolectric's TabHost starts no tab activities itself)
        ActivityController<MyinfoActivity> myinfo = Robolectric.buildActivity(MyinfoActivity.class).setup();
        settle();
        // The latest dialog is the notice, which must show the text from the push's
        // custom_content.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("今晚八点有大红包", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());

        // Pausing and resuming runs the screen's resume work again; the notice must not come back,
        // and the stored push message is empty once it has been shown.
        myinfo.pause().resume();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", prefs.getPushMsg());
    }
}
