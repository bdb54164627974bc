package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for MoPub's custom event base class (MoPub is an ad service, not rebuilt here): the
 * class that another ad network's adapter extends, which MoPubInterstitial builds and drives.
 */
public abstract class CustomEventInterstitial
{
	public interface CustomEventInterstitialListener
	{
		void onInterstitialLoaded();
		void onInterstitialFailed(MoPubErrorCode errorCode);
		void onInterstitialShown();
		void onInterstitialDismissed();
	}

	protected abstract void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);

	protected abstract void showInterstitial();

	protected abstract void onInvalidate();
}
