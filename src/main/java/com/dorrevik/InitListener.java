/*
 * One-method callback the game gets once SDK init completes.
 */
package com.dorrevik;

/**
 * 初始化完成的回调
 */
public interface InitListener {
	void onInitComplete();
}
