/*
 * Runs after a successful login and fills the session with the user's context before choosing
 * where to send the browser. It records a login row, loads the user's applications, and keeps only
 * those whose servers are known. From those it derives server infos and server names, all kept in
 * the session. Non-admin users without all-application access and with no visible application are
 * sent back to the login page. Otherwise testAgentUrl may redirect to a registered agent with a
 * token; failing that, the saved request (plus CSRF token) or the dashboard is the target.
 */
package com.telmezo.login;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.user.dao.UserDao;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.dao.UserInfo;
import com.telmezo.user.domain.UserApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.DefaultSavedRequest;

public class CustomAuthenticationSuccessHandler extends
	SavedRequestAwareAuthenticationSuccessHandler {

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
	    Authentication authentication) throws IOException, ServletException {
	HttpSession session = request.getSession();

	// The user comes from the session through Utils rather than from the authentication argument.
	UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();

	UserDao userDao = new UserDaoImpl();
	UserInfo uinfo = new UserInfo();
	String userInfoId = getUserInfoID();
	uinfo.setId(userInfoId);
	uinfo.setSessionId(session.getId());
	uinfo.setUser(userDetailsImpl.getUsername());

	// Only database users have a client id; LDAP users keep the user id unset.
	if (!userDetailsImpl.isLdapUser()) {
	    uinfo.setUserId(userDao.getClientId(userDetailsImpl.getUsername()));
	}
	uinfo.setIp(request.getRemoteAddr());
	uinfo.setLoginAt(new Timestamp(session.getCreationTime()));
	uinfo.setLastloginAt(new Timestamp(session.getLastAccessedTime()));
	// The same UserInfo object is placed in the session and inserted, so both hold the same
	// generated id.
	session.setAttribute(Utils.USER_LOGIN_INFO, uinfo);
	userDao.insert_user_info(uinfo);

	List<UserApplication> userApplications = new ArrayList<UserApplication>();
	if (!userDetailsImpl.isLdapUser()) {
	    userApplications = userDao.getUserApplications(false);
	    userApplications = userDao.getAllUserApplications(userDetailsImpl.getUsername());
	} else {
	    // LDAP users get their applications from a lookup keyed by user id.
	    userApplications = userDao.getAllLDAPUserApplicationsByUserId(userDetailsImpl.getUsername());
	}
	ServerDao serverDao = new ServerDaoImpl();
	// Applications are kept only when they match servers returned by serverDao.getServers().
	List<UserApplication> filteredUserApplications = Utils.getAllUserApplicationFilterByServers(
		userApplications, serverDao.getServers());
	session.setAttribute(Utils.FILTERED_USER_APPLICATIONS, filteredUserApplications);
	List<ServerInfo> loggedInUserServerInfo = Utils.convertUserApplicationsToServerInfo(filteredUserApplications);
	session.setAttribute(Utils.FILTERED_USER_SERVER_INFOS, loggedInUserServerInfo);
	
	// include server names of the logged-in user's servers
	List<String> serverNameList = new ArrayList<String>();
	List<Integer> serverIds = new ArrayList<Integer>();
	if (loggedInUserServerInfo != null) {
	    for (ServerInfo server : loggedInUserServerInfo) {
		// The rl value of each filtered server info is used as the id for the full server lookup
		// below.
		serverIds.add(server.getRl());
	    }
	    List<ServerInfo> fullServerInfo = serverDao.getServersByIds(serverIds);
	    if (fullServerInfo != null) {
		for (ServerInfo serverInfo : fullServerInfo) {
		    if (serverInfo.getName() != null) {
			serverNameList.add(serverInfo.getName());
		    }
		}
	    }
	    // Servers without a name are skipped, so the list can be shorter than serverIds.
	    session.setAttribute("serverNames", serverNameList);
	} else {
	    // if loggedInUserServerInfo is null also set the server names as blank list object.
	    session.setAttribute("serverNames", new ArrayList<String>());	
	}
	
	// The user named "admin", compared case-insensitively, skips the application access check.
	if (!userDetailsImpl.getUsername().equalsIgnoreCase("admin")) {
	    if (!userDetailsImpl.isAccessAllApplications()) {
		if (filteredUserApplications == null || filteredUserApplications.isEmpty()) {
		    // An LDAP user with no visible application is still let in with access to all
		    // applications when Utils.getAppAccess() is true.
		    if (userDetailsImpl.isLdapUser() && Utils.getAppAccess()) {
			userDetailsImpl.setAccessAllApplications(true);
		    } else {
			userDetailsImpl.setAccessAllApplications(false);
			CustomAuthenticationFailureHandler.setErrorMessageInSession("You are not authorized");
			// The error message is set before the redirect so the console page, opened with
			// error=true, can show it.
			response.sendRedirect("/applicare/login/console.jsp?error=true");
			return;
		    }
		}
	    }
	}
	testAgentUrl(request, response, userDetailsImpl);
	// If testAgentUrl already sent a redirect, no second redirect may be sent on the same
	// response.
	if (response.isCommitted()) {
	    // already redirected back to the agent with a token
	    return;
	}
	String ctoken = (String)request.getSession().getAttribute("_csrf");
	DefaultSavedRequest defaultSavedRequest = (DefaultSavedRequest) request.getSession().getAttribute(
		"SPRING_SECURITY_SAVED_REQUEST_KEY");
	// The saved request is replayed only when a CSRF token is also in the session; otherwise the
	// dashboard default applies.
	if ((defaultSavedRequest != null) && (ctoken!=null)) {
	    String requestUrl = defaultSavedRequest.getRequestURL()
		    + (defaultSavedRequest.getQueryString() != null ? "?" + defaultSavedRequest.getQueryString() : "");
	    // The token is added to the replayed URL, e.g. "/x?a=1" gains "_csrf=<token>".
	    requestUrl = UrlTool.addParamToURL(requestUrl, "_csrf", ctoken, true);
	    getRedirectStrategy().sendRedirect(request, response, requestUrl);
	} else {
	    super.setDefaultTargetUrl("/dashboard/Dashboard.do");
	    super.onAuthenticationSuccess(request, response, authentication);
	}
    }

    private void testAgentUrl(HttpServletRequest request, HttpServletResponse response, UserDetailsImpl userDetailsImpl)
	    throws UnsupportedEncodingException, IOException {
	String parameter = request.getParameter("url");
	if (parameter != null && !"null".equals(parameter)) {

	    // Blank values and the literal text "null" are both ignored.
	    if (parameter.trim().length() > 0) {
		String url = URLDecoder.decode(parameter, "UTF-8");
		char prefix = url.contains("?") ? '&' : '?';
		// the token goes back only to a registered agent
		for (ServerInfo server : new ServerDaoImpl().getServers()) {
		    if (url.startsWith(server.getUrl() + "/")) {
			response.sendRedirect(url + prefix + "token="
				+ (new TokenManager().generateAndSaveToken(userDetailsImpl.getUsername())));
			// Only the first matching server triggers a redirect.
			return;
		    }
		}
	    }
	}
    }

    public static String getUserInfoID() {
	// The result is 32 hex characters, because the four hyphens of the UUID text are removed.
	return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
