// Stand-in for Google Play Billing's Purchase (not served): read from the purchase's JSON
// (productIds, orderId, purchaseToken, purchaseState, obfuscatedAccountId, obfuscatedProfileId).
// The store stand-in never makes one; only a test builds it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1, PENDING = 2;
    }

    private final String originalJson, signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public int getPurchaseState() {
        // Returns the JSON purchaseState number unchanged; the Play Billing library instead gives
        // PENDING when that number is 4 and PURCHASED for any other.
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) products.add(ids.optString(i));
        return products;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json.optString("obfuscatedAccountId"), json.optString("obfuscatedProfileId"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
