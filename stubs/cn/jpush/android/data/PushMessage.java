package cn.jpush.android.data;

import java.io.Serializable;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * A pushed message: its id and type (0 a web page).
 */
public class PushMessage implements Serializable {
    public int type;
    public String messageId;
}
