// Stand-in for the RePlugin plugin framework. install keeps a copy of the archive in the app's p_a
// directory under the plugin's name (the last part of the archive's package name); a preloaded
// plugin's class loader is the app's own, since the plugin's classes are built into this app and
// no dex is loaded.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RePlugin {
	private static final Map<String, PluginInfo> installed = new HashMap<String, PluginInfo>();
	private static final Set<String> running = new HashSet<String>();
	private static Context context;

	public static class App {
		public static void attachBaseContext(Application application) {
			context = application;
		}
	}

	public static synchronized boolean isPluginRunning(String name) {
		return running.contains(name);
	}

	public static synchronized boolean uninstall(String name) {
		running.remove(name);
		PluginInfo info = installed.remove(name);
		return info != null && new File(info.getPath()).delete();
	}

	/** null when the archive cannot be read or kept */
	public static synchronized PluginInfo install(String path) {
		PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
		if (packageInfo == null) {
			return null;
		}
		String name = packageInfo.packageName.substring(packageInfo.packageName.lastIndexOf('.') + 1);
		File kept = new File(context.getDir("p_a", Context.MODE_PRIVATE), name + ".apk");
		try {
			Files.copy(new File(path).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		PluginInfo info = new PluginInfo(name, kept.getAbsolutePath());
		installed.put(name, info);
		return info;
	}

	public static synchronized boolean preload(PluginInfo info) {
		return installed.containsKey(info.getName()) && running.add(info.getName());
	}

	public static synchronized ClassLoader fetchClassLoader(String name) {
		return running.contains(name) ? RePlugin.class.getClassLoader() : null;
	}
}
