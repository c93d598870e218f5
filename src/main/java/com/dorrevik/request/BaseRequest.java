/*
 * Volley request base fixed to POST. Subclasses fill params and parse the response.
 */
package com.dorrevik.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * SDK的网络请求，以POST发送参数
 */
public abstract class BaseRequest<T> extends Request<T> {

	/** 请求参数，子类在构造时填充 */
	protected Map<String, String> params;

	public BaseRequest(String url, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
	}

	/**
	 * 带上全部参数的url
	 */
	public String getQueryUrl() {
		// Returns the URL exactly as given; params are not appended here.
		return getUrl();
	}
}
