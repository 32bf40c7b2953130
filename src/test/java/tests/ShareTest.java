/*
 * Drives sharing the way a Unity game does: it hands ddOpenSDKShare a JSON request carrying plat
 * and shareType, then checks what leaves the app. WeChat requests are caught by a proxy put into
 * DDWXShare.api before each test. QQ requests show up as activities the farm starts for a result.
 * Answers go back the way each platform sends them: an intent through WXEntryActivity for WeChat,
 * and receiveResult for QQ. The outcome is read from the messages sent to Unity's
 * onDDSDKShareCallback.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.obterex.familyfarm.FamilyFarm;
import com.obterex.familyfarm.R;
import com.obterex.familyfarm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.ddsharelib.DDWXShare;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sharing to WeChat (the served SDK) and to QQ (the stand-in), as a Unity game asks for it.
 */
@Config(application = ServerApp.class)
public class ShareTest extends AppTest {
    /**
     * The launched game activity. Its cache folder holds the shared picture, its package name
     * addresses WeChat's answer, and its shadow records the activities started for QQ.
     */
    private FamilyFarm farm;
    /**
     * Every request that reached sendReq, oldest first. lastWechat reads the newest one, and
     * comparing sizes shows whether a share sent anything at all.
     */
    private final List<BaseReq> wechat = new ArrayList<>();

