/*
 * Tests drive MassGLSurfaceView's Tapjoy calls against the TapjoyConnect instance. Points are
 * awarded there, and Engine.idle runs pending work before the recorded calls are read. They check
 * that a second query while one is running is not sent and that a zero balance gives the engine
 * nothing. They also check that the offer wall and featured app open dialogs, and that the
 * featured app also notifies the engine.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TapjoyTest
{
	@Test
	public void earnedPointsGoToTheEngineAndAreSpent()
	{
		MassGLSurfaceView view = Engine.start().glView;
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30);
		// Only one nativeAddTapjoyPoints(30) is expected, even though two queries are made.
		view.androidGetTapjoyPoints();
		// A second query while one runs is not sent.
		view.androidGetTapjoyPoints();
		Engine.idle();
		assertEquals("[nativeAddTapjoyPoints(30)]", Engine.calls().toString());

		// The points were spent: a zero balance ends the exchange with nothing for the engine.
		view.androidGetTapjoyPoints();
		Engine.idle();
		assertEquals("[]", Engine.calls().toString());

		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(5);
		// The engine is given 5, not 35, which shows the earlier 30 were spent.
		view.androidGetTapjoyPoints();
		Engine.idle();
		assertEquals("[nativeAddTapjoyPoints(5)]", Engine.calls().toString());
	}

	@Test
	public void offerWallAndFeaturedApp()
	{
		MassGLSurfaceView view = Engine.start().glView;
		view.androidShowTapjoyOfferWall();
		Engine.idle();
		assertEquals("Offers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		view.androidShowTapjoyFeaturedApp();
		Engine.idle();
		assertEquals("Featured app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Only the featured app shows up in the engine's calls, and the offer wall adds none.
		assertEquals("[nativeShowTapjoyFeaturedApp()]", Engine.calls().toString());
	}
}
