/*
 * Shows a push message as a web page in a WebView inside this activity's own layout, and can pass
 * the message on to PushActivity with a new URL. onCreate either hands a flagged intent to
 * ServiceLauncher and closes, or reads the serialized PushMessage, finds its layout and WebView by
 * resource name, wires up a WebViewHelper and JsBridge, and loads a local file or the remote URL.
 * The helper sits in a static field that JsBridge also receives, so onCreate builds it before
 * calling JsBridge.setWebViewHelper, and onResume registers it again. Setup failures log and call
 * finish().
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jpush.android.common.StatsReporter;
import cn.jpush.android.util.AndroidUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.ReflectUtil2;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.data.WebPushMessage;
import cn.jpush.android.web.bridge.JsBridge;
import cn.jpush.android.web.bridge.WebChromeClientImpl;
import cn.jpush.android.web.bridge.WebViewHelper;
import cn.jpush.android.service.ServiceLauncher;

import java.io.File;

public class PopWinActivity extends Activity {
	private static final String[] strings;
	/**
	 * Public and static: onCreate replaces it for each new screen, and onResume passes whatever it
	 * holds to JsBridge.
	 */
	public static WebViewHelper webViewHelper;
	private WebView webView;
	/**
	 * Set only in onCreate from the intent extra; jumpToPushActivity relies on it being a
	 * WebPushMessage.
	 */
	private PushMessage pushMessage = null;
	private String msgId;

	static {
		// Decodes the XOR-masked string table; every entry runs the loop body at least once.
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			do {
				int keyIndex = position % 5;
				chars[position] = (char) (chars[position] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 34 : 77 : 103 : 22 : 44));
				position++;
			} while (position < chars.length);
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
		webViewHelper = null;
	}

	/**
	 * Uses reflection to call a WebView method that takes (Object, String), passing the shared
	 * helper and the same name string given to the chrome client. Any exception is logged and
	 * swallowed, so the page still loads without it.
	 */
	private void addJsInterface() {
		try {
			ReflectUtil2.invokeMethod(this.webView, strings[18], new Class[]{Object.class, String.class}, new Object[]{webViewHelper, strings[10]});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(strings[5], strings[17] + e.toString());
		}
	}

	/**
	 * Does nothing unless the screen holds a WebPushMessage and a live WebView. It overwrites the
	 * message's url before sending the message to PushActivity, so the new screen loads the new
	 * address.
	 */
	public final void jumpToPushActivity(String url) {
		if (this.pushMessage != null && this.webView != null && this.pushMessage instanceof WebPushMessage) {
			if (!TextUtils.isEmpty(url)) {
				((WebPushMessage) this.pushMessage).url = url;
				Intent intent = new Intent(this, PushActivity.class);
				intent.putExtra(strings[12], this.pushMessage);
				intent.putExtra(strings[19], true);
				// 335544320 is 0x14000000, which is FLAG_ACTIVITY_NEW_TASK (0x10000000) combined
				// with FLAG_ACTIVITY_CLEAR_TOP (0x04000000).
				intent.setFlags(335544320);
				startActivity(intent);
			}
			// Finishes even when url is empty, so an empty URL just closes the popup.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports the same code, 1006, that PushActivity reports when back closes it.
		StatsReporter.report(this.msgId, 1006, null, this);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (getIntent() != null) {
			try {
				// A flagged intent carries no message to show. It goes to ServiceLauncher after
				// init(), and the activity closes before any UI is set up.
				if (getIntent().getBooleanExtra(strings[8], false)) {
					ServiceLauncher.init();
					ServiceLauncher.handleIntent(getApplicationContext(), getIntent());
					finish();
					return;
				}
				this.pushMessage = (PushMessage) getIntent().getSerializableExtra(strings[12]);
				if (this.pushMessage == null) {
					Logger.warnAlways(strings[5], strings[0]);
					finish();
					return;
				}
				this.msgId = this.pushMessage.messageId;
				// Resources are looked up by name at runtime, and 0 means none was found. The
				// first id is passed to setContentView, and the second is used with findViewById.
				int identifier = getResources().getIdentifier(strings[6], strings[4], getPackageName());
				if (identifier == 0) {
					Logger.errorAlways(strings[5], strings[16]);
					finish();
				} else {
					setContentView(identifier);
					identifier = getResources().getIdentifier(strings[14], strings[13], getPackageName());
					if (identifier == 0) {
						Logger.errorAlways(strings[5], strings[9]);
						finish();
					} else {
						this.webView = (WebView) findViewById(identifier);
						if (this.webView != null) {
							this.webView.setScrollbarFadingEnabled(true);
							// 33554432 is 0x02000000, View.SCROLLBARS_OUTSIDE_OVERLAY.
							this.webView.setScrollBarStyle(33554432);
							WebSettings settings = this.webView.getSettings();
							settings.setDomStorageEnabled(true);
							AndroidUtils.configureSettings(settings);
							AndroidUtils.configureWebView(this.webView);
							settings.setSavePassword(false);
							// Colour 0 is fully transparent ARGB, so the layout behind the page
							// shows through.
							this.webView.setBackgroundColor(0);
							webViewHelper = new WebViewHelper(this, this.pushMessage);
							// The reflective interface hookup runs only on API 17 and above.
							if (Build.VERSION.SDK_INT >= 17) {
								Logger.debugAlways(strings[5], strings[7]);
								addJsInterface();
							}
							this.webView.setWebChromeClient(new WebChromeClientImpl(strings[10], JsBridge.class, null, null));
							this.webView.setWebViewClient(new WebViewClientImpl(this.pushMessage));
							JsBridge.setWebViewHelper(webViewHelper);
						} else {
							Logger.errorAlways(strings[5], strings[3]);
							finish();
						}
					}
				}
				// A PushMessage that is not a WebPushMessage throws ClassCastException here, and
				// the catch below turns that into finish().
				WebPushMessage webPushMessage = (WebPushMessage) this.pushMessage;
				String fileUrl = webPushMessage.fileUrl;
				String url = webPushMessage.url;
				Logger.debug(strings[5], strings[15] + url);
				// The local file is used only when fileUrl is set and the path, with the
				// strings[1] part removed, exists on disk. Otherwise the remote url is loaded.
				if (!TextUtils.isEmpty(fileUrl) && new File(fileUrl.replace(strings[1], "")).exists()) {
					this.webView.loadUrl(fileUrl);
				} else {
					this.webView.loadUrl(url);
				}
				StatsReporter.report(this.msgId, 1000, null, this);
			} catch (Exception e) {
				Logger.errorAlways(strings[5], strings[2]);
				e.printStackTrace();
				finish();
			}
		} else {
			Logger.warnAlways(strings[5], strings[11]);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Child views are removed before destroy(). Setting the field to null makes the checks in
		// onPause and onResume skip a dead WebView.
		if (this.webView != null) {
			this.webView.removeAllViews();
			this.webView.destroy();
			this.webView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause and onResume exist only from API 11, so older devices skip them.
		if (this.webView != null && Build.VERSION.SDK_INT >= 11) {
			this.webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.webView != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				this.webView.onResume();
			}
			// Runs on every resume so that JsBridge points at the static helper while this screen
			// is in front.
			JsBridge.setWebViewHelper(webViewHelper);
		}
	}
}
