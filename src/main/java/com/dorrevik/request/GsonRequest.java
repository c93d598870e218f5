/*
 * Volley request that sends its parameters encrypted and parses a decrypted JSON response with
 * Gson. Because isEncryptionEnabled returns true, the constructor moves any URL query into the
 * inherited params map and encrypts it once into a single "data" entry. A GET request instead
 * rebuilds its URL from params on each getUrl call, replacing the query with data=<encrypted
 * query>. Other methods strip the URL query and send the encrypted map as the body.
 * parseNetworkResponse decodes, decrypts and parses the reply into responseType, and
 * deliverResponse hands the result to the listener.
 */
package com.dorrevik.request;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorrevik.db.DatabaseUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数加密后放入data字段发送，响应内容解密后用Gson解析
 */
public final class GsonRequest<T> extends BaseRequest<T> {

    private Response.Listener<T> listener;
    private Type responseType;
    /**
     * A snapshot taken in the constructor, so params changed afterwards reach the GET URL but not
     * the body.
     */
    private Map<String, String> encryptedParams;

    private boolean useEncryption;

    /**
     * Constant true, so every request takes the encrypted paths.
     */
    private static boolean isEncryptionEnabled() {
        return true;
    }

    public GsonRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener, Type type) {
        super(url, errorListener);
        this.responseType = type;
        this.listener = listener;
        useEncryption = isEncryptionEnabled();
        if (useEncryption) {
            // getQueryParameterNames needs API 11, so on older devices the URL query is not copied
            // into params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // 判断URL是否含query部分，有的话则转移到params中去
                Uri uri = Uri.parse(url);
                if (!TextUtils.isEmpty(uri.getQuery())) {
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    // A repeated name keeps only its first value, and it overwrites any params
                    // entry with the same key.
                    for (String name : uri.getQueryParameterNames()) {
                        params.put(name, uri.getQueryParameter(name));
                    }
                }
            }
            encryptedParams = encryptParams();
        }
    }

    /**
     * Builds a form-encoded string from params and encrypts it into one "data" entry. For example,
     * {a=1, b=x y} becomes "a=1&b=x+y&" before encryption, keeping the trailing '&'; entry order
     * follows the map. Null or empty values are encoded as "". A null or empty params map returns
     * null.
     */
    private Map<String,String> encryptParams(){
        Map<String,String> map = null;
        if (params != null && !params.isEmpty()){
            StringBuilder baseBuilder = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    baseBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    baseBuilder.append('=');
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    baseBuilder.append(URLEncoder.encode(value, "UTF-8"));
                    baseBuilder.append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                // UTF-8 is always available on Java, so this checked exception is only rethrown
                // unchecked.
                throw new RuntimeException("Encoding not supported: " + "UTF-8", uee);
            }
            String enData = DatabaseUtil.encryptBody(baseBuilder.toString());
            map = new HashMap<String, String>();
            map.put("data", enData);
        }
        return map;
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> resultResp;
        String resultText;
        try {
            // The charset comes from the response headers, with Volley's default when none is
            // given.
            resultText = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException ex) {
            resultText = new String(response.data);
        }
        String resultEnText = useEncryption ? DatabaseUtil.decryptBody(resultText) : resultText;
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            // Only malformed JSON is turned into a ParseError here. Exceptions thrown by
            // decryptBody are not caught in this method.
            T json = builder.create().fromJson(resultEnText, responseType);
            resultResp = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            resultResp = Response.error(new ParseError(e));
        }
        return resultResp;
    }

    @Override
    protected final void deliverResponse(T response) {
        // With no listener, the parsed response is silently dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public final String getUrl() {
        // 为了安全考虑，把get请求里的参数也加密到data中去
        String origUrl = super.getUrl();
        String postUrl;
        // Trace for a GET: "/p" with params {a=1} becomes "/p?a=1", and with encryption becomes
        // "/p?data=" plus the encrypted decoded query "a=1".
        if (getMethod() == Method.GET) {
            Uri origUri = Uri.parse(origUrl);
            Uri.Builder builderUrl = origUri.buildUpon();
            if (params != null && !params.isEmpty()) {
                for (String s : params.keySet()) {
                    builderUrl.appendQueryParameter(s, params.get(s));
                }
            }
            postUrl = builderUrl.toString();
            if (useEncryption) {
                Uri getUri = Uri.parse(postUrl);
                String query = getUri.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    builderUrl = getUri.buildUpon();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // clearQuery needs API 11. Older builders drop the query by setting it to
                        // null.
                        builderUrl = builderUrl.clearQuery();
                    } else {
                        builderUrl = builderUrl.query(null);
                    }
                    builderUrl.appendQueryParameter("data", DatabaseUtil.encryptBody(query));
                    postUrl = builderUrl.toString();
                }
            }
        } else if (useEncryption) {
            // For non-GET methods, the URL query was already moved into params by the constructor,
            // so it is removed here and travels only inside the encrypted body.
            Uri getUri = Uri.parse(origUrl);
            if (!TextUtils.isEmpty(getUri.getQuery())) {
                Uri.Builder builderUrl = getUri.buildUpon();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    builderUrl = builderUrl.clearQuery();
                } else {
                    builderUrl = builderUrl.query(null);
                }
                postUrl = builderUrl.toString();
            } else {
                postUrl = origUrl;
            }
        } else {
            postUrl = origUrl;
        }

        return postUrl;
    }

    /**
     * 如果请求是POST的话，这里对原有url进行参数的补全
     */
    @Override
    public final String getQueryUrl() {
        String queryUrl;
        // For a POST, returns the query-stripped URL with the plaintext params appended. No other
        // method changes the URL here.
        if (getMethod() == Method.POST && params != null && !params.isEmpty()) {
            Uri postUri = Uri.parse(getUrl());
            Uri.Builder builderUrl = postUri.buildUpon();
            for (String s : params.keySet()) {
                builderUrl.appendQueryParameter(s, params.get(s));
            }
            queryUrl = builderUrl.toString();
        } else {
            queryUrl = getUrl();
        }
        return queryUrl;
    }

    @Override
    public final Map<String, String> getParams() {
        // With encryption this is the single-entry "data" map, or null when there were no params.
        return useEncryption ? encryptedParams:params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map holding only the version header.
        Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("SDK_VERSION", "485");
        return requestHeaders;
    }

}
