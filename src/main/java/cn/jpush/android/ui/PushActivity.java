/*
 * Shows a web push message after a short delay and decides what happens when it closes. onCreate
 * and onNewIntent both read the notification flag and the serialized PushMessage from the intent
 * and pass the message to dispatchMessage. That method sends messages with a non-zero type
 * straight to PushDispatcher and posts type 0 to the handler 500 ms later. The handler sets the
 * layout, fills a FullScreenView and loads the local file or the remote URL, and it stores mode
 * for closeTaskIfTop. Back first steps through the web history, then reports, finishes, and may
 * relaunch the app when this was the task's only screen.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.common.StatsReporter;
import cn.jpush.android.common.StringUtils;
import cn.jpush.android.api.PushDispatcher;
import cn.jpush.android.util.AndroidUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.data.WebPushMessage;

import java.io.File;

public class PushActivity extends Activity {
    private static final String[] strings;
    private String msgId;
    /**
     * Copied from the message in the handler. Only the value 1 makes closeTaskIfTop inspect the
     * task.
     */
    private int mode = 0;
    /**
     * When true, the handler ignores any local file and loads the remote url, and it skips the
     * 1000 report.
     */
    private boolean fromNotification = false;
    /**
     * Stays null unless the full-screen branch runs, so every caller checks it first.
     */
    private FullScreenView fullScreenView = null;

    /**
     * The handler is created with the activity, so it runs on the main thread. what 1 shows a
     * message from obj, and what 2 closes through closeTaskIfTop.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            PushMessage pushMessage = (PushMessage) message.obj;
            switch (message.what) {
                case 1:
                    // Locks the screen to portrait before the content is laid out.
                    PushActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Logger.info(PushActivity.strings[2], PushActivity.strings[14]);
                    if (pushMessage != null) {
                        WebPushMessage webPushMessage = (WebPushMessage) pushMessage;
                        // A non-zero status returns without finishing, so the activity stays open
                        // with nothing loaded.
                        if (webPushMessage.status != 0) {
                            return;
                        }
                        PushActivity.this.mode = webPushMessage.mode;
                        // If the layout is missing, the error is logged and control falls through
                        // to finish() at the end of the case.
                        int identifier = PushActivity.this.getResources().getIdentifier(PushActivity.strings[12], PushActivity.strings[8], PushActivity.this.getPackageName());
                        if (identifier == 0) {
                            Logger.errorAlways(PushActivity.strings[2], PushActivity.strings[9]);
                        } else {
                            PushActivity.this.setContentView(identifier);
                            String url = webPushMessage.url;
                            if (StringUtils.isValid(url)) {
                                String fileUrl = webPushMessage.fileUrl;
                                if (webPushMessage.fullScreen) {
                                    identifier = PushActivity.this.getResources().getIdentifier(PushActivity.strings[11], PushActivity.strings[15], PushActivity.this.getPackageName());
                                    if (identifier == 0) {
                                        Logger.errorAlways(PushActivity.strings[2], PushActivity.strings[13]);
                                        PushActivity.this.finish();
                                        return;
                                    }
                                    PushActivity.this.fullScreenView = (FullScreenView) PushActivity.this.findViewById(identifier);
                                    PushActivity.this.fullScreenView.initModule(PushActivity.this, pushMessage);
                                    // The remote url wins if fileUrl is empty, the stripped path
                                    // does not exist, or the screen came from a notification. For
                                    // example, an existing file opened from a notification still
                                    // loads url.
                                    if (TextUtils.isEmpty(fileUrl) || !new File(fileUrl.replace(PushActivity.strings[10], "")).exists() || PushActivity.this.fromNotification) {
                                        PushActivity.this.fullScreenView.loadUrl(url);
                                    } else {
                                        PushActivity.this.fullScreenView.loadUrl(fileUrl);
                                    }
                                }
                                // Code 1000 is reported here only for screens not opened from a
                                // notification.
                                if (!PushActivity.this.fromNotification) {
                                    StatsReporter.report(PushActivity.this.msgId, 1000, null, PushActivity.this);
                                }
                                // Returning here keeps the activity open, even in the
                                // non-full-screen branch where nothing is loaded.
                                return;
                            }
                            // An invalid url gives up on showing the message: it is dispatched
                            // elsewhere, and then finish() below closes this screen.
                            PushDispatcher.dispatch(PushActivity.this, pushMessage, 0);
                        }
                    } else {
                        Logger.warnAlways(PushActivity.strings[2], PushActivity.strings[6]);
                    }
                    PushActivity.this.finish();
                    return;
                case 2:
                    PushActivity.this.closeTaskIfTop();
                    return;
                default:
                    return;
            }
        }
    };

    static {
        // Decodes the XOR-masked string table; every entry runs the loop body at least once.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                int keyIndex = position % 5;
                chars[position] = (char) (chars[position] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 91 : 14 : 100 : 94 : 120));
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Null messages are logged and the activity closes. Type 0 is the only type shown here.
     */
    private void dispatchMessage(PushMessage pushMessage) {
        if (pushMessage != null) {
            if (pushMessage.type != 0) {
                Logger.warn(strings[2], strings[7] + pushMessage.type);
                PushDispatcher.dispatch(this, pushMessage, 0);
                finish();
                return;
            }
            Message message = new Message();
            message.what = 1;
            message.obj = pushMessage;
            // The 500 ms delay runs before the layout is built. onDestroy removes any what 1
            // message still pending.
            this.handler.sendMessageDelayed(message, 500L);
            return;
        }
        Logger.warnAlways(strings[2], strings[6]);
        finish();
    }

    /**
     * Can be called from any thread: the FullScreenView is touched only inside runOnUiThread.
     */
    public final void showTitleBarLater() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (PushActivity.this.fullScreenView != null) {
                    PushActivity.this.fullScreenView.showTitleBar();
                }
            }
        });
    }

    /**
     * Always finishes first. For mode 1, if this activity is both the base and the top of the
     * foreground task, closing it would empty the task, so AndroidUtils.launchApp is called.
     */
    public final void closeTaskIfTop() {
        finish();
        if (1 != this.mode) {
            return;
        }
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(strings[16]);
            // getRunningTasks(1) returns at most the foreground task. An empty list makes get(0)
            // throw, which the catch handles.
            ComponentName baseActivity = activityManager.getRunningTasks(1).get(0).baseActivity;
            ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
            Logger.debug(strings[2], strings[19] + baseActivity.toString());
            Logger.debug(strings[2], strings[17] + topActivity.toString());
            // Components are compared by their toString() form.
            if (baseActivity != null && topActivity != null && topActivity.toString().equals(baseActivity.toString())) {
                AndroidUtils.launchApp(this);
            }
        } catch (Exception e) {
            // Any failure while reading the task also launches the app.
            Logger.warnAlways(strings[2], strings[18]);
            AndroidUtils.launchApp(this);
        }
    }

    @Override
    public void onBackPressed() {
        // If the page has history, back only moves the web view back. Otherwise the screen reports
        // 1006 and closes through closeTaskIfTop.
        if (this.fullScreenView == null || !this.fullScreenView.webviewCanGoBack()) {
            StatsReporter.report(this.msgId, 1006, null, this);
            closeTaskIfTop();
            return;
        }
        this.fullScreenView.webviewGoBack();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getIntent() != null) {
            try {
                this.fromNotification = getIntent().getBooleanExtra(strings[1], false);
                PushMessage pushMessage = (PushMessage) getIntent().getSerializableExtra(strings[5]);
                if (pushMessage == null) {
                    Logger.warnAlways(strings[2], strings[4]);
                    finish();
                    return;
                }
                this.msgId = pushMessage.messageId;
                dispatchMessage(pushMessage);
            } catch (Exception e) {
                Logger.errorAlways(strings[2], strings[3]);
                e.printStackTrace();
                finish();
            }
            return;
        }
        Logger.warnAlways(strings[2], strings[0]);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (this.fullScreenView != null) {
            // The method name is spelled as FullScreenView defines it.
            this.fullScreenView.destory();
        }
        if (this.handler.hasMessages(2)) {
            this.handler.removeMessages(2);
        }
        // Pending what 1 messages are dropped so a delayed show cannot run on a destroyed
        // activity.
        this.handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // setIntent makes later getIntent() calls return this intent instead of the one that
            // created the activity.
            setIntent(intent);
            try {
                this.fromNotification = intent.getBooleanExtra(strings[1], false);
                PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(strings[5]);
                if (pushMessage == null) {
                    Logger.warnAlways(strings[2], strings[4]);
                    finish();
                    return;
                }
                this.msgId = pushMessage.messageId;
                dispatchMessage(pushMessage);
            } catch (Exception e) {
                Logger.errorAlways(strings[2], strings[3]);
                e.printStackTrace();
                finish();
            }
            return;
        }
        Logger.warnAlways(strings[2], strings[0]);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.fullScreenView != null) {
            this.fullScreenView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.fullScreenView != null) {
            this.fullScreenView.resume();
        }
    }
}
