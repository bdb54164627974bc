/*
 * Tests check product lookup and purchase outcomes through MassGLSurfaceView against PlayStore,
 * whose setPaidForTest switch decides whether a purchase is paid. An unknown product or field
 * gives an empty string. An unpaid purchase of hints_10 ends in a cancel, a paid unlock_all in a
 * close carrying the order JSON, and the unknown gold in a failure. The order ids in this test
 * count up 1, 2, 3.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	@After
	public void unpaid()
	{
		// The switch is reset after each test, so a paid state cannot carry over into later tests.
		PlayStore.setPaidForTest(false);
	}

	@Test
	public void productDataComesFromTheStoreCatalogue()
	{
		MassGLSurfaceView view = Engine.start().glView;
		assertEquals("10 Hints", view.androidGetProductData("hints_10", "title"));
		assertEquals("$2.99", view.androidGetProductData("unlock_all", "price"));
		assertEquals("", view.androidGetProductData("hints_10", "icon"));
		assertEquals("", view.androidGetProductData("gold", "title"));
		assertTrue(view.androidCanMakePayments());
	}

	@Test
	public void purchasesEndInCancelCloseOrFailure()
	{
		MassGLSurfaceView view = Engine.start().glView;
		view.androidPurchaseProduct("hints_10");
		assertEquals("[nativeCancelPurchase(GPA.1234-5678-1)]", Engine.callsUntil("nativeCancelPurchase").toString());

		PlayStore.setPaidForTest(true);
		view.androidPurchaseProduct("unlock_all");
		List<String> calls = Engine.callsUntil("nativeClosePurchase");
		// startsWith is used because the JSON continues past orderId.
		assertTrue(calls.toString(), calls.get(0).startsWith("nativeClosePurchase(unlock_all, GPA.1234-5678-2, {\"orderId\":\"GPA.1234-5678-2\""));

		view.androidPurchaseProduct("gold");
		assertEquals("[nativeInformOfFailedPurchase(GPA.1234-5678-3)]", Engine.callsUntil("nativeInformOfFailedPurchase").toString());
	}
}
