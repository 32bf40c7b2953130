/*
 * Robolectric shadows stand in for the game's native callbacks so tests can see what the Java side
 * passed to the game. Each replaced method only adds one line of text to the shared calls list:
 * the callback name followed by its arguments, separated by spaces. Tests read the list through
 * calls(prefix). record and calls(prefix) both lock on the list, so callbacks that come from other
 * threads don't interleave with a test reading it.
 */
package tests;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;
import com.obterex.familyfarm.Native.NFFUtils;
import com.obterex.familyfarm.sdk.yomob.SdkYomobController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the native game's part: records the calls that reach its native methods, as text such as
 * "onResponse 3 true msg".
 */
public class Game {
    /**
     * Shared by every shadow; static, so it lasts beyond a single test unless something clears it.
     */
    public static final List<String> calls = new ArrayList<>();

    static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    /**
     * The recorded calls that start with prefix.
     */
    public static List<String> calls(String prefix) {
        // Copies the matches while holding the lock, so the caller can use the result without
        // holding it.
        List<String> found = new ArrayList<>();
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    @Implements(FFSWellaZaSDK.class)
    public static class ShadowFFSWellaZaSDK {
        @Implementation
        public void onResponse(int code, boolean successful, String message) {
            record("onResponse " + code + " " + successful + " " + message);
        }
    }

    /**
     * A second SDK class has the same callback; its lines are prefixed "cn" so the two can be told
     * apart.
     */
    @Implements(com.obterex.familyfarmcn.FFSWellaZaSDK.class)
    public static class ShadowCnFFSWellaZaSDK {
        @Implementation
        public void onResponse(int code, boolean successful, String message) {
            record("cn onResponse " + code + " " + successful + " " + message);
        }
    }

    @Implements(FamilyFarm.class)
    public static class ShadowFamilyFarm extends org.robolectric.shadows.ShadowActivity {
        @Implementation
        public static void onSaveImage(boolean isSaved) {
            record("onSaveImage " + isSaved);
        }
    }

    @Implements(NFFUtils.class)
    public static class ShadowNFFUtils {
        @Implementation
        public static void onMessageButtonClick(long responseHandler, int tag, int buttonIndex, long userDataHandler) {
            record("onMessageButtonClick " + responseHandler + " " + tag + " " + buttonIndex + " " + userDataHandler);
        }
    }

    @Implements(SdkYomobController.class)
    public static class ShadowSdkYomobController {
        @Implementation
        public static void updateVideoStatus(boolean hasAd) {
            record("updateVideoStatus " + hasAd);
        }

        @Implementation
        public static void rewardUserOnVideoFinished() {
            record("rewardUserOnVideoFinished");
        }
    }
}
