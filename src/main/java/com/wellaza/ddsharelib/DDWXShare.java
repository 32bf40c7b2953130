/*
 * Builds WeChat share requests for text, pictures, web pages and video links and sends them
 * through one IWXAPI. Build stores the appid and application context in static fields, and builder
 * creates the single instance; its constructor creates the api with that context, so setContext
 * must come before builder. Each send method fills a WXMediaMessage and wraps it in a
 * SendMessageToWX.Req with a time-based transaction tag and a scene chosen by a boolean. It then
 * calls api.sendReq, and pictures pass through sendImage, which also builds a size-limited
 * thumbnail.
 */
package com.wellaza.ddsharelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.ddsharelib.util.ResourceLoader;
import com.wellaza.ddsharelib.util.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * <p/>
 * Android微信分享
 */

public class DDWXShare {

    private static DDWXShare INSTANCE;


    /**
     * Upper bound that sendImage applies to the thumbnail bitmap's byte count.
     */
    private static final int MAX_SIZE_THUMBNAIL_BYTE = 32768;   //图片缩略图的最大值 32KB
    private static final int MAX_SIZE_LARGE_BYTE = 2097152;   //图片的最大值 2M

    private static final int THUMB_SIZE = 150;
    private static Context mContext;
    private static String mAppid;
    /**
     * Public and static, so it can be reached without the instance; only the constructor assigns
     * it.
     */
    public static IWXAPI api;

    private static String TAG = "DDWXShare";

    private DDWXShare(String appid) {
        Log.e("suiyi", "wechart appid :" + appid);
        // Uses the static context set by Build.setContext, so that setter must run before builder.
        api = WXAPIFactory.createWXAPI(mContext, appid, false);
    }

    /**
     * 文字分享
     * toSession 为 true 分享到会话，否则分享到朋友圈
     */
    public void sendText(String text, boolean toSession) {

        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text also serves as the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;
        api.sendReq(req);
    }


    /**
     * 本地图片分享
     * path :本地图片的完整路径
     */
    public void sendPicture(String path, boolean toSession) {
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "error weichat sendPicture path is null");
            return;
        }
        if (!new File(path).exists()) {
            Log.e(TAG, "error weichat sendPicture path not exists");
            return;
        }
        // decodeFile returns null for a file that is not a decodable image, which the check below
        // catches.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.e(TAG, "error weichat sendPicture path is not an image");
            return;
        }
        sendImage(bitmap, toSession);
    }

    /**
     * drawable分享
     * resourceId drawable 的id
     */
    public void sendPicture(int resourceId, boolean toSession) {
        if (resourceId == 0) {
            Log.e(TAG, "error weichat sendPicture ResourceId = 0");
            return;
        }
        // Decoded from the application context's resources, then handled the same way as a file
        // picture.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
        sendImage(bitmap, toSession);
    }

    /**
     * Shares a decoded picture, with a thumbnail reduced to at most MAX_SIZE_THUMBNAIL_BYTE. The
     * bitmap is recycled.
     */
    private void sendImage(Bitmap bitmap, boolean toSession) {
        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // The thumbnail is scaled to a THUMB_SIZE square whatever the source aspect ratio. The
        // source is recycled right after the image object and this copy have been made.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        int byteCount = thumbBmp.getByteCount();
        // Byte count grows with area, so dividing each side by the square root of the ratio brings
        // the size under the limit. A 150 by 150 bitmap at 4 bytes per pixel is 90000 bytes; the
        // scale is sqrt(90000 / 32768) ≈ 1.657, giving 90 by 90 and 32400 bytes.
        if (byteCount > MAX_SIZE_THUMBNAIL_BYTE) {
            double scale = Math.sqrt(1.0 * byteCount / (1.0 * MAX_SIZE_THUMBNAIL_BYTE));
            thumbBmp = Bitmap.createScaledBitmap(thumbBmp, (int) (thumbBmp.getWidth() / scale),
                    (int) (thumbBmp.getHeight() / scale), true);
        }
        // The scaled thumbnail becomes the byte array sent as the message thumbnail.
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * 网页分享
     * targetUrl网页地址
     * title标题
     * summary描述
     */
    public void sendWebpage(String targetUrl, String title, String summary, boolean toSession) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = summary;
        // 设置缩略图
        int  icLauncherId = ResourceLoader.getResDrawableId(mContext,"ic_launcher");
        Log.d(TAG,"icLauncherId:"+icLauncherId);
        Bitmap  bitmap = BitmapFactory.decodeResource(mContext.getResources(), icLauncherId);
        msg.thumbData = Util.bmpToByteArray(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * 视频分享
     * url 视频地址
     */
    public void sendVideo(String url, String title, String description, boolean friends) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        // 设置缩略图
        int  icLauncherId = ResourceLoader.getResDrawableId(mContext,"ic_launcher");
        Log.d(TAG,"icLauncherId:"+icLauncherId);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), icLauncherId);
        msg.thumbData = Util.bmpToByteArray(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = friends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }

    /**
     * Tags a request with its type followed by the current millisecond count, for example "img"
     * then the number; a null type gives the number alone. Two requests of the same type in the
     * same millisecond get the same tag.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Chain-style setup that writes static fields of DDWXShare. Each setter returns a nested Build
     * holding no state, and values set after the instance exists have no effect.
     */
    public static class Build {

        private Build mBuild = null;

        public Build setAppId(String appid) {
            DDWXShare.mAppid = appid;
            if (mBuild == null) {
                mBuild = new Build();
            }
            return mBuild;
        }

        public Build setContext(Context context) {
            DDWXShare.mContext = context.getApplicationContext();
            if (mBuild == null) {
                mBuild = new Build();
            }
            return mBuild;
        }

        /**
         * Double-checked creation under the class lock. Only the first call creates the instance
         * and the api, and later calls return that same instance.
         */
        public DDWXShare builder() {
            if (DDWXShare.INSTANCE == null) {
                synchronized (DDWXShare.class) {
                    if (DDWXShare.INSTANCE == null) {
                        DDWXShare.INSTANCE = new DDWXShare(mAppid);
                    }
                }
            }
            return DDWXShare.INSTANCE;
        }

    }

}
