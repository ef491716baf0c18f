/*
 * Issues short random login tokens, stores them with an expiry in the token table, and checks
 * tokens sent with requests against that table or the fixed shared server token. testToken lets a
 * request through when its session is already logged in, or when its token maps to a user, whom it
 * then stores in the session. Otherwise it answers 403 or redirects to the login URL, which is
 * built from the request's own full URL.
 */
package com.telmezo.login;

import com.telmezo.aop.shared.Logger;
import com.telmezo.dao.BaseSpringJDBCDao;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class TokenManager extends BaseSpringJDBCDao {
	private static final int VALIDITY_HOURS = 4;
	public static String SERVER_SECRET_TOKEN = "SERVER_SECRET_TOKEN_PLACEHOLDER";

	/**
	 * The token the admin server and its agents share; every agent version and server uses the
	 * same one.
	 */
	public static String getServerSecretToken() {
		return SERVER_SECRET_TOKEN;
	}

	public static String getServerSecretToken(String agentVersion) {
		return SERVER_SECRET_TOKEN;
	}

	public static String getServerSecretTokenByServerName(String serverName) {
		return SERVER_SECRET_TOKEN;
	}

	/**
	 * Stores the expiry as epoch milliseconds four hours ahead, which is the unit isTokenValid
	 * compares against when it purges rows.
	 */
	public String generateAndSaveToken(String username) {
		
		String token = generateRandomString();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR, VALIDITY_HOURS);
		jdbcTemplate.update("insert into token(token,username,expirydate) values(?,?,?)", token,username,c.getTime().getTime());
		return token;
	}

	private static String generateRandomString() {
        SecureRandom random = new SecureRandom();
        
        // 130 random bits written in base 32 give up to 26 characters; only the first 10 are kept,
        // so a token is at most 10 characters long.
        String token =  new BigInteger(130, random).toString(32);
        if (token.length() > 10)
        	token = token.substring(0, 10);
        return token;
    }

	public String isTokenValid(String token) {
		if (token == null || token.trim().length() == 0)
			return null;
		
		// The shared server token maps to the fixed user name "applicare" without touching the
		// table.
		if (SERVER_SECRET_TOKEN.equals(token))
			return "applicare";
		
		Long millis = System.currentTimeMillis();
		// Expired rows are deleted before every lookup, so an expired token is never returned as
		// valid.
		jdbcTemplate.update("delete from token where expirydate < ?", millis);
		List<String> query = jdbcTemplate.query("select username from token where token=?",new Object[]{token}, new ParameterizedRowMapper<String>(){
			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString("username");
			}}
		);
		// Returns the first matching username, or null when no row matches.
		return query.size() < 1 ? null : query.get(0);
	}
	
	public boolean testToken(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		UserService userService = new ApplicareUserService(req.getSession());
		if (userService.isUserLoggedIn())
			return true;
		
		String token = req.getParameter("token");
		String username = isTokenValid(token);
		
		if (username == null) {
			// A token parameter that was sent but is unknown gets 403, even when it is empty; only
			// requests with no token parameter at all are redirected to login.
			if (req.getParameterMap().containsKey("token")) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return false;
			}
			try {
				resp.sendRedirect(userService.createLoginURL(TokenManager.getFullRequestUrl(req)));
			} catch (IOException e) {
				Logger.log("could not redirect to login url", e);
			}
			return false;
		} else {
			req.getSession().setAttribute("loggedUser", username);
			return true;
		}
	}
	
	public static String getFullRequestUrl(   
	        HttpServletRequest req)
	    {
	        String scheme = req.getScheme() + "://";
	        String serverName = req.getServerName();
	        String serverPort = (req.getServerPort() == 80) ? "" : ":" + req.getServerPort();
	        String contextPath = req.getContextPath();
	        String servletPath = req.getServletPath();
	        String pathInfo = (req.getPathInfo() == null) ? "" : req.getPathInfo();
	        String queryString = (req.getQueryString() == null) ? "" : "?" + req.getQueryString();
	        return scheme + serverName + serverPort + contextPath + servletPath + pathInfo + queryString;
	    }
	

}
