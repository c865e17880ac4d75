/*
 * Lets the purchase code obtain a Context and report each purchase's success or failure.
 */
package com.britetia.dreamworld;

import android.content.Context;

public interface ItemShopInterface
{
	Context GetContext();
	void PurchaseSuccessful(String _UserId, String _ItemId, String ReceiptId, String _Receipt);
	void PurchaseFailed(String _ItemId);
}
