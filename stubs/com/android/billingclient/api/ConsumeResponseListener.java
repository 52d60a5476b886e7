// Part of the stand-in for the Play billing library, which no registry here serves (see BillingStore).
package com.android.billingclient.api;


public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
