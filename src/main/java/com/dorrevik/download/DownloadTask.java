/*
 * Holds one download's source URL, its name for logs, and the target path.
 */
package com.dorrevik.download;

/**
 * 下载任务：从url下载到filePath
 */
public class DownloadTask {
	public String url;
	public String name;
	public String filePath;
}
