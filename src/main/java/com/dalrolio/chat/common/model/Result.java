/*
 * Wraps a chat HTTP service response so that callers test isSuccess or isFailed instead of
 * comparing codes themselves.
 */
package com.dalrolio.chat.common.model;

/**
 * Response wrapper of the chat HTTP services: {"code":1,"message":"..","data":..}. Code 1 is success.
 */
public class Result<T> {

    public static final int CODE_SUCCESS = 1;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /**
     * Any code other than 1 counts as failure, including 0, which code keeps when the response
     * never sets it.
     */
    public boolean isFailed() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
