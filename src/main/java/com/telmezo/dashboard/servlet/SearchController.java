/*
 * Answers a dashboard search by asking several data sources whether any rows match the search text
 * within a date range and server scope. It then renders the yes/no results, plus any matching
 * server names, as either an HTML list or XML. execute reads the request parameters, resolves the
 * server list and runs each searchRows count. For sessions that are not read-only it also checks
 * local and LDAP users, then passes the flags to generateHtml or generateXml depending on the
 * suffix of q. The LDAP helper and its connected flag are static, so all requests share one
 * connection state, set first in the static block and retried in execute while still false.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.LdapHelper;
import com.telmezo.profiling.dao.IntelliTraceDaoImpl;
import com.telmezo.profiling.dao.IntellitraceErrorsDaoImpl;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.user.UserService;
import com.telmezo.user.domain.User;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchController extends AbstractController {

	private static LdapHelper ldapHelper = new LdapHelper();
	/**
	 * Shared by every request and set back to false whenever a connection attempt throws.
	 */
	private static boolean ldapServerConnected = false;

	static {
		// Connects at class load only when this runtime is admin and LDAP authentication is
		// required; otherwise the flag stays false until execute tries.
		if (ServerRuntimeService.getInstance().isAdmin() && ldapHelper.isIsLdapAuthReq()) {
			try {
				ldapServerConnected = ldapHelper.connectLdapServer();
			} catch (NamingException e) {
				ldapServerConnected = false;
				Log.error("Ldap server connection problem at search controller", e);
			} catch (Exception e) {
				ldapServerConnected = false;
				Log.error("Ldap server connection problem at search controller", e);
			}
		}
	}

	@Override
	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		try {

			boolean hasUEM = false;
			boolean hasBTM = false;
			boolean hasProfiling = false;
			boolean hasErrors = false;
			boolean hasAlert = false;
			boolean hasUser = false;
			boolean hasLDAPUser = false;
			// The session must hold a Boolean readonlyuser attribute; if it is absent, unboxing
			// throws, the outer catch only logs it, and no response body is written.
			boolean isReadOnlyUser = (Boolean) req.getSession().getAttribute("readonlyuser");

			String command = req.getParameter("q");
			String code = req.getParameter("dt");
			String search = req.getParameter("search");
			String app = req.getParameter("app");

			// The first two elements are passed as the range bounds to every searchRows call
			// below.
			Date[] dates = DateRangeUtil.getDateFromCode(code);

			// Stays null when app is absent and the logged-in user can access all applications.
			List<String> servers = null;
			//check if app is null
			if(app!=null){
				servers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
			}else if(!Utils.loggedInUserCanAccessAllApplication()){
				servers = ServerRuntimeService.getInstance().getAllServerNames();
			}

			// Each flag is true only when that source reports a positive match count.
			hasUEM = new EUMDaoImpl().searchRows(dates[0], dates[1], servers, search) > 0;
			hasBTM = new TransactionDaoImpl().searchRows(dates[0], dates[1], servers, search) > 0;
			hasErrors = new IntellitraceErrorsDaoImpl().searchRows(dates[0], dates[1], servers, search) > 0;
			hasProfiling = new IntelliTraceDaoImpl().searchRows(dates[0], dates[1], servers, search) > 0;
			hasAlert = AlertQueueManager.getInstance().searchRows(dates[0], dates[1], servers, search) > 0;

			// Read-only sessions skip both user checks, so hasUser and hasLDAPUser stay false for
			// them.
			if (!isReadOnlyUser) {
				hasUser = UserService.getInstance().searchRows(search) > 0;
				if (ldapHelper.isIsLdapAuthReq()) {
					try {
						// Reconnects only while the shared flag is false, so a connection that
						// failed at class load is retried on the next search.
						if (!ldapServerConnected) {
							ldapServerConnected = ldapHelper.connectLdapServer();
						}
					} catch (NamingException e) {
						ldapServerConnected = false;
						Log.error("Ldap server connection problem at search controller", e);
					} catch (Exception e) {
						ldapServerConnected = false;
						Log.error("Ldap server connection problem at search controller", e);
					}

					try {
						// The same text is passed for all three criteria; a null or empty list, or
						// any exception, leaves hasLDAPUser false.
						List<User> ldapUsers = ldapHelper.getListOfAvailableUser(search, search, search);
						hasLDAPUser = (ldapUsers != null && !ldapUsers.isEmpty());
					} catch (Exception e) {
						Log.error("Error at search ldap users", e);
					}
				}
			}

			//If no servers were resolved, fall back to all servers in the system
			if(servers==null || servers.size()==0){
				// All searchRows calls have already run, so this fuller list only feeds the
				// server-name matching in the rendered output.
				servers = ServerRuntimeService.getInstance().getAllServerNames();
			}

			String result = "";

			// q must be present; for example q=searchHtml selects HTML and any other value selects
			// XML. Upper-casing the search text pairs with the upper-cased server names to make
			// matching case-insensitive.
			if (command.endsWith("Html")) {
				result = generateHtml(hasUEM, hasBTM, hasProfiling, hasErrors, hasAlert, hasUser, hasLDAPUser, servers, search.toUpperCase());
			} else {
				result = generateXml(hasUEM, hasBTM, hasProfiling, hasErrors, hasAlert, hasUser, hasLDAPUser, servers, search.toUpperCase());

			}

			// getBytes uses the platform default charset.
			res.getOutputStream().write(result.getBytes());

		} catch (Exception e) {
			Log.error("Error at search controller",e);
		}
	}

	/**
	 * Builds one data element holding an i child with the seven flags as attributes, followed by a
	 * server element for each name containing the search text; for search WEB with servers web01
	 * and db01, only web01 gets an element.
	 */
	private String generateXml(boolean hasUEM, boolean hasBTM, boolean hasProfiling, boolean hasErrors,
			boolean hasAlert, boolean hasUser, boolean hasLDAPUser, List<String> servers, String search) {
        String xml = new StringBuilder("<data>").append("<i")
                .append(" hasUEM=\"").append(hasUEM)
                .append("\" hasBTM=\"").append(hasBTM)
                .append("\" hasProfiling=\"").append(hasProfiling)
                .append("\" hasErrors=\"").append(hasErrors)
                .append("\" hasAlert=\"").append(hasAlert)
                .append("\" hasUser=\"").append(hasUser)
                .append("\" hasLDAPUser=\"").append(hasLDAPUser).append("\"/>").toString();

		//append server elements
		if(servers!=null&&servers.size()>0){
			for (String server : servers) {
				if(server.toUpperCase().contains(search)){
					xml = new StringBuilder(xml).append("<server name=\"").append(server).append("\"/>").toString();
				}
			}

		}

		xml = new StringBuilder(xml).append("</data>").toString();
		return xml;
	}

	/**
	 * Returns a ul with one link per true flag in a fixed order, then one per matching server, or
	 * a single Not Found item when nothing matched, followed by a close link that calls
	 * closePopup.
	 */
	private String generateHtml(boolean hasUEM, boolean hasBTM, boolean hasProfiling, boolean hasErrors,
			boolean hasAlert, boolean hasUser, boolean hasLDAPUser, List<String> servers, String search) {

		String html = "<ul class=\"responsive-nav-ul\">";
		List<String> list = new ArrayList<String>();

		//collect matching servers
		if(servers!=null&&servers.size()>0){
			for (String server : servers) {
				if(server.toUpperCase().contains(search)){
					list.add(server);
				}
			}

		}

		// A server-name match alone is enough to avoid the Not Found item, even when every
		// data-source flag is false.
		boolean found = hasUEM||hasBTM||hasErrors||hasProfiling||hasAlert||hasUser||hasLDAPUser||list.size()>0;

		if(found){
			if(hasUEM){
				html = new StringBuilder(html).append("<li class=\"responsive-nav-li\"><a class=\"search-found\" href=\"#\">in User Experience</a></li>").toString();
			}
			if(hasBTM){
				html = new StringBuilder(html).append("<li class=\"responsive-nav-li\"><a class=\"search-found\" href=\"#\">in Key Business Transactions</a></li>").toString();
			}
			if(hasProfiling){
				html = new StringBuilder(html).append("<li class=\"responsive-nav-li\"><a class=\"search-found\" href=\"#\">in Top Business Transactions</a></li>").toString();
			}
			if(hasErrors){
				html = new StringBuilder(html).append("<li class=\"responsive-nav-li\"><a class=\"search-found\" href=\"#\">in Errors</a></li>").toString();
			}
			if(hasAlert){
				html = new StringBuilder(html).append("<li class=\"responsive-nav-li\"><a class=\"search-found\" href=\"#\">in Alerts</a></li>").toString();
			}
			if(hasUser){
				html = new StringBuilder(html).append("<li class=\"responsive-nav-li\"><a class=\"search-found\" href=\"#\">in Users</a></li>").toString();
			}
			if(hasLDAPUser){
				html = new StringBuilder(html).append("<li class=\"responsive-nav-li\"><a class=\"search-found\" href=\"#\">in LDAP Users</a></li>").toString();
			}

			for (String server : list) {
				html = new StringBuilder(html).append("<li class=\"responsive-nav-li\"><a class=\"search-found\" href=\"#\">in Server Analyzer - ").append(server).append("</a></li>").toString();
			}
		}
		else{
			html = new StringBuilder(html).append("<li class=\"responsive-nav-li search-not-found\">Not Found</li>").toString();
		}

		html = new StringBuilder(html).append("</ul>").append("<a href=\"javascript:closePopup()\" class=\"close-popup\">x</a>").toString();
		return html;
	}

}
