package com.zeus.googleiap.base.net.response;

/**
 * HTTP request callback interface.
 */
public interface RequestCallback {
    /**
     * Request success.
     *
     * @param str The result.
     */
    void onSuccess(String str);

    /**
     * Request failed.
     *
     * @param code The error code.
     * @param msg  The result message.
     */
    void onFailed(int code, String msg);
}
