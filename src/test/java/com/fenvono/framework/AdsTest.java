/*
 * Robolectric tests of the ad calls made through glView: loading, showing and hiding full-screen
 * ads and banners, shutdown and init, interstitials by ad unit, the Chartboost more-games dialog
 * and the Airpush start.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * Looks for an exact message among the lines logged under the activity's tag.
	 */
	static boolean logged(String message)
	{
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("MassAndroid"))
			if(item.msg.equals(message))
				return true;
		return false;
	}

	/**
	 * Builds the activity, inits ad system 100 and runs the main looper so that the work posted by
	 * init is done.
	 */
	static MassAndroidActivity start()
	{
		MassAndroidActivity activity = Engine.start();
		activity.glView.androidAdSystemInit(100);
		Engine.idle();
		return activity;
	}

	@Test
	public void adSystemLoadsShowsAndHidesItsAds()
	{
		MassAndroidActivity activity = start();
		MassGLSurfaceView view = activity.glView;
		MassAdSystem ads = activity.adSystem_;
		// The banner is laid out as wide as the screen in pixels.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ads.moPubView.getLayoutParams().width);
		assertFalse(view.isAdSystemReady(100));

		// Type 1 is loaded, after which both readiness queries answer true.
		view.androidAdSystemLoadFullScreenAd(100, 1);
		Engine.idle();
		assertTrue(view.isAdSystemReady(100));
		assertTrue(view.androidIsAdReady());

		view.androidAdSystemShowFullScreenAd(100, 1);
		Engine.idle();
		// The video played to its end, and the dismissed interstitial loaded again.
		assertTrue(logged("onVungleAdStart") && logged("onVungleAdEnd"));
		assertTrue(ads.mopubInterstitialIsLoaded_);
		assertTrue(view.isAdSystemReady(100));

		// Type 3 works on the banner view: after the show it is loaded and visible, and after the
		// hide it is gone.
		view.androidAdSystemLoadFullScreenAd(100, 3);
		view.androidAdSystemShowFullScreenAd(100, 3);
		Engine.idle();
		assertTrue(ads.mopubBannerIsLoaded_);
		assertEquals(View.VISIBLE, ads.moPubView.getVisibility());
		view.androidAdSystemHideFullScreenAd(100);
		Engine.idle();
		assertEquals(View.GONE, ads.moPubView.getVisibility());
	}

	@Test
	public void adSystemRules()
	{
		MassAndroidActivity activity = start();
		MassGLSurfaceView view = activity.glView;
		MassAdSystem ads = activity.adSystem_;

		// A show of an interstitial that is not ready only loads it.
		view.androidAdSystemShowFullScreenAd(100, 2);
		Engine.idle();
		// Type 2 uses the second interstitial, which is left loaded and ready.
		assertTrue(ads.mopubInterstitial2_.isReady());
		assertTrue(ads.mopubInterstitialIsLoaded2_);

		// Shutdown drops every ad; init then builds new ones.
		MoPubInterstitial interstitial = ads.mopubInterstitial_;
		MoPubView banner = ads.moPubView;
		view.androidAdSystemShutdown(100);
		Engine.idle();
		assertNull(ads.mopubInterstitial_);
		assertNull(banner.getParent());
		view.androidAdSystemInit(100);
		Engine.idle();
		assertNotNull(ads.mopubInterstitial_);
		assertNotSame(interstitial, ads.mopubInterstitial_);
		assertNotNull(ads.moPubView.getParent());
	}

	@Test
	public void interstitialByIdIsShownAndTheEngineTold()
	{
		MassAndroidActivity activity = start();
		// The engine is told of the show through the listener's onInterstitialShown.
		activity.glView.androidShowInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
		assertEquals("[nativeShowAdIntersitital()]", Engine.calls().toString());

		// An ad unit that no network fills is not shown.
		activity.glView.androidShowInterstitialAd("UNKNOWN_AD_UNIT");
		assertEquals("[]", Engine.calls().toString());
	}

	@Test
	public void chartboostAndAirpush()
	{
		MassAndroidActivity activity = start();
		activity.glView.showChartboostMG();
		assertEquals("More games", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The second call answers false because Airpush is already running.
		assertTrue(activity.glView.androidInitAirpush());
		assertFalse(activity.glView.androidInitAirpush());
	}
}
