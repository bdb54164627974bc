package com.tapjoy;

/**
 * Stand-in for Tapjoy's balance callback (Tapjoy is an ad and virtual-currency service, not
 * rebuilt here).
 */
public interface TapjoyNotifier
{
	void getUpdatePoints(String currencyName, int pointTotal);
	void getUpdatePointsFailed(String error);
}
