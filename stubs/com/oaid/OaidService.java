// Stand-in for the device vendor's OAID service (made-up package).
package com.oaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OaidService {

	public interface Listener {
		void onOaid(String oaid);
	}

	public static void requestOaid(Context context, Listener listener) {
		// advertising id from what the device gives
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String source = (androidId == null ? "" : androidId) + Build.MANUFACTURER + Build.MODEL;
		listener.onOaid(UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString());
	}
}
