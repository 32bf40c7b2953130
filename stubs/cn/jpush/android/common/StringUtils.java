package cn.jpush.android.common;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 */
public class StringUtils {

    /**
     * Not null and not blank.
     */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }
}
