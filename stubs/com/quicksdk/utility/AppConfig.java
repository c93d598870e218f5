// Stand-in for the QuickSDK host framework: the channel settings.
package com.quicksdk.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppConfig {

	private static final AppConfig INSTANCE = new AppConfig();

	private final Properties config = new Properties();

	private AppConfig() {
		// read once from the classpath
		InputStream in = AppConfig.class.getResourceAsStream("/quicksdk_channel.properties");
		if (in == null) {
			return;
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			config.load(reader);
		} catch (IOException e) {
			// no settings: every value is ""
		}
	}

	public static AppConfig getInstance() {
		return INSTANCE;
	}

	public String getConfigValue(String key) {
		return config.getProperty(key, "");
	}
}
