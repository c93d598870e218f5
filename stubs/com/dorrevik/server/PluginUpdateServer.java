// Stand-in for the plugin update server, on loopback. api/common/pluginUpdate decodes the request
// body through DatabaseUtil, checks its par_sig and offers the archive it serves when the request's
// plugin_vcode is older than that archive; its answer is encoded the same way. files/<name> serves
// the archive. The md5 and signer md5 it gives are computed from the archive when the server starts.
package com.dorrevik.server;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.plugin.PackageUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginUpdateServer {
	private final HttpServer server;
	private final File plugin;
	private final int updateMode;
	private final int versionCode;
	private final String md5;
	private final String signMd5;

	public PluginUpdateServer(Context context, File plugin, int updateMode) throws IOException {
		this.plugin = plugin;
		this.updateMode = updateMode;
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(plugin.getAbsolutePath(), 0);
		versionCode = info == null ? 0 : info.versionCode;
		md5 = PackageUtil.md5File(plugin);
		signMd5 = PackageUtil.getApkSignatureMd5(context, plugin);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/common/pluginUpdate", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/files/" + PluginUpdateServer.this.plugin.getName());
				send(exchange, found ? 200 : 404, found ? Files.readAllBytes(PluginUpdateServer.this.plugin.toPath()) : new byte[0]);
			}
		});
		server.start();
	}

	/** the address to give the dorrevik.update.url setting */
	public String getBaseUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String data = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).get("data");
		Map<String, String> request = form(DatabaseUtil.decryptBody(data == null ? "" : data));
		String sig = DatabaseUtil.signParams(request.get("version"), request.get("cid"), request.get("ss"),
				request.get("pf"), request.get("appid"), request.get("sov"), request.get("di"), request.get("sinfo"),
				request.get("game_pkg_name"), request.get("game_vcode"), request.get("framework_version"),
				request.get("plugin_vcode"));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (!sig.equals(request.get("par_sig"))) {
			answer.put("code", 2001);
		} else {
			boolean newer = Integer.parseInt(request.get("plugin_vcode")) < versionCode;
			answer.put("code", 2000);
			answer.put("type", newer ? 1 : 0);
			if (newer) {
				answer.put("url", getBaseUrl() + "files/" + plugin.getName());
				answer.put("updateMode", updateMode);
				answer.put("fileName", plugin.getName());
				answer.put("md5", md5);
				answer.put("signMd5", signMd5);
			}
		}
		send(exchange, 200, DatabaseUtil.encryptBody(new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
