/*
 * Loads VungleCustomEventInterstitial with empty extras and a listener that records each
 * callback's name, then shows it. With no video available, the expected sequence is loaded
 * followed by dismissed, with no shown or failed event.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VungleCustomEventInterstitialTest
{
	@Test
	public void withNoVideoAShowEndsDismissed()
	{
		// The list is final so the anonymous listener can add to it.
		final List<String> events = new ArrayList<String>();
		VungleCustomEventInterstitial vungle = new VungleCustomEventInterstitial();
		vungle.loadInterstitial(RuntimeEnvironment.getApplication(), new CustomEventInterstitial.CustomEventInterstitialListener()
		{
			public void onInterstitialLoaded() { events.add("loaded"); }
			public void onInterstitialFailed(MoPubErrorCode errorCode) { events.add("failed"); }
			public void onInterstitialShown() { events.add("shown"); }
			public void onInterstitialDismissed() { events.add("dismissed"); }
		}, new HashMap<String, Object>(), new HashMap<String, String>());
		vungle.showInterstitial();
		assertEquals("[loaded, dismissed]", events.toString());
	}
}
