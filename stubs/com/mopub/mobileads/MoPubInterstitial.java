package com.mopub.mobileads;

import android.app.Activity;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for MoPub's interstitial (MoPub is an ad service, not rebuilt here). MoPub's ad server
 * decides which network fills each ad unit; here that answer comes from adunits.properties beside
 * this class. load() builds the named custom event and relays what it reports to the listener.
 */
public class MoPubInterstitial
{
	public interface InterstitialAdListener
	{
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Activity activity_;
	private final String adUnitId_;
	private InterstitialAdListener listener_;
	private CustomEventInterstitial customEvent_;
	private boolean isReady_;

	public MoPubInterstitial(Activity activity, String adUnitId)
	{
		activity_ = activity;
		adUnitId_ = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		listener_ = listener;
	}

	/**
	 * True between the custom event's loaded and its shown, dismissed or failed.
	 */
	public boolean isReady()
	{
		return isReady_;
	}

	public void load()
	{
		Properties adUnits = new Properties();
		try (InputStream in = MoPubInterstitial.class.getResourceAsStream("adunits.properties"))
		{
			adUnits.load(in);
		}
		catch(Exception ex)
		{
		}

		// An entry is "custom event class?key=value&key=value", the extras that the server sends.
		String entry = adUnits.getProperty(adUnitId_ == null ? "" : adUnitId_);
		if(entry == null)
		{
			listener_.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
			return;
		}
		String[] parts = entry.split("\\?", 2);
		Map<String, String> serverExtras = new HashMap<String, String>();
		if(parts.length > 1)
		{
			for(String pair : parts[1].split("&"))
			{
				String[] keyValue = pair.split("=", 2);
				serverExtras.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}

		try
		{
			Constructor<?> constructor = Class.forName(parts[0]).getDeclaredConstructor();
			constructor.setAccessible(true);
			customEvent_ = (CustomEventInterstitial)constructor.newInstance();
		}
		catch(Exception ex)
		{
			listener_.onInterstitialFailed(this, MoPubErrorCode.ADAPTER_NOT_FOUND);
			return;
		}
		customEvent_.loadInterstitial(activity_, new Relay(), new HashMap<String, Object>(), serverExtras);
	}

	public void show()
	{
		if(isReady_)
			customEvent_.showInterstitial();
	}

	public void destroy()
	{
		if(customEvent_ != null)
			customEvent_.onInvalidate();
		customEvent_ = null;
		isReady_ = false;
	}

	private class Relay implements CustomEventInterstitial.CustomEventInterstitialListener
	{
		@Override
		public void onInterstitialLoaded()
		{
			isReady_ = true;
			listener_.onInterstitialLoaded(MoPubInterstitial.this);
		}

		@Override
		public void onInterstitialFailed(MoPubErrorCode errorCode)
		{
			isReady_ = false;
			listener_.onInterstitialFailed(MoPubInterstitial.this, errorCode);
		}

		@Override
		public void onInterstitialShown()
		{
			isReady_ = false;
			listener_.onInterstitialShown(MoPubInterstitial.this);
		}

		@Override
		public void onInterstitialDismissed()
		{
			isReady_ = false;
			listener_.onInterstitialDismissed(MoPubInterstitial.this);
		}
	}
}
