package com.sydefen.babyinpalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** Test support: the back-end stand-in, and waiting for the app's background work. */
public class Backend {
    /** Starts a fresh back end and points the app at it; call before the application starts (@BeforeClass). */
    public static SchoolServer start() {
        SchoolServer server = SchoolServer.start(0);
        System.setProperty("babyinpalm.server", server.url());
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s; each time only once the app's background work has
     * settled (a load changes a shown list off the main thread and tells its view after: no layout may come between).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            settle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Whether another thread still runs the app's code or its Rx chain, as a load that outlives its screen. */
    public static boolean busy() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
                && Arrays.stream(t.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.sydefen.") || frame.getClassName().startsWith("io.reactivex.")));
    }

    /** Waits, at most 10 s, until no other thread is busy: a load that outlives its test closes the shared database under the next one. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 200 && busy(); i++) {
            Thread.sleep(50);
        }
    }

    /** The next screen that the activity started, past the system's permission requests, or null. */
    public static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The activity started just the given screen and is finishing. */
    public static void openedOnlyAndFinished(Activity activity, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), next(activity).getComponent().getClassName());
        assertNull(next(activity));
        assertTrue(activity.isFinishing());
    }
}
