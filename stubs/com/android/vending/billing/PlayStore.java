package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for Google Play's billing service (not rebuilt here). Its catalogue is products.properties
 * beside this class, the store's product list. A purchase is unpaid, so the player's answer is
 * cancel, unless a test's own call to setPaidForTest says that the player paid.
 */
public class PlayStore
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;

	public interface PurchaseListener
	{
		void onPurchaseFinished(int result, String productId, String orderId, String receipt);
	}

	private static boolean isPaid_ = false;

	private final Properties catalogue_ = new Properties();
	private final Handler handler_ = new Handler(Looper.getMainLooper());
	private int orders_ = 0;

	public PlayStore()
	{
		try (InputStream in = PlayStore.class.getResourceAsStream("products.properties"))
		{
			catalogue_.load(in);
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Only tests call this.
	 */
	public static void setPaidForTest(boolean paid)
	{
		isPaid_ = paid;
	}

	/**
	 * field is "title", "description" or "price"; null for an unknown product or field.
	 */
	public String getProductDetail(String productId, String field)
	{
		return catalogue_.getProperty(productId + "." + field);
	}

	/**
	 * Runs the purchase screen for the product; the player's answer reaches the listener from the
	 * main thread, with the order id that the store gave this purchase.
	 */
	public void purchase(final String productId, final PurchaseListener listener)
	{
		final String orderId = "GPA.1234-5678-" + (++orders_);
		final String price = getProductDetail(productId, "price");
		handler_.post(() -> {
			if(price == null)
				listener.onPurchaseFinished(RESULT_ITEM_UNAVAILABLE, productId, orderId, "");
			else if(!isPaid_)
				listener.onPurchaseFinished(RESULT_USER_CANCELED, productId, orderId, "");
			else
				listener.onPurchaseFinished(RESULT_OK, productId, orderId,
						"{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"price\":\"" + price
						+ "\",\"purchaseTime\":" + System.currentTimeMillis() + "}");
		});
	}
}
