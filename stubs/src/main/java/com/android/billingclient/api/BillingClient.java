// Stand-in for Google Play Billing's BillingClient (not served by any registry): the members that
// IabHelper and GoogleIAB call. It plays the store: answers come later on the main looper, nothing is
// owned and every purchase flow ends without payment (USER_CANCELED). Its catalog is filled by
// addProduct (the store's product list, set by a script or test); only a test's own call may put a
// purchase into `purchases`.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2, OK = 0, USER_CANCELED = 1,
                SERVICE_UNAVAILABLE = 2, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp", SUBS = "subs";
    }

    /** The store's side: its products by id, and the purchases a test has made. */
    public static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    public static final List<Purchase> purchases = new ArrayList<>();

    public static void addProduct(String productId, String productType, String formattedPrice,
                                  long priceAmountMicros, String priceCurrencyCode) {
        catalog.put(productId, new ProductDetails(productId, productType, formattedPrice,
                priceAmountMicros, priceCurrencyCode));
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the library's client binds to the Play Store service
        // through it.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here; the library's build() throws
            // IllegalArgumentException.
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private BillingResult state() {
        // Not connected gives SERVICE_UNAVAILABLE here; the library answers SERVICE_DISCONNECTED
        // (-1), which this stub does not define.
        return connected ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
    }

    public void startConnection(final BillingClientStateListener l) {
        connected = true;
        // Setup always succeeds at once, and onBillingServiceDisconnected is never called, unlike
        // the library, which connects to the Play service.
        handler.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails d = catalog.get(p.productId);
            if (d != null && d.getProductType().equals(p.productType)) found.add(d);
        }
        BillingResult r = state();
        handler.post(() -> l.onProductDetailsResponse(r, found));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) {
            ProductDetails d = catalog.get(p.getProducts().get(0));
            if (d != null && d.getProductType().equals(productType)) found.add(p);
        }
        BillingResult r = state();
        handler.post(() -> l.onQueryPurchasesResponse(r, found));
    }

    /** Shows no payment screen: the flow ends as the user leaving it, nothing bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return state();
        handler.post(() -> listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "no payment made"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase p : purchases) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                purchases.remove(p);
                code = BillingResponseCode.OK;
                break;
            }
        }
        BillingResult r = connected ? result(code, "") : state();
        handler.post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }
}
