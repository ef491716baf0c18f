package com.telmezo.login;

public interface UserService {
	boolean isUserLoggedIn();
	String createLoginURL(String requestUrl);
}
