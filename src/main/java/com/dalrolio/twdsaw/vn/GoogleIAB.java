/*
 * Connects a Unity game to Google Play Billing through IabHelper, keeps all of its state in static
 * fields, and reports results to the Unity object PlatformFacade with UnitySendMessage.
 * StartPayService stores the SKU lists and calls CheckHelper, which builds a helper and starts
 * setup. When setup succeeds, an inventory query runs; its listener caches the Inventory, marks
 * setup done and replays any order that was stored while setup ran. Pay and PaySubscription launch
 * the purchase flow once setup is done and record the product in mProcessingSkus and
 * mProcessingOrders, which the purchase listener reads back to build its success payload. The
 * price getters, GetCurrentProcessingSku, consumePurchase and checkUnconsumedPurchase all read the
 * cached Inventory, so they return empty or -1 values, or report an error, until the first query
 * has finished.
 */
package com.dalrolio.twdsaw.vn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dalrolio.android.iab.util.IabHelper;
import com.dalrolio.android.iab.util.IabResult;
import com.dalrolio.android.iab.util.Inventory;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAB
{
    private static final String TAG = "GoogleIAB";

	/**
	 * Set by Init. Pay, PaySubscription and StopPayService cast it to Activity, so Init must run
	 * first and must receive an Activity.
	 */
	private static Context mContext;

	private static IabHelper mHelper;
	private static boolean mDebug = false;
	/**
	 * Becomes true only when the first inventory query after setup succeeds. StopPayService and a
	 * failed consume clear it, and each time the helper is also dropped, so the next CheckHelper
	 * builds a new one.
	 */
	private static boolean mSetupDone = false;
	/**
	 * mQuerySkusDone is set once the first inventory result is taken, mQuerySkusDetails comes from
	 * StartPayService, and mForceRefreshInventory is set by QueryProductsPrice and cleared when a
	 * result is taken.
	 */
	private static boolean mQuerySkusDone = false;
	private static boolean mQuerySkusDetails = false;
	private static boolean mForceRefreshInventory = false;
	private static List<String> mItemSkus;
	private static List<String> mSubsSkus;
	private static Inventory mInventory;
	private static ProgressDialog mAutoLoginWaitingDlg;

	/**
	 * A purchase request held until setup completes; Pay and PaySubscription fill in only
	 * productId, orderId and isSubscription.
	 */
	static class Order
	{
		public String productId;
		public String orderId;
		public boolean isSubscription;
		public String accountId;
		public String playerId;
	}

	/**
	 * Holds at most one deferred order. A later Pay or PaySubscription call while it waits
	 * overwrites its ids and type instead of queueing, so only the last request is launched.
	 */
	private static Order mPendingOrder;
    /**
     * Both maps are keyed by product id: mProcessingSkus holds the launch time in milliseconds,
     * read by GetCurrentProcessingSku, and mProcessingOrders holds the caller's orderId for the
     * purchase listener. Launching the same product again replaces both entries.
     */
    public static Map<String, Long> mProcessingSkus = new HashMap<>();
    public static Map<String, String> mProcessingOrders = new HashMap<>();

	public static void Init(Context context)
	{
		mContext = context;

	}


	/**
	 * Returns true only when a helper with a billing client exists and setup is done. A helper
	 * without a billing client is disposed and rebuilt. Because setup is asynchronous, a newly
	 * built helper always returns false, which callers treat as not ready.
	 */
	private static boolean CheckHelper()
	{
		if (mHelper != null)
		{
			if(mHelper.getBillingClient() == null)
			{
				mHelper.disposeWhenFinished();
				mHelper = null;
			}
			else
			{
				return mSetupDone;
			}
		}

		mHelper = new IabHelper(mContext);
		mHelper.enableDebugLogging(mDebug);
		mHelper.setPurchaseListener(mPurchaseFinishedListener);
		mHelper.startSetup(MainActivity.GetCurrentActivity(), new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// A failed setup drops the pending order and nulls the helper, so the next
				// CheckHelper call starts setup again.
				if (!result.isSuccess()) {
					CleanPendingOrder();
					mHelper.disposeWhenFinished();
					mHelper = null;
					Complain("Problem setting up in-app billing: " + result);
					return;
				}

				// The helper may have been disposed while setup ran, for example by
				// StopPayService.
				if (mHelper == null) return;

				try
				{
					// Worked case: if queryDetails was true, the first query asks for details
					// (true); once mQuerySkusDone is set, it passes false unless
					// QueryProductsPrice forced a refresh.
					mHelper.queryInventoryAsync(mForceRefreshInventory || (mQuerySkusDetails && !mQuerySkusDone), mItemSkus, mSubsSkus, mGotInventoryListener);
				}
				catch (Exception e)
				{
					Complain("Error querying inventory:" + e.getMessage());
				}
			}
		});

		return false;
	}

	static void CleanPendingOrder()
	{
		// StopWaiting is called only when an order was actually waiting.
		if(mPendingOrder != null)
		{
			mPendingOrder = null;
			StopWaiting();
		}
	}

    // Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (mHelper == null) return;

			// A failure before setup is done disposes the helper so setup is retried. After setup,
			// a failure is only reported and the cached inventory is kept.
			if (result.isFailure()) {
				if(!mSetupDone)
				{
					CleanPendingOrder();
					mHelper.disposeWhenFinished();
					mHelper = null;
				}

				Complain("Failed to query inventory: " + result);
				return;
			}
			// The inventory is replaced and OnQueryProductsDone is sent only on the first result
			// or a forced refresh.
			if(!mQuerySkusDone || mForceRefreshInventory) 
			{
				mQuerySkusDone = true;
				mForceRefreshInventory = false;

				mInventory = inventory;

				List<String> productList = inventory.GetAllSkus();
				for (String sku : productList) {
					ProductDetails detail = inventory.getSkuDetails(sku);
					if (detail != null) {
						Log.d(TAG, "sku:" + sku + " " + detail.toString());
					}
				}

				List<String> ownSkus = inventory.getAllOwnedSkus();
				for (String sku : ownSkus) {
					Purchase purchase = inventory.getPurchase(sku);
					if (purchase != null) {
						Log.d(TAG, "own Purchase:" + sku + " " + purchase.toString());
					}
				}

				UnityPlayer.UnitySendMessage("PlatformFacade", "OnQueryProductsDone", "");
			}

			if(!mSetupDone)
			{
				mSetupDone = true;

				// we have a pending order, fire it
				if(mPendingOrder != null)
				{
					// The order is cleared before calling Pay or PaySubscription, so that call
					// sees no pending order and launches instead of overwriting it.
					Order order = mPendingOrder;
					mPendingOrder = null;

					if(order.isSubscription)
						PaySubscription(order.productId, order.orderId, order.accountId, order.playerId);
					else
						Pay(order.productId, order.orderId, order.accountId, order.playerId);
				}
			}
		}
	};

	/**
	 * With an order already waiting, only that order is retargeted. Otherwise, if the helper is
	 * not ready, the request is stored for the inventory listener to replay; if it is ready, the
	 * request is recorded and launched as "inapp".
	 */
	public static void Pay(final String productId, final String orderId, final String accountId, final String playerId)
	{
		if(mPendingOrder != null)
		{
			mPendingOrder.productId = productId;
			mPendingOrder.orderId = orderId;
			mPendingOrder.isSubscription = false;
		}
		else
		{
			StartWaiting();

			if(!CheckHelper())
			{
				mPendingOrder = new Order();
				mPendingOrder.productId = productId;
				mPendingOrder.orderId = orderId;
				mPendingOrder.isSubscription = false;
			}
			else
			{
				try {
					// Recorded before the launch so that the purchase listener and
					// GetCurrentProcessingSku can find this product.
					mProcessingSkus.put(productId, System.currentTimeMillis());
					mProcessingOrders.put(productId, orderId);
					mHelper.launchPurchaseFlow((Activity)mContext, productId, orderId, accountId, playerId, "inapp");
				} catch (Exception e) {
					mPendingOrder = null;
					NotifyUnityOnPayFailed("Error launching purchase flow." + e.getMessage());
					StopWaiting();
				}
			}
		}
	}

	/**
	 * Same flow as Pay, but it marks the order as a subscription and launches with type "subs".
	 */
	public static void PaySubscription(final String productId, final String orderId, final String accountId, final String playerId)
	{

		if(mPendingOrder != null)
		{
			mPendingOrder.productId = productId;
			mPendingOrder.orderId = orderId;
			mPendingOrder.isSubscription = true;
		}
		else
		{
			StartWaiting();

			if(!CheckHelper())
			{
				mPendingOrder = new Order();
				mPendingOrder.productId = productId;
				mPendingOrder.orderId = orderId;
				mPendingOrder.isSubscription = true;
			}
			else
			{
				try 
				{
					mProcessingSkus.put(productId, System.currentTimeMillis());
					mProcessingOrders.put(productId, orderId);
					mHelper.launchPurchaseFlow((Activity)mContext, productId, orderId, accountId, playerId, "subs");
				}
				catch (Exception e) 
				{
					mPendingOrder = null;
					NotifyUnityOnPayFailed("Error launching purchase flow. :" + e.getMessage());
					StopWaiting();
				}
			}
		}
	}

    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Called first, so every exit path below clears the waiting state.
            StopWaiting();
			if (mHelper == null) return;
			String orderId = "";
			try {
                if (purchase != null) {
                    // A pending purchase leaves the caller's orderId in mProcessingOrders, so the
                    // later completed callback can still read it. The timestamp is removed either
                    // way, and a null purchase clears all timestamps. Exceptions here are
                    // swallowed so that the result is still reported.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        orderId ="";
                    } else {
                        orderId = mProcessingOrders.remove(purchase.getProducts().get(0));

                    }
                    mProcessingSkus.remove(purchase.getProducts().get(0));
                } else {
                    mProcessingSkus.clear();
                }
			} catch (Exception e) {
                e.printStackTrace();
			}
			// A null result or FEATURE_NOT_SUPPORTED is reported as OnPayFailed before the failure
			// check below.
			if (result == null || result.getResponse() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
				UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayFailed", "twd_google_not_supported " + result);
				return;
			}
			if (result.isFailure()) {
				// USER_CANCELED and response -1005 send OnPayCancel with the code, -1002 sends
				// OnPayCancel "-1002", and any other failure sends OnPayFailed.
				if (result.getResponse() == BillingClient.BillingResponseCode.USER_CANCELED
                        || result.getResponse() == -1005) {
					UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayCancel", "" + result.getResponse());
				} else if (result.getResponse() == -1002) {
					UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayCancel", "-1002");
				} else {
					NotifyUnityOnPayFailed("Error purchasing: " + result);
				}
				return;
			}
            //未处理状态
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                return;
            }
			JSONObject payInfo = new JSONObject();
			try {
				payInfo.put("content", purchase.getOriginalJson());
				AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
				// orderId is null when no Pay call recorded one for this product; the account
				// identifier from the purchase is used instead.
				payInfo.put("orderId", orderId == null ? accountIdentifiers.getObfuscatedAccountId() : orderId);
                payInfo.put("roleId", accountIdentifiers.getObfuscatedProfileId());
				payInfo.put("sign", purchase.getSignature());
                // Puts the cached ProductDetails object here, whereas checkUnconsumedPurchase puts
                // the INAPP type constant.
                payInfo.put("itemType", mInventory.getSkuDetails(purchase.getProducts().get(0)));
                payInfo.put("googleOrderId", purchase.getOrderId());

				payInfo.put("sku", purchase.getProducts().get(0));
				// "0" marks a purchase completed through this listener; checkUnconsumedPurchase
				// sends "1".
				payInfo.put("isAutoReplenishment", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UnityPlayer.UnitySendMessage("PlatformFacade", "OnPaySuccess", payInfo.toString());
        }
    };
	
	private static void NotifyUnityOnPayFailed(String errorMsg)
	{
		UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayFailed", errorMsg);
	}
	/**
	 * Example: "gem1,gem2" becomes [gem1, gem2]. split never returns an empty array, so "" gives a
	 * one-element list holding "", and null keeps the previous list. CheckHelper is called at the
	 * end to start setup early.
	 */
	public static void StartPayService(boolean queryDetails,
			String skuItems, String skuSubs, boolean debug)
	{
		mDebug = debug;
		mQuerySkusDetails = queryDetails;

		if(skuItems != null)
		{
			String[] skus = skuItems.split(",");
			if(skus != null && skus.length != 0)
			{
				mItemSkus = new ArrayList<String>(skus.length);
				for(String sku:skus)
				{
					mItemSkus.add(sku);
				}
			}
		}

		if(skuSubs != null)
		{
			String[] skus = skuSubs.split(",");
			if(skus != null && skus.length != 0)
			{
				mSubsSkus = new ArrayList<String>(skus.length);
				for(String sku:skus)
				{
					mSubsSkus.add(sku);
				}
			}
		}

		CheckHelper();
	}

	public static void StopPayService()
	{
		// Disposal is posted to the UI thread, so this method returns before the helper is
		// released.
		Activity activity = (Activity)mContext;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mSetupDone = false;
				CleanPendingOrder();
				if (mHelper != null) {
					mHelper.disposeWhenFinished();
					mHelper = null;
				}
			}
		});

		return;
	}

	/**
	 * INAPP products use the one-time offer price; other products use the first pricing phase of
	 * the first subscription offer. The result is "" without an inventory, details or phases.
	 */
	public static String GetProductPrice(final String productId)
	{
		String priceString = "";
		if(mInventory != null && mInventory.hasDetails(productId))
		{
			ProductDetails detail = mInventory.getSkuDetails(productId);
			if (detail.getProductType().equals(BillingClient.ProductType.INAPP)) {
				ProductDetails.OneTimePurchaseOfferDetails details = detail.getOneTimePurchaseOfferDetails();
				priceString = details.getFormattedPrice();
			} else {
				if (detail.getSubscriptionOfferDetails().size() > 0) {
					ProductDetails.SubscriptionOfferDetails details = detail.getSubscriptionOfferDetails().get(0);
					ProductDetails.PricingPhases phases = details.getPricingPhases();
					if (phases != null && phases.getPricingPhaseList() != null && phases.getPricingPhaseList().size() > 0) {
						priceString = phases.getPricingPhaseList().get(0).getFormattedPrice();
					}
				}
			}
		}

		return priceString;
	}


	public static long GetPriceAmountMicros(final String productId)
	{
		// -1 means unknown. Amounts are in micros, so 1,990,000 stands for 1.99 in the currency's
		// units.
		long priceNumber = -1;
		if(mInventory != null && mInventory.hasDetails(productId))
		{
			ProductDetails detail = mInventory.getSkuDetails(productId);
			if (detail.getProductType().equals(BillingClient.ProductType.INAPP)) {
				ProductDetails.OneTimePurchaseOfferDetails details = detail.getOneTimePurchaseOfferDetails();
				priceNumber = details.getPriceAmountMicros();
			} else {
				if (detail.getSubscriptionOfferDetails().size() > 0) {
					ProductDetails.SubscriptionOfferDetails details = detail.getSubscriptionOfferDetails().get(0);
					ProductDetails.PricingPhases phases = details.getPricingPhases();
					if (phases != null && phases.getPricingPhaseList() != null && phases.getPricingPhaseList().size() > 0) {
						priceNumber = phases.getPricingPhaseList().get(0).getPriceAmountMicros();

					}
				}
			}
		}

		return priceNumber;
	}

	/**
	 * Follows the same offer and phase path as GetProductPrice but returns the currency code, or
	 * "" if none is found.
	 */
	public static String GetProductPriceCurrencyCode(final String productId)
	{
		String priceCurrencyCode = "";
		if(mInventory != null && mInventory.hasDetails(productId))
		{
			ProductDetails detail = mInventory.getSkuDetails(productId);
			if (detail.getProductType().equals(BillingClient.ProductType.INAPP)) {
				ProductDetails.OneTimePurchaseOfferDetails details = detail.getOneTimePurchaseOfferDetails();
				priceCurrencyCode = details.getPriceCurrencyCode();
			} else {
				if (detail.getSubscriptionOfferDetails().size() > 0) {
					ProductDetails.SubscriptionOfferDetails details = detail.getSubscriptionOfferDetails().get(0);
					ProductDetails.PricingPhases phases = details.getPricingPhases();
					if (phases != null && phases.getPricingPhaseList() != null && phases.getPricingPhaseList().size() > 0) {
						priceCurrencyCode = phases.getPricingPhaseList().get(0).getPriceCurrencyCode();
					}
				}
			}

		}
		return priceCurrencyCode;
	}

	/**
	 * Returns the literal "sku" rather than the product id when the product is owned, so callers
	 * can only test whether the result is non-empty.
	 */
	public static String GetCurrentPurchase(final String productId)
	{
		String purchaseId = "";
		if(mInventory != null && mInventory.hasPurchase(productId)) {
			purchaseId = "sku";
		}

		return purchaseId;
	}

	/**
	 * Example: a product launched 30 s ago returns its id. After 90 s, the cached purchase
	 * decides: PENDING returns the id, while a missing purchase, any other state or no inventory
	 * returns "". The entry is never removed here.
	 */
	public static String GetCurrentProcessingSku(final String productId)
	{
		if (mProcessingSkus.containsKey(productId)) {
			long timeStamp = mProcessingSkus.get(productId);
			// Un-checked expired sku time(60s)
			if (System.currentTimeMillis() - timeStamp < 60 * 1000) {
				return productId;
			}
			if (mInventory != null) {
				Purchase purchase = mInventory.getPurchase(productId);
				if (purchase == null) {
					return "";
				}
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					return productId;
				}
			}
		}
		return "";
	}

	public static void QueryProductsPrice()
	{
		// Set before CheckHelper, so that if setup has to start, the query it triggers also
		// refreshes details.
		mForceRefreshInventory = true;
		if(CheckHelper())
		{
            try
            {
                mHelper.queryInventoryAsync(true, mItemSkus, mSubsSkus, mGotInventoryListener);
            }
            catch (Exception e)
            {
				Complain("Error querying inventory. " + e.getMessage());
            }
		}
	}

	/**
	 * Expects JSON with a "sku" key and consumes only INAPP purchases, skipping subscriptions. A
	 * missing key, a null inventory or missing details ends in the catch and sends OnPayError.
	 */
	public static void consumePurchase(String orderJson) {
		try {
			JSONObject jsonObject = new JSONObject(orderJson);
			String sku = jsonObject.getString("sku");
			Purchase purchase = mInventory.getPurchase(sku);
			if (purchase != null) {
				if (mInventory.getSkuDetails(sku).getProductType().equals(BillingClient.ProductType.INAPP)) {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "JSON parse error" + e.getMessage());
			Complain("Error consume." + e.getMessage());
			e.printStackTrace();
        }
    }


	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// if we were disposed of in the meantime, quit. 
			if (mHelper == null) return;

			// A failed consume nulls the helper and clears the setup flag, so the next Pay or
			// QueryProductsPrice rebuilds it through CheckHelper. A successful consume does
			// nothing here.
			if(result.isFailure())
			{
				// if store service problem, try next time
				mSetupDone = false;
				mHelper.disposeWhenFinished();
				mHelper = null;
			}
		}
	};

	//Auto purchase
	public static void checkUnconsumedPurchase() {
		// Sends OnPaySuccess again for each owned INAPP purchase in the cached inventory, using
		// the account identifier as orderId because no caller order exists; owned products of
		// other types are skipped.
		if (mInventory != null) {
			List<String> ownedSkus = mInventory.getAllOwnedSkus();
			int purchaseCount = ownedSkus != null ? ownedSkus.size() : 0;
			if (purchaseCount > 0) {

				for (int i = 0; i < purchaseCount; i++) {
					Purchase purchase = mInventory.getPurchase(ownedSkus.get(i));
					ProductDetails skuDetails = mInventory.getSkuDetails(purchase.getProducts().get(0));
					Log.d(TAG, "Purchase checkUnconsumedPurchase ownedSkus Id ==  " + ownedSkus.get(i) + "===purchase==== " + purchase.getOriginalJson());
					if (skuDetails != null && skuDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
						JSONObject payInfo = new JSONObject();
						try {
							AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
							payInfo.put("content", purchase.getOriginalJson());
							Log.d(TAG, "Purchase checkUnconsumedPurchase successful content :" + purchase.getOriginalJson());

							payInfo.put("orderId", accountIdentifiers.getObfuscatedAccountId());
							payInfo.put("roleId", accountIdentifiers.getObfuscatedProfileId());
							payInfo.put("sign", purchase.getSignature());
							payInfo.put("itemType", BillingClient.ProductType.INAPP);
							payInfo.put("googleOrderId", purchase.getOrderId());
							payInfo.put("sku", purchase.getProducts().get(0));
							payInfo.put("isAutoReplenishment", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage("PlatformFacade", "OnPaySuccess", payInfo.toString());
					}
				}
			}
		} else {
			Log.d(TAG, "CheckUnconsumedPurchase failed, mInventory is null");
		}
	}


	public static void StartWaiting()
	{
	}

	public static void StopWaiting()
	{
	}


    /**
     * Reports setup, query and consume errors as OnPayError; purchase results use OnPayFailed or
     * OnPayCancel instead.
     */
    private static void Complain(String msg) {
        Log.e(TAG, "**** TrivialDrive Error: " + msg);
        UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayError", msg);
	}

}
