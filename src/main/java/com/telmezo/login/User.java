/*
 * Holds no state: its constructor ignores the username and password passed in.
 */
package com.telmezo.login;

public class User {

	public User(String username, String password) {
	}
	
}
