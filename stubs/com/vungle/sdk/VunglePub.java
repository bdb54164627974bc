package com.vungle.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Vungle's video ad SDK (an ad service, not rebuilt here). A video is available once
 * init got an app id; displayAdvert starts it at once and reports its end from the main thread
 * to the listener that is set, if any.
 */
public class VunglePub
{
	public interface EventListener
	{
		void onVungleAdEnd();
		void onVungleAdStart();
		void onVungleView(double watchedSeconds, double lengthSeconds);
	}

	private static String appId_;
	private static EventListener listener_;

	public static void init(Context context, String appId)
	{
		appId_ = appId;
	}

	public static void setEventListener(EventListener listener)
	{
		listener_ = listener;
	}

	public static boolean isVideoAvailable(boolean debug)
	{
		return appId_ != null && appId_.length() > 0;
	}

	public static void displayAdvert()
	{
		final EventListener listener = listener_;
		if(listener == null)
			return;
		listener.onVungleAdStart();
		new Handler(Looper.getMainLooper()).post(() -> listener.onVungleAdEnd());
	}
}
