/*
 * Download callbacks, run on the download thread: progress, then finish or failure.
 */
package com.dorrevik.download;

/**
 * 下载进度和结果，在下载线程中回调
 */
public interface DownloadListener {
	void onProgress(long currentLength, long maxLength);

	void onFinish(String path);

	void onFailed();
}
