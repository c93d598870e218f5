/*
 * Immutable login result. The three-argument constructor fills umid, userName and token; the
 * message constructor leaves those three null.
 */
package com.dorrevik;

/**
 * 登录结果：成功时是登录的用户，失败时只带失败信息
 */
public class LoginInfo {
	private String umid;
	private String userName;
	private String token;
	private String msg;

	public LoginInfo(String msg) {
		this.msg = msg;
	}

	public LoginInfo(String umid, String userName, String token) {
		this.umid = umid;
		this.userName = userName;
		this.token = token;
	}

	public String getUmid() {
		return umid;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getMsg() {
		return msg;
	}
}
