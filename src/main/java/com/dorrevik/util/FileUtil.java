/*
 * Deletes a file or a whole directory tree, children first.
 */
package com.dorrevik.util;

import java.io.File;

public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * 删除目录及其中的所有文件
	 */
	public static boolean deleteDir(File dir) {
		// listFiles returns null for a plain file, so a file goes straight to delete. The result
		// reflects only the top entry.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}
}
