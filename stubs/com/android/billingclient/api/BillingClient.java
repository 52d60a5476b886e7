// Part of the stand-in for the Play billing library, which no registry here serves (see BillingStore).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A client of BillingStore: every call answers at once, through its listener. */
public class BillingClient {
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here; the library's builder keeps it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Unlike the library, which connects to the Play service and answers later, setup here
        // succeeds at once, inside this call.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), BillingStore.details(params.skus, params.type));
    }

    /** Delivers the purchase queued for the product, else answers that the user cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = BillingStore.deliver(params.skuDetails);
        if (purchase != null) {
            mListener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<>(Collections.singletonList(purchase)));
        } else {
            mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), BillingStore.owned(params.productType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), BillingStore.history(skuType));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = BillingStore.consume(params.purchaseToken);
        listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean acknowledged = BillingStore.acknowledge(params.purchaseToken);
        listener.onAcknowledgePurchaseResponse(result(acknowledged ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "store stand-in: " + responseCode);
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Unlike the library, build() here rejects neither a missing listener nor a builder on
         * which pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
