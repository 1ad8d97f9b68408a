/*
 * Every callback ignores its arguments, so a subclass overrides only the ones it needs and the
 * rest stay silent.
 */
package com.dalrolio.ecg.chat.filetransfer;

/**
 * A FileTransferListener whose callbacks do nothing; callers override the ones they need.
 */
public class FileTransferAdapter implements FileTransferListener {

    @Override
    public void onTransferProgress(long totalLength, long transferred) {
    }

    @Override
    public void onTransferComplete(String id, String url) {
    }

    @Override
    public void onTransferError(String message, String messageId) {
    }
}