    @Before
    public void startGame() {
        farm = launch();
        DDSdkUnityWrapper.setGameObject("unity");
        // getWXShare runs before DDWXShare.api is read below, so the proxy wraps the api this call
        // leaves in that field.
        DDShareSDK.getInstance(RuntimeEnvironment.getApplication()).getWXShare();
        // records what reaches the WeChat SDK's sendReq; the rest goes to the SDK
        IWXAPI sdk = DDWXShare.api;
        // sendReq is answered here with true, as if WeChat had accepted it, and the request is
        // kept rather than sent on; every other IWXAPI call goes on to the saved object.
        DDWXShare.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        wechat.add((BaseReq) args[0]);
                        return true;
                    }
                    return method.invoke(sdk, args);
                });
    }

    /**
     * Writes a blank 400 by 300 PNG to share.png in the cache folder, replacing any earlier one,
     * and returns its path for picPath.
     */
    private String picture() throws Exception {
        File file = new File(farm.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Adds plat and shareType to extra itself, since JSONObject.put returns the same object, then
     * idles so that work the bridge posts has run before the test checks. For example, share(1, 1,
     * content "my farm") sends content, plat 1 and shareType 1. In these tests plat 1 is WeChat
     * and 2 is QQ, and shareType 1 to 4 are text, picture, video and web page.
     */
    private static void share(int plat, int type, JSONObject extra) throws Exception {
        DDSdkUnityWrapper.ddOpenSDKShare(extra.put("plat", plat).put("shareType", type).toString());
        idle();
    }

    private SendMessageToWX.Req lastWechat() {
        return (SendMessageToWX.Req) wechat.get(wechat.size() - 1);
    }

    @Test
    public void wechatRequestsCarryWhatTheGameShares() throws Exception {
        share(1, 1, new JSONObject().put("content", "my farm").put("friendsOrCircle", true));
        // friendsOrCircle true goes to a chat (WXSceneSession); false, in the next share, goes to
        // the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, lastWechat().scene);
        assertEquals("my farm", ((WXTextObject) lastWechat().message.mediaObject).text);
        assertTrue(lastWechat().transaction.startsWith("text"));

        share(1, 2, new JSONObject().put("picPath", picture()).put("friendsOrCircle", false));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWechat().scene);
        assertTrue(lastWechat().message.mediaObject instanceof WXImageObject);
        // The thumbnail made from the 400 by 300 picture must fit in 32768 bytes.
        assertTrue(lastWechat().message.thumbData.length <= 32768);
        // Of the next two picture shares, one naming a drawable id and one with no picture,
        // exactly one reaches sendReq.
        int pictures = wechat.size();
        share(1, 2, new JSONObject().put("picResid", R.drawable.ic_launcher).put("friendsOrCircle", true));
        share(1, 2, new JSONObject().put("friendsOrCircle", true));
        assertEquals(pictures + 1, wechat.size());

        share(1, 3, new JSONObject().put("url", "https://farm.example/v.mp4").put("title", "Harvest")
                .put("description", "video").put("friendsOrCircle", true));
        assertEquals("https://farm.example/v.mp4", ((WXVideoObject) lastWechat().message.mediaObject).videoUrl);
        assertEquals("Harvest", lastWechat().message.title);
        // No picture was given for the video, yet a thumbnail is still attached.
        assertTrue(lastWechat().message.thumbData.length > 0);

        share(1, 4, new JSONObject().put("url", "https://farm.example").put("title", "Visit")
                .put("description", "my farm").put("friendsOrCircle", false));
        assertEquals("https://farm.example", ((WXWebpageObject) lastWechat().message.mediaObject).webpageUrl);
        assertEquals("my farm", lastWechat().message.description);
    }

    /**
     * WeChat answers the last share as it does through the OpenSDK: an intent to the app's
     * WXEntryActivity, which the test then starts.
     */
    private void wechatAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // Copied so the answer matches the request it replies to.
        resp.transaction = lastWechat().transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The OpenSDK's handleIntent looks for this token value before it reads a response, so it
        // is set here as WeChat sets it.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = farm.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Under Robolectric the activity this starts is only recorded on the farm's shadow, which
        // the next line reads back.
        MMessageActV2.send(farm, args);
        Intent answer = shadowOf(farm).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // setup runs the activity from create through resume; it must have finished itself once it
        // handled the answer.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        idle();
    }

    @Test
    public void wechatAnswersReachTheShareCallbackAndUnity() throws Exception {
        share(1, 1, new JSONObject().put("content", "my farm").put("friendsOrCircle", true));
        // Both answers reply to the same text share, since no share runs between them. Success
        // maps to code 1 and a cancel to code -1, in the order answered.
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(Arrays.asList("{\"platform\":\"wechart\",\"result\":\"success\",\"code\":1}",
                "{\"platform\":\"wechart\",\"result\":\"cannel\",\"code\":-1}"), unity("onDDSDKShareCallback"));
    }

    /**
     * Null when nothing was started for a result; each call consumes one recorded entry.
     */
    private ShadowActivity.IntentForResult qqRequest() {
        return shadowOf(farm).getNextStartedActivityForResult();
    }

    /**
     * Delivers the result to the farm as the QQ app would return it; the request's intent tells
     * Robolectric which request code it answers.
     */
    private void qqAnswers(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(farm).receiveResult(request.intent, resultCode, data);
        idle();
    }

    @Test
    public void qqSharesGoToQqAndItsResultReachesTheGame() throws Exception {
        // friendsOrCircle true sends a QQ share; false, in the web page share below, sends a Qzone
        // share.
        share(2, 2, new JSONObject().put("picPath", picture()).put("friendsOrCircle", true));
        ShadowActivity.IntentForResult picture = qqRequest();
        assertEquals(Tencent.REQUEST_QQ_SHARE, picture.requestCode);
        assertEquals("qq-app-id", picture.intent.getStringExtra(Tencent.KEY_APP_ID));
        Bundle params = picture.intent.getBundleExtra(Tencent.KEY_PARAMS);
        assertEquals(5, params.getInt("req_type"));
        // A complete result means success with code 1. The error result later gives fail with code
        // 0, and a cancel with no data gives "cannel" with code -1.
        qqAnswers(picture, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESULT, "complete"));
        // Each answered QQ share adds one message, so the messages are read at index 0, 1 and 2;
        // the video share is never answered and adds none.
        assertEquals("{\"platform\":\"qq\",\"result\":\"success\",\"code\":1}", unity("onDDSDKShareCallback").get(0));

        share(2, 4, new JSONObject().put("url", "https://farm.example").put("title", "Visit")
                .put("description", "come").put("friendsOrCircle", false));
        ShadowActivity.IntentForResult webpage = qqRequest();
        assertEquals(Tencent.REQUEST_QZONE_SHARE, webpage.requestCode);
        params = webpage.intent.getBundleExtra(Tencent.KEY_PARAMS);
        assertEquals("https://farm.example", params.getString("targetUrl"));
        assertEquals("Visit", params.getString("title"));
        qqAnswers(webpage, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESULT, "error")
                .putExtra(Tencent.KEY_ERROR_CODE, -1).putExtra(Tencent.KEY_ERROR_MSG, "network"));
        assertEquals("{\"platform\":\"qq\",\"result\":\"fail\",\"code\":0}", unity("onDDSDKShareCallback").get(1));

        share(2, 3, new JSONObject().put("url", "https://farm.example/v.mp4").put("title", "Harvest")
                .put("description", "video").put("friendsOrCircle", true));
        ShadowActivity.IntentForResult video = qqRequest();
        params = video.intent.getBundleExtra(Tencent.KEY_PARAMS);
        assertEquals("https://farm.example/v.mp4", params.getString("targetUrl"));
        assertEquals("Harvest", params.getString("title"));
        assertEquals("video", params.getString("summary"));

        share(2, 1, new JSONObject().put("title", "Hi").put("url", "https://farm.example").put("content", "join")
                .put("picPath", "https://farm.example/p.png").put("friendsOrCircle", true));
        ShadowActivity.IntentForResult text = qqRequest();
        // A picPath that is a URL goes out unchanged as imageUrl.
        assertEquals("https://farm.example/p.png", text.intent.getBundleExtra(Tencent.KEY_PARAMS).getString("imageUrl"));
        qqAnswers(text, Activity.RESULT_CANCELED, null);
        assertEquals("{\"platform\":\"qq\",\"result\":\"cannel\",\"code\":-1}", unity("onDDSDKShareCallback").get(2));
    }
}
