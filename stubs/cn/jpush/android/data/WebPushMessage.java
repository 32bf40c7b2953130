package cn.jpush.android.data;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * A pushed web page: its URL, a downloaded copy (fileUrl), and how it shows.
 */
public class WebPushMessage extends PushMessage {
    public int status;
    public int mode;
    public String url;
    public String fileUrl;
    public boolean fullScreen;
}
