/*
 * Holds a server name; runBlackbox does no work and always returns true.
 */
package com.telmezo.blackbox;

public class CreateBlackboxByLocalMBeanServer {
	String serverName;

	public CreateBlackboxByLocalMBeanServer(String serverName) {
		this.serverName = serverName;

	}

	public boolean runBlackbox() {
		return true;
	}

	public static void main(String[] args) {
	
	}

}
