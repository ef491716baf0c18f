/*
 * Servlet filter that links the Spring Security login to the HTTP session and guards each request.
 * On the first request after authentication it copies the user id, first name, authorities and a
 * read-only flag into the session. Without a session user, only the listed URIs pass and all
 * others are redirected to the root. Logout requests record the logout time and invalidate the
 * session, and every other request sets the thread's current user for the rest of the chain and
 * clears it afterwards.
 */
package com.telmezo.login;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.user.UserService;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.dao.UserInfo;
import com.telmezo.user.domain.User;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Servlet Filter implementation class SessionFilter
 */
public class SessionFilter implements Filter {

	/**
	 * Default constructor.
	 */
	public SessionFilter() {

	}

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {

	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		List<String> rolesList = new ArrayList<String>();
		String uri = request.getRequestURI();
		UserDetails currentUserDetails = UserDetailsServiceImpl.currentUserDetails();
		UserDaoImpl userDao = new UserDaoImpl();

		// Runs once per session, because the userid attribute marks the session as already filled.
		if (request.getSession().getAttribute("userid") == null && currentUserDetails != null) {
			request.getSession().setAttribute("userid", currentUserDetails.getUsername());
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
	        // The principal must be a UserDetailsImpl, or this cast throws.
	        request.getSession().setAttribute("username", ((UserDetailsImpl) authentication.getPrincipal()).getFirstName());
			Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
			boolean readonly = false;
			for (Iterator<? extends GrantedAuthority> iterator = authorities.iterator(); iterator.hasNext();) {
				GrantedAuthority grantedAuthority = iterator.next();
				rolesList.add(grantedAuthority.getAuthority());
			}
			// Read-only means READONLY without ADMIN. For example, [READONLY] gives true, while
			// [ADMIN, READONLY] gives false.
			if (!rolesList.contains("ADMIN") && rolesList.contains("READONLY")) {
				readonly = true;
			}
			request.getSession().setAttribute("readonlyuser", readonly);
			request.getSession().setAttribute("role", authorities);
		}

		if (request.getSession().getAttribute("userid") == null
				&& !(uri.equals("/applicare/") || uri.startsWith("/applicare/login/") || uri.startsWith("/applicare/login/") || uri.equals("/applicare/dashboard/logout")
						|| uri.equals("/applicare/dashboard") || uri.equals("/applicare/console.do")|| uri.equals("/applicare/eum/beacon") || uri.equals("/applicare/eum/intellitrace") || uri.equals("/applicare/standalone")
						|| uri.equals("/applicare/GCParser.ser")|| uri.equals("/applicare/gc.ser") || uri.equals("/applicare/jre"))) {
			// Any other URI without a session user, such as a deep link, goes back to the
			// application root.
			response.sendRedirect("/applicare/");
		} else if (uri.endsWith("/logout")) {

			// Last logout time update
			UserInfo userinfo = (UserInfo) request.getSession().getAttribute(Utils.USER_LOGIN_INFO);
			// A missing login record still lets the session be invalidated below.
			if (userinfo != null) {
				long logouttime = System.currentTimeMillis();
				userinfo.setLogoutAt(new Timestamp(logouttime));
				userDao.updateUserLogdoutinfo(userinfo);
			}
			request.removeAttribute(Utils.USER_LOGIN_INFO);
			request.getSession().invalidate();
			response.sendRedirect("/applicare/");
		} else {
			User user = new User();
			user.setUserId((String) request.getSession().getAttribute("userid"));
			// Set before the chain runs so downstream code can read the user. The finally block
			// clears it so a reused worker thread never keeps it.
			UserService.setCurrentUser(user);
			try {

				UserInfo userinfo = (UserInfo) request.getSession().getAttribute(Utils.USER_LOGIN_INFO);
				// The last-login time is refreshed on every passing request, and any failure here
				// is ignored so the request still proceeds.
				if (userinfo != null) {
					long logouttime = System.currentTimeMillis();
					userinfo.setLastloginAt(new Timestamp(logouttime));
					userDao.updateUserLastLoginfo(userinfo);

				}
			} catch (Exception ex) {

			}

			try {
				chain.doFilter(req, res);
			} finally {
				UserService.setCurrentUser(null);
			}
		}
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
