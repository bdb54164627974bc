package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for Chartboost's SDK (an ad service, not rebuilt here): its more-games page is a plain
 * dialog, shown once the SDK has been started.
 */
public class Chartboost
{
	private static Activity activity_;
	private static String appId_;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		activity_ = activity;
		appId_ = appId;
	}

	public static void showMoreApps()
	{
		if(activity_ != null)
			new AlertDialog.Builder(activity_).setTitle("More games").setMessage("More games for " + appId_).show();
	}
}
