/*
 * Drives the rewarded-video controller, the tracking hooks and the plain helper functions of
 * NFFUtils after launchGame() in @Before. Each check goes through recorded game calls, log lines
 * or returned values. The video test uses one game-call record across both of its rounds, so the
 * counts add up: the second round's count of one reward call proves that declining added none.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.obterex.familyfarm.TrackingServiceHandler;
import com.obterex.familyfarm.Native.NFFUtils;
import com.obterex.familyfarm.sdk.yomob.SdkYomobController;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/**
 * Rewarded video, attribution hooks, and the values the game's helpers compute.
 */
public class GameServicesTest extends AppTest {

    @Before
    public void startGame() {
        launchGame();
    }

    @Test
    public void rewardedVideoWatchedToTheEndRewardsClosedEarlyDoesNot() {
        // Creating credentials reports to the game that a video is available, as updateVideoStatus
        // true, before anything is played.
        SdkYomobController.createNewCredentials("yomob-app", "daily_reward");
        idle();
        assertEquals(Arrays.asList("updateVideoStatus true"), Game.calls("updateVideoStatus"));
        SdkYomobController.play();
        idle();
        // The dialog that play() shows carries as its message the second argument given to
        // createNewCredentials.
        assertEquals("daily_reward", shadowOf(alert()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Game.calls("rewardUserOnVideoFinished").size());
        // requestVideo after a finished play reports false, so the record now holds both statuses
        // in this order.
        SdkYomobController.requestVideo();
        idle();
        assertEquals(Arrays.asList("updateVideoStatus true", "updateVideoStatus false"), Game.calls("updateVideoStatus"));

        SdkYomobController.createNewCredentials("yomob-app", "daily_reward");
        idle();
        SdkYomobController.play();
        idle();
        // Closing early with the negative button leaves the reward count at the 1 from the first
        // round.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Game.calls("rewardUserOnVideoFinished").size());
    }

    @Test
    public void attributionHooksReachTheTrackingService() {
        TrackingServiceHandler.setAdjustUserId("farmer-7");
        TrackingServiceHandler.onAdjustEvent("evt-harvest");
        assertTrue(logged("TrackingService", "onSetUserId: farmer-7"));
        assertTrue(logged("TrackingService", "onEvent: evt-harvest"));
        // When no advertising id is available, the GAID helper returns the empty string rather
        // than null.
        assertEquals("", NFFUtils.getDeviceGAID());
    }

    @Test
    public void valuesComputedFromInput() {
        // The expected digest is Base64 text ending in a newline, so the helper's output keeps
        // that trailing newline.
        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=\n",
                NFFUtils.GenerateSha256("key", "The quick brown fox jumps over the lazy dog"));
        // Spaces and question marks are percent-encoded, while the '/' given as the second
        // argument stays literal: "a b/c?d" becomes "a%20b/c%3Fd".
        assertEquals("a%20b/c%3Fd", NFFUtils.urlEncoding("a b/c?d", "/"));
        // Dotted quads need exactly four parts, each 0 to 255 with no leading zero; IPv6 must be
        // written out in full, since the compressed "fe80::1" is rejected.
        assertTrue(NFFUtils.isValidIPAddress("192.168.0.1"));
        assertTrue(NFFUtils.isValidIPAddress("fe80:0:0:0:1:2:3:4"));
        assertFalse(NFFUtils.isValidIPAddress("256.1.1.1"));
        assertFalse(NFFUtils.isValidIPAddress("01.1.1.1"));
        assertFalse(NFFUtils.isValidIPAddress("1.2.3."));
        assertFalse(NFFUtils.isValidIPAddress("fe80::1"));
        // localhost yields host:port:ip entries for both 443 and 80, joined by an underscore; text
        // that is not a URL gives the empty string.
        assertEquals("localhost:443:127.0.0.1_localhost:80:127.0.0.1", NFFUtils.getIPByHostName("http://localhost/ip"));
        assertEquals("", NFFUtils.getIPByHostName("no url"));
        // Each byte becomes two lower-case hex digits, with 0xFF read as unsigned, and the pairs
        // are joined by colons.
        assertEquals("0a:ff", NFFUtils.byte2hex(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("6.8.100.448", NFFUtils.getVersionString());
        // The major version is the full four-part version without its last part.
        assertEquals("6.8.100", NFFUtils.getMajorVersionString());
        assertEquals("Family Farm", NFFUtils.getAppName());
        assertTrue(NFFUtils.getExtraDeviceInfo().contains("versionCode: 448, APIlevel: 35"));
    }
}
