// Part of the stand-in for the Play billing library, which no registry here serves (see BillingStore).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A purchase made, read from its purchase JSON; the signature travels beside it. */
public class PurchaseHistoryRecord {
    private final JSONObject mParsedJson;
    private final String mSignature;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        mParsedJson = new JSONObject(jsonPurchaseInfo);
        mSignature = signature;
    }

    public ArrayList<String> getSkus() {
        return Purchase.skusOf(mParsedJson);
    }

    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }
}
