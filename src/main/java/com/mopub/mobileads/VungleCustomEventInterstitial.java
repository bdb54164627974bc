/*
 * Adapts the Vungle video SDK to MoPub's custom interstitial contract. loadInterstitial
 * initializes Vungle with the id from the server extras, keeps the first listener, registers
 * itself for Vungle events and reports the ad as loaded at once. showInterstitial plays a video if
 * one is available and otherwise reports dismissal. Vungle's ad-end callback also reports
 * dismissal, and onInvalidate unregisters.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.vungle.sdk.VunglePub;

import java.util.Map;

class VungleCustomEventInterstitial extends CustomEventInterstitial implements
		VunglePub.EventListener {
	public static final String APID_KEY = "id";

	private CustomEventInterstitialListener mInterstitialListener = null;

	@Override
	protected void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		final String apid = serverExtras.get(APID_KEY);
		VunglePub.init(context, apid);
		// Only the first listener is kept; later loads reuse it and skip re-registering.
		if (mInterstitialListener == null) {
			mInterstitialListener = customEventInterstitialListener;
			VunglePub.setEventListener(this);
		}
		Log.v("MassAndroid", "Vungle: loadInterstitial END apid:" + apid);
		// Loaded is reported without checking for a video; availability is tested only when
		// showing.
		if (mInterstitialListener != null)
			mInterstitialListener.onInterstitialLoaded();
	}

	@Override
	protected void showInterstitial() {
		final boolean isAd = VunglePub.isVideoAvailable(true);
		Log.v("MassAndroid", "Vungle: showInterstitial " + isAd);
		if (isAd) {
			VunglePub.displayAdvert();
			if (mInterstitialListener != null)
				mInterstitialListener.onInterstitialShown();
		} else {
			// With no video, dismissal is reported instead of shown.
			if (mInterstitialListener != null)
				mInterstitialListener.onInterstitialDismissed();
		}
	}

	@Override
	protected void onInvalidate() {
		VunglePub.setEventListener(null);
	}

	@Override
	public void onVungleAdEnd() {
		Log.v("MassAndroid", "onVungleAdEnd");
		if (mInterstitialListener != null)
			mInterstitialListener.onInterstitialDismissed();
	}

	@Override
	public void onVungleAdStart() {
		Log.v("MassAndroid", "onVungleAdStart");
	}

	@Override
	public void onVungleView(double watchedSeconds, double lengthSeconds) {
		Log.v("MassAndroid", "onVungleView");
	}
}
