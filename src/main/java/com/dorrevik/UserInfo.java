/*
 * Immutable user record. A success sets umid and userName; the message form leaves both null.
 */
package com.dorrevik;

/**
 * 用户信息：成功时是当前用户，失败或取消时只带信息
 */
public class UserInfo {
	private String umid;
	private String userName;
	private String msg;

	public UserInfo(String msg) {
		this.msg = msg;
	}

	public UserInfo(String umid, String userName) {
		this.umid = umid;
		this.userName = userName;
	}

	public String getUmid() {
		return umid;
	}

	public String getUserName() {
		return userName;
	}

	public String getMsg() {
		return msg;
	}
}
