/*
 * Checks GoogleIAB's billing flow against BillingClient's static catalog and purchases: prices
 * after a query, orders placed before the service is set up, subscription and unknown-product
 * outcomes, and an owned purchase that is reported until it is consumed. Results reach the game as
 * UnityPlayer messages to "PlatformFacade". Billing callbacks are delivered by running the main
 * looper, so each step that waits on the billing client is followed by idle().
 */
package com.dalrolio.twdsaw.vn;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {

    @Before
    public void freshStore() {
        // Each test starts from a set-up activity, a stopped pay service, and a catalog of two
        // in-app products and one subscription.
        Robolectric.buildActivity(MainActivity.class).setup();
        GoogleIAB.StopPayService();
        BillingClient.catalog.clear();
        BillingClient.purchases.clear();
        // Prices are given in micros: $0.99 is 990000.
        BillingClient.addProduct("gold_100", BillingClient.ProductType.INAPP, "$0.99", 990000, "USD");
        BillingClient.addProduct("gold_200", BillingClient.ProductType.INAPP, "$1.99", 1990000, "USD");
        BillingClient.addProduct("vip_month", BillingClient.ProductType.SUBS, "4,99 €", 4990000, "EUR");
        UnityPlayer.messages.clear();
    }

    @Test
    public void pricesArriveAfterQueryProductsPrice() {
        // The in-app ids are a comma-separated list; gem_500 is not in the catalog.
        GoogleIAB.StartPayService(true, "gold_100,gem_500", "vip_month", false);
        GoogleIAB.QueryProductsPrice();
        idle();
        assertEquals(1, sent("OnQueryProductsDone").size());
        assertEquals("$0.99", GoogleIAB.GetProductPrice("gold_100"));
        assertEquals(990000, GoogleIAB.GetPriceAmountMicros("gold_100"));
        assertEquals("4,99 €", GoogleIAB.GetProductPrice("vip_month"));
        assertEquals("EUR", GoogleIAB.GetProductPriceCurrencyCode("vip_month"));
        // An id the query did not find has no price, so its micros are -1.
        assertEquals(-1, GoogleIAB.GetPriceAmountMicros("gem_500"));
        assertEquals("", GoogleIAB.GetCurrentPurchase("gold_100"));
    }

    @Test
    public void anOrderMadeBeforeSetupWaitsAndTheLastOneIsReplayedUnpaid() {
        // Both orders come before the service is started, and nothing is answered until the looper
        // runs.
        GoogleIAB.Pay("gold_100", "order-1", "acc-1", "role-7");
        GoogleIAB.Pay("gold_200", "order-2", "acc-1", "role-7");
        assertEquals(0, sent("OnPayCancel").size());
        idle();
        // After idle there is one cancel, and only the later order is kept as processing, under
        // gold_200.
        assertEquals(1, sent("OnPayCancel").size());
        assertEquals("order-2", GoogleIAB.mProcessingOrders.get("gold_200"));
        assertFalse(GoogleIAB.mProcessingOrders.containsKey("gold_100"));
    }

    @Test
    public void subscriptionsEndUnpaidAndUnknownProductsFail() {
        GoogleIAB.StartPayService(false, "gold_100", "vip_month", false);
        idle();
        GoogleIAB.PaySubscription("vip_month", "order-3", "acc-1", "role-7");
        idle();
        // A subscription purchase ends with OnPayCancel and the argument "1".
        assertEquals("1", sent("OnPayCancel").get(0));
        GoogleIAB.Pay("gem_500", "order-4", "acc-1", "role-7");
        idle();
        // The failure message names the unknown product.
        assertTrue(sent("OnPayFailed").get(0).contains("gem_500"));
    }

    @Test
    public void anOwnedPurchaseIsReportedUntilConsumed() throws Exception {
        // An owned, unconsumed purchase carrying the account and profile ids the game passed at
        // pay time.
        BillingClient.purchases.add(new Purchase("{\"productIds\":[\"gold_100\"],\"orderId\":\"GPA.1\","
                + "\"purchaseToken\":\"tok-1\",\"purchaseState\":1,\"obfuscatedAccountId\":\"order-9\","
                + "\"obfuscatedProfileId\":\"role-7\"}", "sig-1"));
        GoogleIAB.StartPayService(true, "gold_100", "", false);
        GoogleIAB.QueryProductsPrice();
        idle();
        // GetCurrentPurchase answers "sku" for an owned product and "" otherwise.
        assertEquals("sku", GoogleIAB.GetCurrentPurchase("gold_100"));

        GoogleIAB.checkUnconsumedPurchase();
        JSONObject pay = new JSONObject(sent("OnPaySuccess").get(0));
        assertEquals("order-9", pay.getString("orderId"));
        assertEquals("role-7", pay.getString("roleId"));
        assertEquals("sig-1", pay.getString("sign"));
        assertEquals("GPA.1", pay.getString("googleOrderId"));
        assertEquals("gold_100", pay.getString("sku"));
        assertEquals("1", pay.getString("isAutoReplenishment"));

        // After the consume and a fresh query, the product is no longer owned.
        GoogleIAB.consumePurchase("{\"sku\":\"gold_100\"}");
        idle();
        GoogleIAB.QueryProductsPrice();
        idle();
        assertEquals("", GoogleIAB.GetCurrentPurchase("gold_100"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sent(String method) {
        List<String> args = new ArrayList<>();
        // Keeps only calls to "PlatformFacade" with the given method, each argument in order of
        // arrival.
        for (String[] m : UnityPlayer.messages) {
            if (m[0].equals("PlatformFacade") && m[1].equals(method)) args.add(m[2]);
        }
        return args;
    }
}
