/*
 * Creates one Volley queue on the first call and adds every request to that queue.
 */
package com.dorrevik.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 在同一个Volley队列里执行请求
 */
public final class RequestExecutor {
	private static RequestQueue queue;

	private RequestExecutor() {
	}

	/**
	 * Synchronized so that two first calls at the same time cannot build two queues.
	 */
	public static synchronized void execute(Context context, Request<?> request) {
		if (queue == null) {
			// Uses the application context so the queue does not keep an Activity alive.
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue.add(request);
	}
}
