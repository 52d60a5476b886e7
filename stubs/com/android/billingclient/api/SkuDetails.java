// Part of the stand-in for the Play billing library, which no registry here serves (see BillingStore).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's store details, read from their JSON. */
public class SkuDetails {
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getType() {
        return mParsedJson.optString("type");
    }

    public String getPrice() {
        return mParsedJson.optString("price");
    }
}
