/*
 * Declares a check of whether given credentials can reach a server.
 */
package com.telmezo.login;

public interface LoginInterface {
	public boolean isAbleToConnectWithServer(String serverName, String port,
			String username, String password);
}
