/*
 * Implementations receive exceptions that the app has already handled.
 */
package com.relextech.android;

/**
 * Reports an exception that the app caught to the crash service.
 */
public interface ICrashReport {
    void postCatchedException(Throwable exception);
}
