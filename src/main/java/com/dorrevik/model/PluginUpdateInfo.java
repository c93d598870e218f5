/*
 * Update-check response. Only url and updateMode can change after the response is read; every
 * other field has only a getter here.
 */
package com.dorrevik.model;

/**
 * 插件更新接口的返回：code 2000成功，type 1有更新，updateMode 1强制更新
 */
public class PluginUpdateInfo {
	private int code;
	private int type;
	private String url;
	private int updateMode;
	private String fileName;
	private String md5;
	private String signMd5;

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Lets the download URL be replaced after the response is read.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public int getUpdateMode() {
		return updateMode;
	}

	/**
	 * Forces mode 1 whatever mode the response carried.
	 */
	public void markForceUpdate() {
		updateMode = 1;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMd5() {
		return md5;
	}

	public String getSignMd5() {
		return signMd5;
	}
}
