/*
 * Links native game code to a rewarded-video wrapper that is reached only through DDSdk calls
 * naming a method and class as strings. createNewCredentials stores the app id and scene and
 * starts the wrapper. The wrapper's events come back by name through processCallback. An init
 * success requests offers. A preload failure or a loaded video pushes current availability to
 * native updateVideoStatus. A close with couldReward true calls native rewardUserOnVideoFinished.
 * Calls to native code are posted to the GL thread, and requestOffers runs on the UI thread, both
 * through the inherited m_Activity.
 */
package com.obterex.familyfarm.sdk.yomob;

import android.util.Log;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.obterex.familyfarm.sdk.SdkBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkYomobController extends SdkBase {
	private static final String TAG = "YomobController";
	private String mAppid = null;
	private String mScene = null;
	private boolean mIsDebug = false;

	public static SdkYomobController getInstance() {
		// The cast depends on SdkBase.getInstance returning an object of the class passed to it.
		return (SdkYomobController) SdkBase.getInstance(SdkYomobController.class);
	}

	/**
	 * Implemented in native code and called here only from runnables posted to the GL thread.
	 */
	public static native void updateVideoStatus(final boolean hasAd);

	public static native void rewardUserOnVideoFinished();

	public static void createNewCredentials(final String appid, final String scene) {
		Log.i(TAG, "in createNewCredentials, appId = " + appid + " scene = " + scene);
		getInstance().start(appid, scene);
	}

	public static void requestVideo() {
        // A RuntimeException thrown while scheduling the status update is logged, not passed to
        // the native caller.
        try {
            getInstance().setOfferStatus();
        } catch (RuntimeException ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        }
	}

	public static void play() {
		getInstance().playAd();
	}

	public void start(final String appid, final String scene) {
		this.mAppid = appid;
		this.mScene = scene;

		try {
			// Failures are only printed, so the caller gets no sign that initialisation failed.
			DDSdk.getInstance().ddOpenCallMethod("initYomobSdk",
					"com.wellaza.ddsharelib.YomobSDKWrapper", mAppid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setDebug(boolean isDebug) {
		this.mIsDebug = isDebug;

		try {
			DDSdk.getInstance().ddOpenCallMethod("setDebug",
					"com.wellaza.ddsharelib.YomobSDKWrapper", isDebug);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Any event name not listed here is ignored.
	 */
	public void processCallback(String name, JSONObject params) {
		switch (name) {
			case "TGSDK_initialize_onSuccess":
				this.requestOffers();
				break;
			case "TGSDK_onPreloadFailed":
				this.setOfferStatus();
				break;
			case "TGSDK_onAwardVideoLoaded":
				this.setOfferStatus();
				break;
			case "TGSDK_onADClose":
                try{
                	// If params is null or couldReward is false, the code only logs. If the key is
                	// missing, getBoolean throws JSONException, which is caught, and no reward is
                	// given.
                	if(null != params && params.getBoolean("couldReward")) {
                        m_Activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                rewardUserOnVideoFinished();
                            }
                        });
                    } else {
                        Log.i(TAG, "Ad closed, but can't reward user");
                    }
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
                break;
			default:
				break;
		}
	}

	private void requestOffers() {
		Log.d(TAG, "requestOffers called");
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					DDSdk.getInstance().ddOpenCallMethod("requestOffers",
							"com.wellaza.ddsharelib.YomobSDKWrapper");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private boolean couldShowAd() {
		// Defaults to false. A failed call, a null result (NullPointerException) or a non-Boolean
		// result (ClassCastException) is caught, so the native side sees no ad available.
		boolean ret = false;

		try {
			Object retVal = DDSdk.getInstance().ddOpenCallMethodHasReturn("couldShowAd",
					"com.wellaza.ddsharelib.YomobSDKWrapper", mScene);
			ret = ((Boolean)retVal).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	private void playAd() {
		try {
			// Uses the scene stored by start. mScene stays null if start has not run.
			DDSdk.getInstance().ddOpenCallMethod("showAd",
					"com.wellaza.ddsharelib.YomobSDKWrapper", mScene, mIsDebug);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOfferStatus() {
		Log.d(TAG, "updateVideoStatus");
		m_Activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// couldShowAd runs inside the GL runnable, so availability is read when the
				// runnable executes, not when it is posted.
				updateVideoStatus(couldShowAd());
			}
		});
	}

	
}
