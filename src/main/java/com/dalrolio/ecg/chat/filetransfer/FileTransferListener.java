/*
 * Upload callbacks: progress in bytes, completion with an id and url, or failure with a message
 * and message id.
 */
package com.dalrolio.ecg.chat.filetransfer;

/**
 * Progress of a file (a picture) sent to the server.
 */
public interface FileTransferListener {

    void onTransferProgress(long totalLength, long transferred);

    void onTransferComplete(String id, String url);

    void onTransferError(String message, String messageId);
}
