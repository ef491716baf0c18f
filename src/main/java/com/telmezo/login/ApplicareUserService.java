/*
 * Backs the UserService contract with an HTTP session: the user counts as logged in, and
 * getCurrentUser builds its User, from the session attribute "loggedUser". The one-argument
 * createLoginURL points at the console login page on the host and port from configuration, with
 * the requested URL attached as an encoded query parameter. The other URL builders return null and
 * isUserAdmin returns false.
 */
package com.telmezo.login;

import com.telmezo.aop.shared.Logger;
import com.telmezo.config.service.ApplicareProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import javax.servlet.http.HttpSession;

public class ApplicareUserService implements UserService {
	
	private HttpSession session; 
	
	public ApplicareUserService(HttpSession session) {
		this.session = session;
	}
	

	@Override
	public String createLoginURL(String requestUrl) {
		String result = "";
		try {
			// Encoding keeps the target's own query intact inside the url parameter, so "/a?b=c"
			// is sent as "%2Fa%3Fb%3Dc".
			result = "http://" + ApplicareProperties.get("applicare.serverIP") + ":" + ApplicareProperties.get("applicare.serverPort") + "/applicare/login/console.jsp?url=" + URLEncoder.encode(requestUrl,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.log("could not encode target string",e);
		}
		// If encoding fails, the caller gets an empty string rather than null.
		return result;
	}

	@Override
	public String createLoginURL(String destinationURL, String authDomain) {
		return null;
	}

	@Override
	public String createLoginURL(String destinationURL, String authDomain, String federatedIdentity,
			Set<String> attributesRequest) {
		return null;
	}

	@Override
	public String createLogoutURL(String destinationURL) {
		return null;
	}

	@Override
	public String createLogoutURL(String destinationURL, String authDomain) {
		return null;
	}

	@Override
	public User getCurrentUser() {
		// Concatenating with "" turns a missing attribute into the text "null" instead of a null
		// name.
		return new User(session.getAttribute("loggedUser")+"","admin");
	}

	@Override
	public boolean isUserAdmin() {
		return false;
	}

	@Override
	public boolean isUserLoggedIn() {
		if(session.getAttribute("loggedUser")!=null)
			return true;
		return false;
	}

}
