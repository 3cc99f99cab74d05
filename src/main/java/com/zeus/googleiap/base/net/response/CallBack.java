package com.zeus.googleiap.base.net.response;

/**
 * HTTP request callback interface.
 */
public interface CallBack<T> {
    /**
     * Request success.
     *
     * @param t The result.
     */
    void onSuccess(T t);

    /**
     * Request failed.
     *
     * @param code The error code.
     * @param msg  The result message.
     */
    void onFailed(int code, String msg);
}
