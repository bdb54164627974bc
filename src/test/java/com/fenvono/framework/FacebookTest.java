/*
 * Robolectric tests of the Facebook calls made through glView: logging in, reading the profile,
 * posting and logging out with a session, and the errors each call reports without one.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	@Test
	public void logInReadTheProfilePostAndLogOut()
	{
		MassGLSurfaceView view = Engine.start().glView;
		view.androidFacebookInit();
		view.androidFacebookLogin();
		assertEquals("[nativeReceiveFacebookData(1, YOUR_FACEBOOK_APP_ID|session1)]", Engine.calls().toString());
		assertTrue(view.androidFacebookIsLoggedIn());
		assertEquals("YOUR_FACEBOOK_APP_ID|session1", view.androidFacebookGetAccessToken());

		view.androidFacebookPostMessageOnWall("New record", "Cleared in 2:41", "I cleared the dragon layout!", "https://example.com/icon.png", "https://example.com");
		// The expected post and profile ids are the app id's hash in hex.
		String player = Integer.toHexString("YOUR_FACEBOOK_APP_ID".hashCode());
		assertEquals("[nativeReceiveFacebookData(3, {\"id\":\"" + player + "_1\"})]", Engine.calls().toString());

		// The profile comes back from another thread, so the test waits with callsUntil instead of
		// reading the calls at once.
		view.androidFacebookGetProfile();
		assertEquals("[nativeReceiveFacebookData(2, {\"id\":\"" + player + "\",\"posts\":1})]",
				Engine.callsUntil("nativeReceiveFacebookData(2").toString());

		view.androidFacebookLogout();
		assertFalse(view.androidFacebookIsLoggedIn());
		assertEquals("", view.androidFacebookGetAccessToken());
	}

	@Test
	public void callsThatNeedASessionReportErrors()
	{
		MassGLSurfaceView view = Engine.start().glView;
		// Login before init fails at once with status 1.
		view.androidFacebookLogin();
		assertTrue(Engine.calls().get(0).startsWith("nativeReceiveFacebookError(1, "));

		view.androidFacebookInit();
		// After init but with no login, the post fails with status 3.
		view.androidFacebookPostMessageOnWall("New record", "", "", "", "");
		assertTrue(Engine.calls().get(0).startsWith("nativeReceiveFacebookError(3, "));
		view.androidFacebookGetProfile();
		assertTrue(Engine.callsUntil("nativeReceiveFacebookError(2, ").get(0).startsWith("nativeReceiveFacebookError(2, "));
	}
}
