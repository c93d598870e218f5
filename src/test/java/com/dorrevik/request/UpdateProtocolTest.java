/*
 * Tests the update protocol without any network. GsonRequest is built from a URL with a query and
 * then fed hand-made NetworkResponse objects. PluginUpdateUrl builds its URL from the application
 * after DatabaseUtil and PluginUpdateUrl are both initialised. DatabaseUtil's encryptBody and
 * decryptBody serve both sides, so the test checks that the body and the answer round-trip, not
 * how the encoding works.
 */
package com.dorrevik.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.model.PluginUpdateInfo;
import com.dorrevik.plugin.PackageUtil;
import com.dorrevik.plugin.PluginUpdateUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** The update protocol: the request URL, its encoded body and the decoded answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProtocolTest {

	private static NetworkResponse answer(String json) {
		// Builds an answer the way the server would send it: the JSON is encoded with encryptBody
		// and then turned into UTF-8 bytes.
		return new NetworkResponse(DatabaseUtil.encryptBody(json).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theQueryGoesOutEncodedInTheBodyAndTheAnswerIsDecoded() {
		GsonRequest<PluginUpdateInfo> request = new GsonRequest<PluginUpdateInfo>("http://update.test/api?a=1&b=x y",
				null, null, PluginUpdateInfo.class);
		// The query is removed from the URL and travels in the body instead, under the single key
		// "data".
		assertEquals("http://update.test/api", request.getUrl());
		Map<String, String> body = request.getParams();
		assertEquals(Collections.singleton("data"), body.keySet());
		String form = DatabaseUtil.decryptBody(body.get("data"));
		// The decoded form is URL-encoded and ends every pair with "&", so "b=x y" becomes
		// "b=x+y&".
		assertTrue(form, form.contains("a=1&") && form.contains("b=x+y&"));

		Response<PluginUpdateInfo> parsed = request.parseNetworkResponse(
				answer("{\"code\":2000,\"type\":1,\"url\":\"u\",\"updateMode\":1,\"md5\":\"m\"}"));
		assertEquals(2000, parsed.result.getCode());
		assertEquals(1, parsed.result.getUpdateMode());
		assertEquals("m", parsed.result.getMd5());
		// Truncated JSON that still decodes gives a ParseError in place of a result.
		assertTrue(request.parseNetworkResponse(answer("{\"code\":")).error instanceof ParseError);
		// a body that is not encoded decodes to nothing, so no update is read from it
		assertNull(request.parseNetworkResponse(new NetworkResponse("{\"code\":2000}".getBytes())).result);
	}

	@Test
	public void theUpdateUrlCarriesTheGameAndPluginAndSignsThemInOrder() {
		Application app = RuntimeEnvironment.getApplication();
		// The base of the URL checked below comes from this property, so the property is set
		// before either init call.
		System.setProperty("dorrevik.update.url", "http://update.test/");
		DatabaseUtil.init(app);
		PluginUpdateUrl.init(app);
		Uri url = Uri.parse(PluginUpdateUrl.buildUpdateUrl(app, "2002", "key", "7"));
		assertEquals("http://update.test/api/common/pluginUpdate", url.buildUpon().clearQuery().toString());
		// sig is the MD5 of the app id and the key joined by "|", here "2002|key".
		assertEquals(PackageUtil.md5("2002|key"), url.getQueryParameter("sig"));
		assertEquals("4.8.5.46", url.getQueryParameter("sov"));
		assertEquals("4.6.0", url.getQueryParameter("version"));
		assertEquals("460", url.getQueryParameter("plugin_vcode"));
		assertEquals("7", url.getQueryParameter("server_id"));
		assertEquals("com.garbera.k.dl", url.getQueryParameter("game_pkg_name"));
		// par_sig is the MD5 of twelve query values joined by "|" in this fixed order. A parameter
		// that is missing adds "null", because getQueryParameter returns null and StringBuilder
		// appends it as that text.
		StringBuilder signed = new StringBuilder();
		for (String name : new String[] {"version", "cid", "ss", "pf", "appid", "sov", "di", "sinfo", "game_pkg_name",
				"game_vcode", "framework_version", "plugin_vcode"}) {
			signed.append(signed.length() == 0 ? "" : "|").append(url.getQueryParameter(name));
		}
		assertEquals(PackageUtil.md5(signed.toString()), url.getQueryParameter("par_sig"));
	}
}
