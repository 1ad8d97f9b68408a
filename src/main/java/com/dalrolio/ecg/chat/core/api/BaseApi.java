/*
 * Lifecycle pair shared by the chat API interfaces: init to set up, destroy to release.
 */
package com.dalrolio.ecg.chat.core.api;

public interface BaseApi {

    void init();

    void destroy();
}
