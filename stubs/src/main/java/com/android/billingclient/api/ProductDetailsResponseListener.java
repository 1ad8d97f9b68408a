// Stand-in for Google Play Billing's ProductDetailsResponseListener (not served).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> list);
}
