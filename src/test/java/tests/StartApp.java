/*
 * Runs the one test method below through JUnitCore, so that Robolectric's runner builds the
 * Android environment a plain call would lack. It then prints each failure's trace and exits with
 * 0 only if everything passed.
 */
package tests;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.familyfarm.FamilyFarm;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric (not a test): the manifest's Application, then the launcher
 * activity; lets the main looper run for a few seconds and prints the app's log.
 * Run it with: mvn -q -B test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final long RUN_MILLIS = 3000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        Robolectric.buildActivity(FamilyFarm.class).setup();
        // Pumps the main looper for about three seconds of wall-clock time; the sleep gives
        // background threads time to post work before the next pass.
        long end = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // item.type is the Android log priority, used here as an index. Log.i writes priority
            // 4, the letter at index 4 is I, so the line reads I/tag: message.
            System.out.println("??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
        }
    }
}
