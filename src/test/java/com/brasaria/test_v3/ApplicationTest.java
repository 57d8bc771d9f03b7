/*
 * Checks under Robolectric what the application's start leaves behind: the MiCommplatform app info
 * and the shared crash handler installed as the default. The second test puts a recording handler
 * in place, calls init twice and raises one exception through the default handler. It checks that
 * the exception is logged at error level and forwarded exactly once, then restores the handler
 * that was there before.
 */
package com.brasaria.test_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import brasaria.android.c.Brasaria_CrashHandler;

/** The Application's start: crash handler, then the Xiaomi SDK with the trimmed id and key. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startInitialisesXiaomiWithTheIdAndKeyLessTheirPrefix() {
        // Robolectric has already created the application, so its start has run before the test
        // reads the app info.
        MiAppInfo info = MiCommplatform.getInstance().getAppInfo();
        assertEquals("2882303761517000001", info.getAppId());
        assertEquals("5751700000001", info.getAppKey());
        // assertSame shows that the installed handler is the shared instance itself, not a copy.
        assertSame(Brasaria_CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void crashHandlerLogsTheExceptionAndHandsItOnOnce() {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Saved so the finally block can restore whatever the application start installed, leaving
        // other tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    handedOn.add(e);
                }
            });
            Brasaria_CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            // With this second init, a handler that had become its own predecessor would recurse
            // instead of adding a single entry.
            Brasaria_CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("boom");
            // Calls the handler directly instead of letting a thread die, so the test keeps
            // running on its own thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            // With a single call there is one entry for the tag, and its throwable is the same
            // object that was raised.
            ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Brasaria_CrashHandler").get(0);
            assertEquals(Log.ERROR, logged.type);
            assertSame(crash, logged.throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
