/*
 * Boots the app under Robolectric outside a test suite and walks through its screens: main runs
 * the nested Start test through JUnitCore and turns its result into the exit status. Start readies
 * the device, starts the server, runs the services the Application started, and builds the
 * launcher activity. It then repeats four steps: let background work settle, print and save the
 * screen, drain newly started services, and launch the next activity that was started. Host holds
 * the static helpers for those steps. They read Robolectric's recorded queues of started
 * activities and services, and each read consumes the entry it returns.
 */
package com.nortaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import stub.StubServer;

/**
 * Starts the app under Robolectric, its host here: a device with a ready SIM and mounted storage, the
 * server stand-in, the manifest's Application, then AppStartActivity and each activity it starts in turn.
 * Each screen is printed (views and texts) and saved as a PNG under target/screens/.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        // Failures appear only as stack traces on standard output; the exit status below is 0 on
        // success and 1 otherwise.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (!result.wasSuccessful()) {
            System.out.println("the app did not start");
        }
        // Robolectric's looper thread is no daemon: without this, exec:java waits on it for ever
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers give a 360x640 dp screen at xhdpi, twice the mdpi density, so a decor view
     * filling the window is saved as a 720x1280 pixel PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Start {
        @Test
        public void start() throws Exception {
            Host.prepareDevice();
            StubServer.start();
            Application app = RuntimeEnvironment.getApplication();
            // Services the Application started while it was created are run before the first
            // activity, because the later drains happen only after each screen is shown.
            Host.runStartedServices(app);
            // setup() takes the activity through create, start, resume and visible, so its views
            // are laid out before the first show.
            Activity activity = Robolectric.buildActivity(Host.launcherClass(app)).setup().get();
            // At most 8 screens are shown: the walk ends early when a screen starts no activity,
            // and it stops after the eighth when screens keep starting one another.
            for (int screen = 1; activity != null && screen <= 8; screen++) {
                Host.settle();
                Host.show(screen, activity);
                Host.runStartedServices(app);
                // Each round follows one queued intent and removes it from the queue; if a screen
                // started several activities, the rest are followed on later rounds in order.
                Intent next = shadowOf(app).getNextStartedActivity();
                activity = next == null ? null : Host.launch(next);
            }
            StubServer.stop();
        }
    }

    /** The host's part: the device, starting what the app asks for, and showing screens. */
    static class Host {
        /** Mounted storage, a ready SIM, and the manifest's permissions granted at install. */
        static void prepareDevice() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowTelephonyManager sim = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
            sim.setSimState(TelephonyManager.SIM_STATE_READY);
            sim.setSubscriberId("460001234567890");
            // Every permission the manifest requests is granted up front, so permission checks
            // pass without any prompt.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        }

        /**
         * Finds the manifest's launcher activity by class name; this fails if no launcher activity
         * is declared, and asSubclass throws if the named class is not an Activity.
         */
        static Class<? extends Activity> launcherClass(Context context) throws Exception {
            Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            return Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        }

        /**
         * Builds the activity with the started intent itself, so the extras the previous screen
         * put on it reach getIntent() in the new one.
         */
        static Activity launch(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        /**
         * Drains the queue of started services, creating each one and giving it a single start
         * command with flags 0 and start id 1. Because the loop rereads the queue, services
         * started by other services run too.
         */
        static void runStartedServices(Application app) throws Exception {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }

        /** Lets background threads answer and the main looper run what they post. */
        static void settle() throws InterruptedException {
            // Twenty rounds of a 100 ms real sleep followed by 200 ms of main-looper time. That
            // gives worker threads about 2 s of wall time and delayed posts 4 s of looper clock.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        }

        static void show(int screen, Activity activity) throws Exception {
            // The two-digit number keeps the files in order, e.g. screen 3 showing
            // AppStartActivity becomes 03-AppStartActivity.
            String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
            System.out.println("=== " + name);
            print(activity.getWindow().getDecorView(), "  ");
            save(activity.getWindow().getDecorView(), name);
            int n = 0;
            // Dialogs already dismissed are skipped; those still showing are numbered from 1 in
            // the order Robolectric recorded them, e.g. 03-AppStartActivity-dialog1.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("--- dialog over " + name);
                    print(dialog.getWindow().getDecorView(), "  ");
                    save(dialog.getWindow().getDecorView(), name + "-dialog" + (++n));
                }
            }
        }

        static void print(View view, String indent) {
            // Invisible and gone views are left out together with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            // Only positive ids are looked up; getResourceEntryName throws NotFoundException, a
            // RuntimeException, for an id with no entry, and the view is then printed without a
            // name.
            if (view.getId() > 0) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException noName) {
                    // a framework or generated id
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Each level of nesting adds two spaces of indent.
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }

        static void save(View view, String name) throws Exception {
            // A view that was never laid out has zero size, and Bitmap.createBitmap rejects a zero
            // width or height, so such views are not saved.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            // mkdirs returns false when the directory already exists, and that result is ignored;
            // the path is relative to the working directory.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
