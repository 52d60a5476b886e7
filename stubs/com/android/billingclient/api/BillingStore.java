// Stand-in for the Play store behind the billing library, which no registry here serves and whose
// service is not rebuilt. The store answers unpaid: it knows no products, no owned purchases and
// no history until a test's own call puts them in.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingStore {
    private static final Map<String, SkuDetails> sProducts = new HashMap<>();
    private static final Map<String, Purchase> sQueued = new HashMap<>();
    private static final Map<String, List<Purchase>> sOwned = new HashMap<>();
    private static final Map<String, List<Purchase>> sHistory = new HashMap<>();
    private static final Set<String> sAcknowledged = new HashSet<>();

    private BillingStore() {
    }

    public static synchronized void reset() {
        sProducts.clear();
        sQueued.clear();
        sOwned.clear();
        sHistory.clear();
        sAcknowledged.clear();
    }

    /** Puts a product of the given type (BillingClient.SkuType) and price into the store. */
    public static synchronized void addProduct(String sku, String type, String price) throws JSONException {
        JSONObject json = new JSONObject().put("productId", sku).put("type", type).put("price", price);
        sProducts.put(sku, new SkuDetails(json.toString()));
    }

    /** Queues a purchase that the next billing flow for its product delivers. */
    public static synchronized void queuePurchase(Purchase purchase) {
        sQueued.put(purchase.getSkus().get(0), purchase);
    }

    /** Puts an owned purchase of the given type into the store, and into its history. */
    public static synchronized void addOwned(String type, Purchase purchase) {
        listOf(sOwned, type).add(purchase);
        listOf(sHistory, type).add(purchase);
    }

    public static synchronized boolean isOwned(String purchaseToken) {
        for (List<Purchase> purchases : sOwned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) return true;
            }
        }
        return false;
    }

    public static synchronized boolean isAcknowledged(String purchaseToken) {
        return sAcknowledged.contains(purchaseToken);
    }

    static synchronized List<SkuDetails> details(List<String> skus, String type) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails product = sProducts.get(sku);
            if (product != null && product.getType().equals(type)) details.add(product);
        }
        return details;
    }

    static synchronized Purchase deliver(SkuDetails product) {
        Purchase purchase = sQueued.remove(product.getSku());
        if (purchase != null) addOwned(product.getType(), purchase);
        return purchase;
    }

    static synchronized List<Purchase> owned(String type) {
        return new ArrayList<>(listOf(sOwned, type));
    }

    static synchronized List<PurchaseHistoryRecord> history(String type) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : listOf(sHistory, type)) {
            try {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return records;
    }

    static synchronized boolean consume(String purchaseToken) {
        if (!isOwned(purchaseToken)) return false;
        for (List<Purchase> purchases : sOwned.values()) {
            purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
        return true;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        if (!isOwned(purchaseToken)) return false;
        sAcknowledged.add(purchaseToken);
        return true;
    }

    private static List<Purchase> listOf(Map<String, List<Purchase>> purchases, String type) {
        return purchases.computeIfAbsent(type, key -> new ArrayList<>());
    }
}
