/*
 * Holds the identifiers of one purchase order and whether it is a subscription.
 */
package com.dalrolio.twdsaw.vn;

public final class Order {
    public String orderId;
    public String accountId;
    public String productId;
    public String playerId;
    public boolean isSubscription;
}
