/*
 * Static holder of the last GameRoleInfo the game set. Each getter turns both a missing object and
 * a null field into "", and a later set replaces the earlier role.
 */
package com.quicksdk.apiadapter.dorrevik;

import com.quicksdk.entity.GameRoleInfo;

/**
 * The last role info the game passed in; every value is "" when unset.
 */
public class CheckGameRoleInfo {

	/**
	 * Shared by every caller in the process and null until the first set.
	 */
	private static GameRoleInfo gameRoleInfo;

	public static void setGameRoleInfo(GameRoleInfo roleInfo) {
		gameRoleInfo = roleInfo;
	}

	public static String getServerID() {
		// Before any set this gives "". After a role with server id "s1" is set, it gives "s1".
		return gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getServerID());
	}

	public static String getServerName() {
		return gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getServerName());
	}

	public static String getGameRoleID() {
		return gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getGameRoleID());
	}

	public static String getGameRoleName() {
		return gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getGameRoleName());
	}

	public static String getGameRoleLevel() {
		return gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getGameRoleLevel());
	}

	// Log.e rejects null on a device
	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
