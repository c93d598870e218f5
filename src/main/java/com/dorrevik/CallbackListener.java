/*
 * Single-method callback that hands the game a status code and a typed result.
 */
package com.dorrevik;

/**
 * 结果回调，status: 2000成功，2001失败，2002取消
 */
public interface CallbackListener<T> {
	void callback(int status, T result);
}
