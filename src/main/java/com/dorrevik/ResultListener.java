/*
 * Report outcome, passed as an untyped Object.
 */
package com.dorrevik;

/**
 * 上报结果的回调
 */
public interface ResultListener {
	void onResult(Object result);
}
