/*
 * Wraps the purchasing service for one item shop. PurchaseItem starts a purchase with the shop's
 * context and a listener made for that call, which only forwards the answer to the shop.
 * CompletePurchase is called later, with the receipt id from a successful answer, to report
 * whether the item was delivered.
 */
package com.britetia.dreamworld;

import com.amazon.purchasing.AmazonPurchasing;

/**
 * Buys items through Amazon's in-app purchasing service. Each answer reaches PurchaseSuccessful or
 * PurchaseFailed of its ItemShopInterface.
 */
public class AmazonInAppPurchase
{
	private final ItemShopInterface m_ItemShop;

	public AmazonInAppPurchase(ItemShopInterface _itemShop)
	{
		m_ItemShop = _itemShop;
	}

	public void PurchaseItem(String _sku)
	{
		AmazonPurchasing.purchase(m_ItemShop.GetContext(), _sku, new AmazonPurchasing.Listener() {
			public void onPurchased(String userId, String sku, String receiptId, String receipt)
			{
				// receiptId is the value CompletePurchase needs later to report delivery of this
				// item.
				m_ItemShop.PurchaseSuccessful(userId, sku, receiptId, receipt);
			}

			public void onFailed(String sku)
			{
				m_ItemShop.PurchaseFailed(sku);
			}
		});
	}

	// Tells the store that the receipt's item was handed over (true) or is unavailable (false).
	public void CompletePurchase(String _receiptId, boolean _success)
	{
		AmazonPurchasing.notifyFulfillment(_receiptId, _success);
	}
}
