/*
 * Drives the familyfarmcn FFSWellaZaSDK through init, login, purchase and the privacy window; Game
 * records each result with a cn prefix. It then feeds channel events to the init callback of DDSdk
 * and checks that they reach the game.
 */
package tests;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.obterex.familyfarmcn.FFSWellaZaSDK;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.junit.Test;

/**
 * The static version of the game bridge, joined to the game's activity and rewarded-video
 * controller.
 */
public class StaticBridgeTest extends AppTest {

    @Test
    public void staticBridgeInitsLogsInAndHandsOnChannelEvents() {
        launch();
        FFSWellaZaSDK.init();
        idle();
        assertEquals(1, Game.calls("cn onResponse 3 true").size());

        FFSWellaZaSDK.setGuid("cn-guid");
        FFSWellaZaSDK.setLoginType(3);
        FFSWellaZaSDK.login();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Game.calls("cn onResponse 0 true").size());

        // An empty order fails with response 12 at once, with no idle needed.
        FFSWellaZaSDK.doPurchase("{}");
        assertEquals(1, Game.calls("cn onResponse 12 false").size());

        FFSWellaZaSDK.showPrivacyWindow();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Game.calls("cn onResponse 13 true").size());

        // An ad close that may reward reaches the game as rewardUserOnVideoFinished after idle. A
        // bind or login error, below, becomes a failed response 1 right away.
        DDSdk.getInstance().ddOpenGetInitCallBack().commonCallBack("{\"type\":\"TGSDK_onADClose\",\"couldReward\":true}");
        idle();
        assertEquals(1, Game.calls("rewardUserOnVideoFinished").size());

        DDSdk.getInstance().ddOpenGetInitCallBack().commonCallBack("{\"type\":\"onBindOrLoginError\"}");
        assertEquals(1, Game.calls("cn onResponse 1 false 登录失败").size());
    }
}
