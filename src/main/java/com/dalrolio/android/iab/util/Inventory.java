/*
 * Collects what IabHelper's query chain finds, using one map for product details and one for owned
 * purchases. IabHelper fills it through the package-private adders, and callers read it by product
 * id.
 */
package com.dalrolio.android.iab.util;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases from one inventory query, both keyed by product id.
 */
public class Inventory {
    private final Map<String, ProductDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public ProductDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /**
     * Both list getters return fresh lists, so changing a returned list leaves the maps untouched.
     */
    public List<String> GetAllSkus() {
        return new ArrayList<>(mSkuMap.keySet());
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    void addSkuDetails(ProductDetails details) {
        // A second entry with the same product id replaces the first one.
        mSkuMap.put(details.getProductId(), details);
    }

    void addPurchase(Purchase purchase) {
        // A purchase that covers several products is stored under each of them, so getPurchase
        // returns the same Purchase for every one of its ids.
        for (String sku : purchase.getProducts()) {
            mPurchaseMap.put(sku, purchase);
        }
    }
}
