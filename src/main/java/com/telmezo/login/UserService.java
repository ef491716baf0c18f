/*
 * Login contract used by TokenManager.testToken, which calls only isUserLoggedIn and the
 * single-argument createLoginURL to build a redirect back to the requested page.
 */
package com.telmezo.login;

import java.util.Set;

public interface UserService {
	boolean isUserLoggedIn();
	String createLoginURL(String requestUrl);
	String createLoginURL(String destinationURL, String authDomain);
	String createLoginURL(String destinationURL, String authDomain, String federatedIdentity, Set<String> attributesRequest);
	String createLogoutURL(String destinationURL);
	String createLogoutURL(String destinationURL, String authDomain);
	User getCurrentUser();
	boolean isUserAdmin();
}
