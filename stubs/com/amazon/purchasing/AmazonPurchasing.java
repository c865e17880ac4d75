package com.amazon.purchasing;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Amazon's in-app purchasing service, a billing service: the served SDK needs
 * Amazon's store app on the device. Every purchase answers unpaid, unless a test's own call to
 * setPayingUser makes it pay; then it answers with that user, a new receipt id and a receipt made
 * for the item. It keeps the fulfilment reports it gets.
 */
public final class AmazonPurchasing {
    public interface Listener {
        void onPurchased(String userId, String sku, String receiptId, String receipt);

        void onFailed(String sku);
    }

    private static String sPayingUser = null;
    private static final Map<String, Boolean> sFulfilment = new HashMap<String, Boolean>();

    private AmazonPurchasing() {
    }

    /** Tests only: purchases are paid by this user from now on, or by nobody when null. */
    public static synchronized void setPayingUser(String userId) {
        sPayingUser = userId;
    }

    public static void purchase(Context context, String sku, Listener listener) {
        String userId;
        synchronized (AmazonPurchasing.class) {
            userId = sPayingUser;
        }
        if (userId == null) {
            listener.onFailed(sku);
            return;
        }
        String receiptId = UUID.randomUUID().toString();
        String receipt = String.format("{\"receiptId\":\"%s\",\"sku\":\"%s\",\"userId\":\"%s\",\"package\":\"%s\"}",
                receiptId, sku, userId, context.getPackageName());
        listener.onPurchased(userId, sku, receiptId, receipt);
    }

    /** The app reports that the receipt's item was handed over (true) or is unavailable (false). */
    public static synchronized void notifyFulfillment(String receiptId, boolean fulfilled) {
        sFulfilment.put(receiptId, fulfilled);
    }

    /** The fulfilment reported for receiptId, or null when none was. */
    public static synchronized Boolean getFulfillment(String receiptId) {
        return sFulfilment.get(receiptId);
    }
}
