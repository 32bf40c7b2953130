/*
 * Launches the game activity and checks what startup ties together. It then checks when
 * FFSWellaZaSDK.init reports its result, seen as the call text "onResponse 3 true" recorded by
 * Game. The report comes at once in the default configuration, and only after the splash dialog
 * under landscape resources.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obterex.familyfarm.FFSChannel;
import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;
import com.obterex.sdk.ObterexSdk;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class StartTest extends AppTest {

    @Test
    public void appStartsAndJoinsChannelHandlersAndSdk() {
        FamilyFarm farm = launch();

        assertSame(farm, FamilyFarm.sharedInstance());
        assertEquals(FFSChannel.FFS_CHANNEL.FFS_CHANNEL_CHINA, farm.getChannel().getChannel());
        assertNotNull(farm.getTrackingHandler());
        assertNotNull(farm.getWebViewHandler());
        assertTrue(DDSdk.getInstance() instanceof ObterexSdk);
        assertSame(farm, DDSDKCore.getInstance().getActivity());
        assertTrue(farm.isAppForeground());
        // This is the line the JPushInterface stub logs from init, so startup passed it a context
        // of this package.
        assertTrue(logged("JPushInterface", "push client started for com.obterex.familyfarm"));
    }

    @Test
    public void initReportsSucceedAtOnceWithoutSplash() {
        launch();
        FFSWellaZaSDK.init();
        idle();
        assertEquals(1, Game.calls("onResponse 3 true").size());
    }

    @Test
    @Config(qualifiers = "land")
    public void initReportsSucceedAfterTheSplashWhenItsImageExists() {
        launch();
        FFSWellaZaSDK.init();
        idle();
        assertTrue(dialog().isShowing());
        assertTrue(Game.calls("onResponse 3").isEmpty());
        waitFor(() -> !Game.calls("onResponse 3 true").isEmpty());
        assertFalse(dialog().isShowing());

        // a splash that cannot be built (no current activity) is skipped
        DDSDKCore.getInstance().setActivity(null);
        FFSWellaZaSDK.init();
        idle();
        assertEquals(2, Game.calls("onResponse 3 true").size());
    }
}
