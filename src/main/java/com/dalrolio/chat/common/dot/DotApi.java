/*
 * Contract for sending one dot; the implementation chooses transport and error handling.
 */
package com.dalrolio.chat.common.dot;

/**
 * Sends dots (SDK event and error records) to the server.
 */
public interface DotApi {

    void dot(DotParam param);
}
