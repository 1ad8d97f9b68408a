// Stand-in for Google Play Billing's ProductDetails (not served): a catalog product with one price,
// as a one-time offer (inapp) or as one subscription offer of one pricing phase (subs).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    /**
     * No title, name or description are kept, unlike the library's ProductDetails.
     */
    private final String productId, productType;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> subscription;

    ProductDetails(String productId, String productType, String formattedPrice, long micros, String currency) {
        this.productId = productId;
        this.productType = productType;
        boolean inapp = BillingClient.ProductType.INAPP.equals(productType);
        oneTime = inapp ? new OneTimePurchaseOfferDetails(formattedPrice, micros, currency) : null;
        // The offer token is fixed as productId plus ":offer" here; the library's tokens are
        // opaque values from the store.
        subscription = inapp ? null : Collections.singletonList(new SubscriptionOfferDetails(
                productId + ":offer", new PricingPhase(formattedPrice, micros, currency)));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscription;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + productType + "}";
    }

    static class Price {
        private final String formattedPrice, currency;
        private final long micros;

        Price(String formattedPrice, long micros, String currency) {
            this.formattedPrice = formattedPrice;
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(String formattedPrice, long micros, String currency) {
            super(formattedPrice, micros, currency);
        }
    }

    /**
     * Phases here carry only a price: no billing period, cycle count or recurrence mode as in the
     * library.
     */
    public static final class PricingPhase extends Price {
        PricingPhase(String formattedPrice, long micros, String currency) {
            super(formattedPrice, micros, currency);
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.phases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }
}
