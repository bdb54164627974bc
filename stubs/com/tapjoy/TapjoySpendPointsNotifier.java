package com.tapjoy;

/**
 * Stand-in for Tapjoy's spend callback (Tapjoy is an ad and virtual-currency service, not
 * rebuilt here).
 */
public interface TapjoySpendPointsNotifier
{
	void getSpendPointsResponse(String currencyName, int pointTotal);
	void getSpendPointsResponseFailed(String error);
}
