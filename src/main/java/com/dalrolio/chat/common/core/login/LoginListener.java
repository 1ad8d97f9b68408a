/*
 * Two-outcome callback; every reported login ends in exactly one of these methods.
 */
package com.dalrolio.chat.common.core.login;

/**
 * Told of each login result, including the logins made again after a reconnect.
 */
public interface LoginListener {

    void onLoginSuccess();

    void onLoginFailed();
}
