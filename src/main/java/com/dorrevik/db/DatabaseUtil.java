/*
 * Reads the SDK version from an assets properties file into a static field. It also provides the
 * hashing and symmetric encryption for plugin-update messages: md5 of one value or of several
 * values joined by '|', and AES bodies carried as Base64 text. Both cipher directions build a new
 * Cipher from the same derived key, so the output of encryptBody decrypts with decryptBody.
 */
package com.dorrevik.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dorrevik.plugin.PackageUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对接SDK的版本，以及插件更新协议的签名和请求、响应内容的加解密
 */
public final class DatabaseUtil {
	private static final String SDK_VER_FILE = "dorrevik_sdk_ver";
	private static final String BODY_CIPHER = "AES/ECB/PKCS5Padding";
	private static final String BODY_KEY = "dorrevik.plugin";
	/**
	 * Stays "" until init succeeds. It also stays "" if the file has no sdkversion key.
	 */
	private static String version = "";

	private DatabaseUtil() {
	}

	/**
	 * 读取assets/dorrevik_sdk_ver里对接的SDK版本
	 */
	public static void init(Context context) {
		// Any failure to open or parse is printed and swallowed, and version keeps its previous
		// value.
		try {
			InputStream is = context.getAssets().open(SDK_VER_FILE);
			Properties p = new Properties();
			p.load(is);
			is.close();
			version = p.getProperty("sdkversion", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getVersion() {
		return version;
	}

	/** 用户唯一标识 */
	public static String sdkEncrypt(String value) {
		return PackageUtil.md5(value);
	}

	/** 防篡改参数：按顺序用|连接后的md5 */
	public static String signParams(String... values) {
		// Order matters: signParams("a","b") hashes "a|b", while signParams("b","a") hashes "b|a".
		return PackageUtil.md5(TextUtils.join("|", values));
	}

	public static String encryptBody(String body) {
		try {
			// The UTF-8 bytes are padded up to a whole 16-byte block (a 5-byte body becomes 16
			// bytes), then Base64-encoded without line breaks. Any failure gives "".
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(body.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 内容无法解密时返回"" */
	public static String decryptBody(String body) {
		try {
			// Bad Base64, a wrong length or bad padding all end in the catch and give "".
			byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(body, Base64.NO_WRAP));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		// The key is the 16-byte MD5 digest of BODY_KEY, which makes it AES-128. It is recomputed
		// on every call.
		byte[] key = MessageDigest.getInstance("MD5").digest(BODY_KEY.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(BODY_CIPHER);
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
