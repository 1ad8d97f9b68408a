/*
 * Pairs a response code with a text message for listeners. Success means the code is exactly the
 * billing library's OK, so IabHelper's negative codes always read as failure.
 */
package com.dalrolio.android.iab.util;

import com.android.billingclient.api.BillingClient;

/**
 * Outcome of an IabHelper operation: a billing response code (or one of IabHelper's own negative
 * codes) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == BillingClient.BillingResponseCode.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // This is the form used in debug logs, for example "IabResult: Success (response: 0)".
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
