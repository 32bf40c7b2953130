/*
 * Launches under ServerApp.WithoutServices and asks DDShareSDK for its WeChat and QQ share
 * objects, expecting an exact RuntimeException message from each. It then makes the three help
 * desk calls and checks that nothing was started and a log line was written.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.obterex.familyfarm.FamilyFarm;
import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Without their settings, sharing refuses and the help desk only logs.
 */
@Config(application = ServerApp.WithoutServices.class)
public class UnconfiguredServicesTest extends AppTest {

    @Test
    public void shareAndHelpDeskNeedTheirSettings() {
        FamilyFarm farm = launch();
        try {
            DDShareSDK.getInstance(RuntimeEnvironment.getApplication()).getWXShare();
            fail("shared without a WeChat app id");
        } catch (RuntimeException expected) {
            assertEquals("wechat appid is null", expected.getMessage());
        }
        try {
            DDShareSDK.getInstance(RuntimeEnvironment.getApplication()).getQQShare();
            fail("shared without a QQ app id");
        } catch (RuntimeException expected) {
            assertEquals("qq appid is null", expected.getMessage());
        }

        // Drops what launch started, so the null check below sees only activities the help desk
        // calls start.
        shadowOf(farm).clearNextStartedActivities();
        DDSdk.getInstance().ddOpenClientFAQs();
        DDSdk.getInstance().ddOpenClientConversition();
        DDSdk.getInstance().ddOpenClientRequestUnreadMessageCount();
        // Runs posted work first, so a start posted by those calls would have been recorded.
        idle();
        assertNull(shadowOf(farm).getNextStartedActivity());
        assertTrue(logged("ddOneSDK--CustomerServiceManager", "客服系统未初始化，无法使用"));
    }
}
