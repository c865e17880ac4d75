/*
 * Checks that a purchase leaves its outcome in the activity, where getters read it, and that
 * fulfilment reports reach the purchasing service. Whether a purchase is paid depends on a static
 * paying user, so stopPaying clears it after each test to keep it from leaking into the next.
 */
package com.britetia.dreamworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.purchasing.AmazonPurchasing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private final DreamworldActivity game = Robolectric.buildActivity(DreamworldActivity.class).setup().get();

	@After
	public void stopPaying() {
		AmazonPurchasing.setPayingUser(null);
	}

	@Test
	public void purchaseEndsUnpaid() {
		game.purchaseItem("gems_100");

		// The unpaid result keeps the item id but leaves user, receipt id and receipt as empty
		// strings, not null.
		assertEquals(3, game.getPurchaseStatus());
		assertEquals("gems_100", game.getPurchaseItemId());
		assertEquals("", game.getPurchaseUserId());
		assertEquals("", game.getPurchaseReceiptId());
		assertEquals("", game.getPurchaseReceipt());
	}

	@Test
	public void paidPurchaseHoldsOneResultUntilResetAndReportsFulfilment() {
		AmazonPurchasing.setPayingUser("player-1");

		game.purchaseItem("gems_100");
		assertEquals(1, game.getPurchaseStatus());
		assertEquals("player-1", game.getPurchaseUserId());
		assertEquals("gems_100", game.getPurchaseItemId());
		String receiptId = game.getPurchaseReceiptId();
		assertTrue(game.getPurchaseReceipt().contains("\"receiptId\":\"" + receiptId + "\""));
		assertTrue(game.getPurchaseReceipt().contains("\"sku\":\"gems_100\""));

		// While the first result is held, a later purchase and its failure must not overwrite it.
		game.purchaseItem("gold_10");
		game.PurchaseFailed("gold_10");
		assertEquals("gems_100", game.getPurchaseItemId());

		game.resetPurchaseData();
		assertEquals(0, game.getPurchaseStatus());
		// After the reset, a success with a null sku is expected to be ignored, leaving status 0.
		game.PurchaseSuccessful("player-1", null, "r", "receipt");
		assertEquals(0, game.getPurchaseStatus());

		// Fulfilment is passed on by receipt id, including ids the activity never saw.
		game.completePurchasedItem(receiptId, true);
		assertEquals(Boolean.TRUE, AmazonPurchasing.getFulfillment(receiptId));
		game.completePurchasedItem("other-receipt", false);
		assertEquals(Boolean.FALSE, AmazonPurchasing.getFulfillment("other-receipt"));
	}
}
