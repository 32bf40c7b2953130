/*
 * Starts the game under ServerApp, signs a user in and submits role info through
 * DDSdkUnityWrapper. It then checks that the info reached the SDK core and the crash reporter, and
 * that the help-desk calls start Helpshift screens that open. Because those screens are started
 * from another thread, they are found by polling the started-activity queue rather than being read
 * once.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.helpshift.support.activities.ParentActivity;
import com.helpshift.support.flows.CustomContactUsFlowListHolder;
import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;
import com.tencent.bugly.crashreport.CrashReport;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The help desk on the served Helpshift, crash reports on the served Bugly, and the user info that
 * reaches them.
 */
@Config(application = ServerApp.class)
public class HelpDeskTest extends AppTest {
    /**
     * Role info in the JSON form that ddOpenSDKSubmitUserInfo takes: zoneId is a number while the
     * other fields are strings, and roleId r-42 is the value the later checks look for.
     */
    static final String USER = "{\"balance\":\"1\",\"lv\":\"5\",\"partyName\":\"p\",\"roleCreateTime\":\"0\","
            + "\"roleId\":\"r-42\",\"roleName\":\"Ann\",\"vip\":\"2\",\"zoneId\":3,\"zoneName\":\"z\"}";
    private FamilyFarm farm;

    @Before
    public void startGame() {
        farm = launchGame();
        DDSdkUnityWrapper.setGameObject("unity");
        FFSWellaZaSDK.setGuid("help-guid");
        AccountTest.signIn(3);
        // Type 1 is the login submission, as the "user info LOGIN" log line checked below
        // confirms.
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(1, USER);
        idle();
    }

    @Test
    public void submittedUserInfoReachesChannelCoreAndCrashReports() {
        assertEquals(1, unity("onDDSDKComplete").size());
        assertTrue(logged("ObterexSdk", "user info LOGIN"));
        assertEquals("r-42", DDSDKCore.getInstance().getUserInfo().getRoleId());
        assertTrue(logged("DDBugly", "bugly init success"));
        assertEquals("bugly-app-id", CrashReport.getAppID());
        assertEquals("r-42", CrashReport.getUserId());
    }

    /**
     * The next Helpshift screen started (Helpshift starts it from its own thread).
     */
    private Intent nextHelpDeskScreen() {
        Intent[] screen = new Intent[1];
        waitFor(() -> {
            // Each poll takes one started intent off the queue, so intents for other components
            // are dropped while waiting.
            Intent started = shadowOf(farm).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().startsWith("com.helpshift.")) {
                screen[0] = started;
            }
            return screen[0] != null;
        });
        return screen[0];
    }

    @Test
    public void faqsAndConversationOpenTheHelpDesk() {
        DDSdkUnityWrapper.ddOpenSDKClientFAQs();
        Intent faqs = nextHelpDeskScreen();
        assertEquals(ParentActivity.class.getName(), faqs.getComponent().getClassName());
        // support_mode 0 opens the FAQ screen and 1 opens the conversation; search on a new
        // conversation is switched on for both.
        assertEquals(0, faqs.getIntExtra("support_mode", 0));
        assertTrue(faqs.getBooleanExtra("showSearchOnNewConversation", false));
        // The custom contact-us flow list is filled by the time the FAQ screen starts and holds
        // seven entries.
        assertEquals(7, CustomContactUsFlowListHolder.getFlowList().size());
        assertOpens(faqs);

        DDSdkUnityWrapper.ddOpenSDKClientConversation();
        Intent conversation = nextHelpDeskScreen();
        assertEquals(1, conversation.getIntExtra("support_mode", 0));
        assertTrue(conversation.getBooleanExtra("showSearchOnNewConversation", false));
        assertOpens(conversation);
    }

    private static void assertOpens(Intent screen) {
        // The intent is replayed into a fresh ParentActivity to prove it reaches the resumed
        // state, locked to sensor landscape, with content in its view tree.
        ParentActivity activity = Robolectric.buildActivity(ParentActivity.class, screen).setup().get();
        assertTrue(activity.isResumed());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void unreadCountReachesTheDelegate() {
        DDSdkUnityWrapper.ddOpenSDKClientDelegate();
        // The delegate is registered before the count is requested, and the count comes back as
        // onDDSdkUnreadCacheCount: "0" for this fresh user.
        DDSdkUnityWrapper.ddOpenSDKClientRequestUnreadMessageCount();
        waitFor(() -> !unity("onDDSdkUnreadCacheCount").isEmpty());
        assertEquals("0", unity("onDDSdkUnreadCacheCount").get(0));
    }
}
