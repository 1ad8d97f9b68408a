/*
 * Plain holder that Gson fills from a gateway error; the getters read the three exposed fields
 * back, giving 0 or null for absent keys.
 */
package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

/**
 * The error part of a failed group operation as the gateway answers it.
 */
public class ErrorResponse {
    @Expose
    private int errorCode;
    @Expose
    private String errorMessage;
    @Expose
    private int errorMessageType;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorMessageType() {
        return errorMessageType;
    }
}
