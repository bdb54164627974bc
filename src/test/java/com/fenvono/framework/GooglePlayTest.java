/*
 * Robolectric tests of the Google Play games calls made through glView: a signed-in player's
 * scores, achievements and screens, and that nothing happens while the player is signed out.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest
{
	@Test
	public void signedInPlayersSubmitScoresAndAchievementsAndSeeTheirScreens()
	{
		MassAndroidActivity activity = Engine.start();
		MassGLSurfaceView view = activity.glView;
		view.androidGooglePlay();
		assertTrue(view.androidIsGoogleSignIn());

		view.androidGooglePlayLeaderboard("best_time", 500);
		// A lower score does not replace the best.
		view.androidGooglePlayLeaderboard("best_time", 300);
		// The client keeps the best score per leaderboard, so 500 stays after 300.
		assertEquals(Long.valueOf(500), activity.gamesClient_.getBestScore("best_time"));

		view.androidGooglePlayAchievement("pairs", 2);
		view.androidGooglePlayAchievement("pairs", 3);
		// Steps add up per achievement: 2 + 3 gives 5.
		assertEquals(Integer.valueOf(5), activity.gamesClient_.getAchievementSteps("pairs"));

		view.androidGooglePlayShowLead();
		// Each screen starts an activity with its own games action.
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
		view.androidGooglePlayShowAchiev();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void nothingIsSubmittedOrShownWhileSignedOut()
	{
		MassAndroidActivity activity = Engine.start();
		MassGLSurfaceView view = activity.glView;
		assertFalse(view.androidIsGoogleSignIn());
		view.androidGooglePlayLeaderboard("best_time", 500);
		view.androidGooglePlayAchievement("pairs", 1);
		view.androidGooglePlayShowLead();
		assertNull(activity.gamesClient_.getBestScore("best_time"));
		assertNull(activity.gamesClient_.getAchievementSteps("pairs"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
