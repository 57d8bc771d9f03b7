/*
 * Combines a command-line entry point with a single JUnit test. main hands the taps to the test
 * through a system property, because JUnitCore creates the test itself. run starts the platform
 * server, launches the app's launcher activity, prints the screen once, then performs each tap and
 * waits through awaitToastOrFinish, stopping early when the activity finishes. MainActivityTest
 * reuses startPlatformServer and awaitToastOrFinish.
 */
package com.brasaria.test_v3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brasaria.platform.PlatformServer;

/**
 * The start (README): runs the app under Robolectric from its manifest with the platform server
 * stand-in on the address the manifest names, and acts as the device's touch screen. It taps the
 * buttons named on the command line (login, pay, exit, switch, logout, center; back is the Back
 * key) and prints the buttons and backgrounds on screen and every toast the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    public static void main(String[] args) {
        // For example, the args login pay become "login pay", which run splits again on
        // whitespace.
        System.setProperty("taps", String.join(" ", args));
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status follows only the JUnit result; the stack traces of any failures go to
        // stderr first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the launch so the app's login and order requests have a server; the
        // finally block stops it even when a step fails.
        PlatformServer platform = startPlatformServer();
        try {
            // The activity class comes from the manifest's launcher intent, so run drives
            // whichever activity the app launches.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            StringBuilder screen = new StringBuilder("screen:");
            addButtons(activity.getWindow().getDecorView(), screen);
            System.out.println(screen);
            for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
                if (tap.isEmpty()) {
                    continue;
                }
                System.out.println("tap " + tap);
                // Counted before the tap, so only toasts caused by this tap are reported.
                int toasts = ShadowToast.shownToastCount();
                if (tap.equals("back")) {
                    // Both down and up are sent, as a real key press would; handling Back may
                    // finish the activity.
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    // Buttons are found by resource name, so the tap login looks for the id
                    // button_login.
                    View button = activity.findViewById(
                            app.getResources().getIdentifier("button_" + tap, "id", app.getPackageName()));
                    // A hidden button counts as missing, since it can't be touched.
                    if (button == null || !button.isShown()) {
                        System.out.println("no button " + tap + " on screen");
                        continue;
                    }
                    button.performClick();
                }
                if (awaitToastOrFinish(activity, toasts)) {
                    System.out.println("app finished");
                    break;
                }
            }
        } finally {
            platform.stop();
        }
    }

    /** The platform server stand-in, on the port of the manifest's brasaria_server address. */
    static PlatformServer startPlatformServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Same meta-data key that the SDK's request reads, so the server listens where the app
        // will post.
        String server = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("brasaria_server");
        // Only the port is taken from the address.
        return new PlatformServer(new URL(server).getPort());
    }

    private static void addButtons(View view, StringBuilder screen) {
        // Buttons are printed by their text and not searched further; other view groups are
        // scanned child by child, depth first.
        if (view instanceof Button && view.isShown()) {
            screen.append(" [").append(((Button) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            // 0 when the group has no background; otherwise the id of the resource the drawable
            // was created from.
            int background = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
            // Only ids whose top byte is 0x7f, the app's own resources, are named; for example
            // 0x7f080012 >>> 24 is 0x7f, while 0 and framework ids are skipped.
            if (background >>> 24 == 0x7f) {
                screen.append(" background ").append(view.getResources().getResourceEntryName(background));
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addButtons(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    /**
     * Runs the main thread as the device would until a toast beyond the first {@code toasts} shows
     * (printing it) or the activity finishes (true).
     */
    static boolean awaitToastOrFinish(Activity activity, int toasts) throws InterruptedException {
        // Tasks posted to the main looper, such as runOnUiThread answers from worker threads, are
        // run here one at a time.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after 10 seconds, for example when a tap shows nothing.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Sleeping while the looper is idle gives worker threads time to post their results.
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            // Checked after every task, so the first new toast ends the wait and any later toasts
            // from the same tap are not printed.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                return false;
            }
            if (activity.isFinishing()) {
                return true;
            }
        }
        // A timeout returns false, so run goes on with the next tap.
        System.out.println("(nothing shown)");
        return false;
    }
}
