package com.airpush.android;

/**
 * Stand-in for Airpush's SDK (an ad service that pushes notification ads, not rebuilt here): it
 * only keeps whether it runs.
 */
public class Airpush
{
	private boolean isRunning_;

	/**
	 * Answers true when this call started Airpush; false when it already runs or has no app id.
	 */
	public boolean start(String appId, String apiKey)
	{
		if(isRunning_ || appId == null || appId.length() == 0)
			return false;
		isRunning_ = true;
		return true;
	}
}
