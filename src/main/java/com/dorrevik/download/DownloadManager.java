/*
 * Singleton that runs each download on a new thread of its own. It opens an HTTP connection,
 * rejects any status other than 200, and streams the body to the task's file in 8 KB chunks,
 * reporting progress after each one. It then calls onFinish with the path. On an I/O error it
 * deletes the file and calls onFailed. Every listener call happens on that background thread, not
 * the main thread.
 */
package com.dorrevik.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程中下载文件
 */
public final class DownloadManager {
	private static final DownloadManager instance = new DownloadManager();

	private DownloadManager() {
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	public void download(final DownloadTask task, final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(task.filePath);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(task.url).openConnection();
					// A non-200 status becomes an IOException, so it takes the same failure path
					// as a broken connection.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("http " + conn.getResponseCode());
					}
					// This is -1 when the server sends no Content-Length, so a listener may see
					// currentLength grow past maxLength.
					long maxLength = conn.getContentLength();
					long currentLength = 0;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							currentLength += len;
							// Called after every chunk. A 20000-byte body reports 8192, 16384 and
							// then 20000.
							listener.onProgress(currentLength, maxLength);
						}
					} finally {
						out.close();
						in.close();
					}
				} catch (IOException e) {
					Log.e("download", "download " + task.name + " failed", e);
					// Removes the partial file, or any file that already stood at filePath, so a
					// failed download leaves nothing there.
					file.delete();
					listener.onFailed();
					// Skips onFinish; the finally block still disconnects.
					return;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Reached only when no IOException was thrown.
				listener.onFinish(task.filePath);
			}
		}).start();
	}
}
