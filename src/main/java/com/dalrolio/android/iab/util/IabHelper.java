/*
 * Adapts the Play Billing client's callbacks to listener interfaces for setup, a chained inventory
 * query, a purchase flow and consumption. One BillingClient is created per instance with this
 * object as its purchase listener. Purchase outcomes started by launchPurchaseFlow therefore
 * arrive later through onPurchasesUpdated and go to the single listener set by
 * setPurchaseListener. A null mBillingClient marks the helper as unusable; it is cleared on
 * dispose and on service disconnect, and public calls then throw. Every result reaches its
 * listener on whatever thread the billing library calls back on.
 */
package com.dalrolio.android.iab.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play BillingClient in the listener style GoogleIAB uses: setup, inventory query
 * (owned purchases, optionally product details), purchase flow and consumption. Every answer
 * arrives asynchronously through the given listener.
 */
public class IabHelper implements PurchasesUpdatedListener {
    private static final String TAG = "IabHelper";
    private static final int OK = BillingClient.BillingResponseCode.OK;
    /** The store answered OK without the purchase. */
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    /**
     * Built once in the constructor and never recreated; a null value afterwards means the helper
     * was disposed of or disconnected.
     */
    private BillingClient mBillingClient;
    private boolean mDebugLog = false;
    /**
     * Only one purchase listener exists; every purchase outcome goes to it, including lookup
     * failures inside launchPurchaseFlow.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context) {
        // Registering this object as the listener routes every purchase update to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    /** Null once disposed of, or after the billing service dropped the connection. */
    public BillingClient getBillingClient() {
        return mBillingClient;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void setPurchaseListener(OnIabPurchaseFinishedListener listener) {
        mPurchaseListener = listener;
    }

    public void disposeWhenFinished() {
        logDebug("Disposing.");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        // Clearing the client makes later calls throw through checkNotDisposed, and makes query
        // chains that are still running stop at their next step.
        mBillingClient = null;
        mPurchaseListener = null;
    }

    public void startSetup(Activity activity, final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        logDebug("Starting in-app billing setup.");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult r) {
                // Both setup success and setup failure go to the listener; the response code
                // decides which one it is, through IabResult.isSuccess.
                listener.onIabSetupFinished(new IabResult(r.getResponseCode(), "Setup: " + r.getDebugMessage()));
            }

            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Billing service disconnected.");
                // After a disconnect the helper has no way to reconnect, because only the
                // constructor creates a client, so later public calls throw.
                mBillingClient = null;
            }
        });
    }

    /** Owned in-app and subscription purchases, then, if asked, the details of the given products. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
                                    final List<String> subsSkus, final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        // One Inventory is shared by every step of the chain and filled in place.
        final Inventory inv = new Inventory();
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), inv);
            }
        };
        // Details are queried for the in-app ids first and then for the subscription ids; done
        // runs only after both.
        final Runnable details = new Runnable() {
            @Override
            public void run() {
                queryDetails(BillingClient.ProductType.INAPP, itemSkus, inv, listener, new Runnable() {
                    @Override
                    public void run() {
                        queryDetails(BillingClient.ProductType.SUBS, subsSkus, inv, listener, done);
                    }
                });
            }
        };
        // Order with querySkuDetails true: owned in-app items, owned subscriptions, in-app
        // details, subscription details, then the success callback with the filled inventory. With
        // it false, the two details steps are skipped. Any failing step reports its code with a
        // null inventory and ends the chain. The listener therefore hears back exactly once,
        // unless the client is cleared mid-chain, in which case it hears nothing.
        queryPurchases(BillingClient.ProductType.INAPP, inv, listener, new Runnable() {
            @Override
            public void run() {
                queryPurchases(BillingClient.ProductType.SUBS, inv, listener, querySkuDetails ? details : done);
            }
        });
    }

    /**
     * The game's order id travels as the obfuscated account id and the player id as the obfuscated
     * profile id; the result comes to the purchase listener.
     */
    public void launchPurchaseFlow(final Activity act, final String sku, final String orderId, String accountId,
                                   final String playerId, final String itemType) {
        checkNotDisposed();
        final Inventory inv = new Inventory();
        // Details for the single product are fetched first, because the flow needs a
        // ProductDetails object rather than an id.
        queryDetails(itemType, Collections.singletonList(sku), inv, new QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult r, Inventory i) {
                // A failed details query reaches the purchase listener with the query's response
                // code and no purchase.
                notifyPurchase(r, null);
            }
        }, new Runnable() {
            @Override
            public void run() {
                ProductDetails details = inv.getSkuDetails(sku);
                // The client may have been cleared while the details query was out. Both that case
                // and an unknown product report ITEM_UNAVAILABLE.
                if (details == null || mBillingClient == null) {
                    notifyPurchase(new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Product not found: " + sku), null);
                    return;
                }
                BillingFlowParams.ProductDetailsParams.Builder product =
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
                if (BillingClient.ProductType.SUBS.equals(itemType)) {
                    // Subscriptions need an offer token; the first offer listed for the product is
                    // used.
                    product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                BillingResult r = mBillingClient.launchBillingFlow(act, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(product.build()))
                        .setObfuscatedAccountId(orderId).setObfuscatedProfileId(playerId).build());
                // A launch that returns OK reports nothing here; the buyer's outcome arrives later
                // in onPurchasesUpdated.
                if (r.getResponseCode() != OK) {
                    notifyPurchase(new IabResult(r.getResponseCode(), "Unable to buy item: " + r.getDebugMessage()), null);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult r, List<Purchase> purchases) {
        logDebug("Purchases updated: " + r.getResponseCode() + " " + r.getDebugMessage());
        // Cancellations and errors reach the listener with the store's response code and no
        // purchase.
        if (r.getResponseCode() != OK) {
            notifyPurchase(new IabResult(r.getResponseCode(), r.getDebugMessage()), null);
        } else if (purchases == null) {
            notifyPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "Null purchase list"), null);
        } else {
            // Each purchase in the list gets its own OK callback; an empty list produces none.
            for (Purchase p : purchases) {
                notifyPurchase(new IabResult(OK, "Success"), p);
            }
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        // The purchase token identifies what to consume, and the listener gets the same Purchase
        // object back together with the outcome.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult r, String token) {
                        listener.onConsumeFinished(purchase,
                                new IabResult(r.getResponseCode(), "Consume " + token + ": " + r.getDebugMessage()));
                    }
                });
    }

    private void queryPurchases(final String type, final Inventory inv, final QueryInventoryFinishedListener listener,
                                final Runnable next) {
        // With no client, this step returns without calling either the listener or next, so the
        // query ends with no callback at all.
        if (mBillingClient == null) {
            return; // disposed of in the meantime
        }
        mBillingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult r, List<Purchase> purchases) {
                if (r.getResponseCode() != OK) {
                    listener.onQueryInventoryFinished(new IabResult(r.getResponseCode(), "Error querying owned " + type), null);
                    return;
                }
                // Purchases are merged into the shared Inventory before the next step runs.
                for (Purchase p : purchases) {
                    inv.addPurchase(p);
                }
                // Calling next from inside the callback is what chains the steps one after
                // another.
                next.run();
            }
        });
    }

    private void queryDetails(final String type, List<String> skus, final Inventory inv,
                              final QueryInventoryFinishedListener listener, final Runnable next) {
        if (mBillingClient == null) {
            return; // disposed of in the meantime
        }
        // A null or empty id list has nothing to ask for, so the chain moves straight on. For
        // example, a null subsSkus skips the subscription details step.
        if (skus == null || skus.isEmpty()) {
            next.run();
            return;
        }
        // All ids go into one request, and each is tagged with the same product type.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        }
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult r, List<ProductDetails> list) {
                        if (r.getResponseCode() != OK) {
                            listener.onQueryInventoryFinished(new IabResult(r.getResponseCode(), "Error querying " + type + " details"), null);
                            return;
                        }
                        // Ids the store does not return are absent from the inventory, so
                        // getSkuDetails gives null for them later.
                        for (ProductDetails d : list) {
                            inv.addSkuDetails(d);
                        }
                        next.run();
                    }
                });
    }

    private void notifyPurchase(IabResult result, Purchase purchase) {
        logDebug("Purchase finished: " + result);
        // With no listener set, the result is only logged, and only when debug logging is on.
        if (mPurchaseListener != null) {
            mPurchaseListener.onIabPurchaseFinished(result, purchase);
        }
    }

    private void checkNotDisposed() {
        // This also holds after a service disconnect, because a disconnect clears the client as
        // well.
        if (mBillingClient == null) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
