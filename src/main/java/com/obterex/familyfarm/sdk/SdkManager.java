/*
 * Keeps one registry of SDK controllers derived from SdkBase and forwards Android activity
 * lifecycle events to each of them. registerSdkByPlatform, or registerSdk(String), finds each
 * controller by class name through reflection and calls its static getInstance. Registration must
 * come before onCreate and the other forwarding methods, because each of those walks only what is
 * in the map at the moment it is called. The map is keyed by runtime class, so registering the
 * same class twice has no effect.
 */
package com.obterex.familyfarm.sdk;

import android.content.Intent;

import com.obterex.familyfarm.config.StartupConfig;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SdkManager
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SdkManager _instance = null;
	
	/**
	 * Keyed by each controller's runtime class, so each class is held at most once. HashMap gives
	 * no defined order, so controllers receive lifecycle events in no fixed order.
	 */
	private HashMap<Class<? extends SdkBase>, SdkBase> m_sdkMap = new HashMap<Class<? extends SdkBase>, SdkBase>();
	
	public static SdkManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new SdkManager();
		}
		return _instance;
	}

	private SdkManager() {}

	public void registerSdkByPlatform()
	{
		// One try covers all four lookups. If one throws, for example ClassNotFoundException when
		// that class is absent from the build, the lookups after it are skipped.
		try
		{
			if (StartupConfig.isSdkIronsourceEnabled())
				registerSdk((SdkBase) Class.forName ("com.obterex.familyfarm.sdk.ironsource.SdkIronSourceController").getMethod("getInstance").invoke(null));
			if (StartupConfig.isSdkFirebaseEnabled())
				registerSdk((SdkBase) Class.forName ("com.obterex.familyfarm.sdk.firebase.SdkFirebaseController").getMethod("getInstance").invoke(null));
			if (StartupConfig.isSdkYomobEnabled())
				registerSdk((SdkBase) Class.forName ("com.obterex.familyfarm.sdk.yomob.SdkYomobController").getMethod("getInstance").invoke(null));
			if (StartupConfig.isSdkHuaweiAdEnabled())
				registerSdk((SdkBase) Class.forName ("com.obterex.familyfarm.sdk.huaweiAd.SdkHuaweiAdController").getMethod("getInstance").invoke(null));

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public void registerSdk(String className) {
		try {
			Class<?> sdkClass = Class.forName(className);
			// The class needs a public static no-argument getInstance, which is why invoke gets
			// null. A result that is not an SdkBase throws ClassCastException, which is caught and
			// printed like any lookup failure.
			registerSdk((SdkBase) sdkClass.getMethod("getInstance").invoke(null));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void registerSdk(SdkBase sdk)
	{
		Class<? extends SdkBase> sdkClass = sdk.getClass();
        // The first instance registered for a class is kept, and later ones are dropped.
        if (!m_sdkMap.containsKey(sdkClass))
        {
            m_sdkMap.put(sdkClass, sdk);
        }		
	}
	
	public void onCreate(final Cocos2dxActivity act)
	{
		// Forwards the activity to each controller, which gives them what they need before later
		// callbacks arrive.
		for (Map.Entry<Class<? extends SdkBase>, SdkBase> e : m_sdkMap.entrySet()) 
		{
			e.getValue().onCreate(act);
		}

	}
	
	public void onNewIntent(Intent intent)
	{
		for (Map.Entry<Class<? extends SdkBase>, SdkBase> e : m_sdkMap.entrySet()) 
		{
			e.getValue().onNewIntent(intent);
		}
		
	}
	
	public void onStart()
	{
		for (Map.Entry<Class<? extends SdkBase>, SdkBase> e : m_sdkMap.entrySet()) 
		{
			e.getValue().onStart();
		}
		
	}
	
	public void onStop()
	{
		for (Map.Entry<Class<? extends SdkBase>, SdkBase> e : m_sdkMap.entrySet()) 
		{
			e.getValue().onStop();
		}
	}
	
	public void onPause()
	{
		for (Map.Entry<Class<? extends SdkBase>, SdkBase> e : m_sdkMap.entrySet()) 
		{
			e.getValue().onPause();
		}
	}
	
	public void onResume()
	{
		for (Map.Entry<Class<? extends SdkBase>, SdkBase> e : m_sdkMap.entrySet()) 
		{
			e.getValue().onResume();
		}
	}
	
	public void onDestroy()
	{
		for (Map.Entry<Class<? extends SdkBase>, SdkBase> e : m_sdkMap.entrySet()) 
		{
			e.getValue().onDestroy();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (Map.Entry<Class<? extends SdkBase>, SdkBase> e : m_sdkMap.entrySet()) 
		{
			e.getValue().onActivityResult(requestCode, resultCode, data);
		}
		
	}
}
