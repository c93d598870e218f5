package com.quicksdk.apiadapter.dorrevik;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.oaid.OaidService;

/**
 * Asks the device's OAID service and hands the id on.
 */
public class MiitHelper {

	public interface AppIdsUpdater {
		/**
		 * Callers implement this method under this exact name.
		 */
		void OnIdsAvalid(@NonNull String oaid);
	}

	/**
	 * May be null, in which case the id is dropped.
	 */
	private final AppIdsUpdater updater;

	public MiitHelper(AppIdsUpdater updater) {
		this.updater = updater;
	}

	public void getDeviceIds(Context context) {
		OaidService.requestOaid(context, new OaidService.Listener() {
			@Override
			public void onOaid(String oaid) {
				// only a real id goes on
				if (updater != null && !TextUtils.isEmpty(oaid)) {
					updater.OnIdsAvalid(oaid);
				}
			}
		});
	}
}
