/*
 * Callback contract for billing setup: success, failure with a response code, or an exception.
 */
package com.zeus.googleiap.base.api.listener;

public interface OnStartSetupFinishedListener {
    /** 初始化完成. */
    void onSetupSuccess();

    /** 初始化失败. */
    void onSetupFail(int responseCode);

    /** 程序异常. */
    void onSetupError();
}
