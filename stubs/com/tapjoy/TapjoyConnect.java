package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Tapjoy's connection (Tapjoy is an ad and virtual-currency service, not rebuilt
 * here). It keeps the player's balance, which starts at 0; answers reach the notifiers from the
 * main thread, as Tapjoy's answer from its server would come later. Its screens are plain dialogs.
 */
public class TapjoyConnect
{
	public static final String CURRENCY_NAME = "points";

	private static TapjoyConnect instance_;

	private final Context context_;
	private final String appId_;
	private final Handler handler_ = new Handler(Looper.getMainLooper());
	private int balance_ = 0;

	private TapjoyConnect(Context context, String appId)
	{
		context_ = context;
		appId_ = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		instance_ = new TapjoyConnect(context, appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return instance_;
	}

	public void showOffers()
	{
		show("Offers", "Your balance: " + balance_ + " " + CURRENCY_NAME);
	}

	public void showFeaturedAppFullScreenAd()
	{
		show("Featured app", "Recommended for " + appId_);
	}

	public void getTapPoints(final TapjoyNotifier notifier)
	{
		handler_.post(() -> notifier.getUpdatePoints(CURRENCY_NAME, balance_));
	}

	public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier)
	{
		handler_.post(() -> {
			if(amount > balance_)
			{
				notifier.getSpendPointsResponseFailed("Balance too low");
				return;
			}
			balance_ -= amount;
			notifier.getSpendPointsResponse(CURRENCY_NAME, balance_);
		});
	}

	/**
	 * Stands for an offer that the player completed; only a run or a test calls it.
	 */
	public void awardTapPoints(int amount)
	{
		balance_ += amount;
	}

	private void show(final String title, final String message)
	{
		handler_.post(() -> new AlertDialog.Builder(context_).setTitle(title).setMessage(message).show());
	}
}
