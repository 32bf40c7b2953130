/*
 * Keeps one lazily created controller per subclass in a static map and gives each the activity at
 * onCreate; the other lifecycle hooks are empty defaults.
 */
package com.obterex.familyfarm.sdk;

import android.content.Intent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of the platform SDK controllers that SdkManager drives. There is one instance per class;
 * the lifecycle hooks do nothing unless a controller overrides them.
 */
public class SdkBase
{
	private static HashMap<Class<? extends SdkBase>, SdkBase> s_instances = new HashMap<Class<? extends SdkBase>, SdkBase>();

	/**
	 * Null until onCreate runs.
	 */
	protected Cocos2dxActivity m_Activity = null;

	/**
	 * Synchronized on the class, so concurrent first calls still create one instance; the subclass
	 * needs an accessible no-argument constructor, or a RuntimeException is thrown.
	 */
	public static synchronized SdkBase getInstance(Class<? extends SdkBase> sdkClass)
	{
		SdkBase sdk = s_instances.get(sdkClass);
		if (sdk == null)
		{
			try {
				sdk = sdkClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("can not create " + sdkClass.getName(), e);
			}
			s_instances.put(sdkClass, sdk);
		}
		return sdk;
	}

	public void onCreate(Cocos2dxActivity act)
	{
		m_Activity = act;
	}

	public void onNewIntent(Intent intent) {}

	public void onStart() {}

	public void onStop() {}

	public void onPause() {}

	public void onResume() {}

	public void onDestroy() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
