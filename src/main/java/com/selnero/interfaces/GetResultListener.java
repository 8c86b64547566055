/*
 * onSuccess hands its result as Object, which the receiver must cast, and onError carries nothing.
 */
package com.selnero.interfaces;

/**
 * 异步操作（如分享）的结果回调
 */
public interface GetResultListener {

	void onSuccess(Object entity);

	void onError();
}
