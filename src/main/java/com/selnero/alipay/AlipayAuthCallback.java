package com.selnero.alipay;

/**
 * Receives the result of a successful Alipay authorisation.
 */
public interface AlipayAuthCallback {

    void onGetAuthParams(String userId, String authCode);
}
