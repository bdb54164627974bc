package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play game services (a sign-in and score service, not rebuilt here). It keeps
 * the sign-in, each leaderboard's best score and each achievement's steps in memory; submitting
 * while signed out throws, as the real client does.
 */
public class GamesClient
{
	private boolean isConnected_;
	private final Map<String, Long> bestScores_ = new HashMap<String, Long>();
	private final Map<String, Integer> achievementSteps_ = new HashMap<String, Integer>();

	public void connect()
	{
		isConnected_ = true;
	}

	public boolean isConnected()
	{
		return isConnected_;
	}

	public void submitScore(String leaderboardId, long score)
	{
		checkConnected();
		Long best = bestScores_.get(leaderboardId);
		if(best == null || score > best)
			bestScores_.put(leaderboardId, score);
	}

	public void incrementAchievement(String achievementId, int numSteps)
	{
		checkConnected();
		Integer steps = achievementSteps_.get(achievementId);
		achievementSteps_.put(achievementId, (steps == null ? 0 : steps) + numSteps);
	}

	public Long getBestScore(String leaderboardId)
	{
		return bestScores_.get(leaderboardId);
	}

	public Integer getAchievementSteps(String achievementId)
	{
		return achievementSteps_.get(achievementId);
	}

	public Intent getAllLeaderboardsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	private void checkConnected()
	{
		if(!isConnected_)
			throw new IllegalStateException("GamesClient is not connected");
	}
}
