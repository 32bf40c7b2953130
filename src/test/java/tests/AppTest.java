/*
 * Base class of the tests, run by Robolectric with shadows that record the native game's callbacks
 * in Game. launchGame builds the launcher activity and runs the game's SDK init. The helpers then
 * drive the main looper, find and click the latest dialog, and read the logs and the requests that
 * ServerApp's server received. Game.calls is static, so clearing it before each test keeps one
 * test's calls out of the next.
 */
package tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.obterex.familyfarm.FamilyFarm;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the app as it starts (its Application, then the launcher activity), with
 * the native game's callbacks recorded by Game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.ShadowFFSWellaZaSDK.class, Game.ShadowFamilyFarm.class,
        Game.ShadowNFFUtils.class, Game.ShadowSdkYomobController.class, Game.ShadowCnFFSWellaZaSDK.class})
public abstract class AppTest {

    @Before
    public void clearCalls() {
        // JUnit runs this before the subclasses' @Before methods, so the calls made during their
        // launch are still recorded.
        Game.calls.clear();
    }

    protected static FamilyFarm launch() {
        // setup moves the activity through create, start and resume; idle then runs what those
        // steps posted to the main looper.
        FamilyFarm activity = Robolectric.buildActivity(FamilyFarm.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The app started, and the game's SDK init done.
     */
    protected static FamilyFarm launchGame() {
        FamilyFarm activity = launch();
        com.obterex.familyfarm.FFSWellaZaSDK.init();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now; delayed tasks need idleFor,
        // as BackgroundTest uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, for work that other threads hand back to it.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds; each round runs the looper and then sleeps 10 ms, so
        // background threads get time to post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks a button (AlertDialog.BUTTON_POSITIVE ...) of the latest dialog.
     */
    protected static void click(int which) {
        // getButton gives the button for the constant, and the click's handlers run on the looper,
        // hence idle.
        alert().getButton(which).performClick();
        idle();
    }

    /**
     * The messages Unity was sent with this method name, in order.
     */
    protected static java.util.List<String> unity(String method) {
        java.util.List<String> messages = new java.util.ArrayList<>();
        // Matches log lines tagged UnityPlayer of the form "unity.<method>: <message>" and keeps
        // the part after the prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            String prefix = "unity." + method + ": ";
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /**
     * Whether the server stand-in received a request under path whose body contains text.
     */
    protected static boolean received(String path, String text) {
        for (sdkserver.SdkServer.Request request : ServerApp.server.requests(path)) {
            // This is a plain substring search, so the text must match the body's exact JSON or
            // form spelling.
            if (request.body.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // True when any message under exactly this tag contains the text.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
