/*
 * Static helpers read the logged-in user's Spring Security principal for role checks, and read
 * per-session lists stored under the key constants below (filtered applications, server infos and
 * server names). Conversion and filter methods reshape UserApplication and ServerInfo lists by
 * joining the application names of one server id into a single "$$"-separated apps string and
 * splitting it back. The instance methods manage the advisor rule file under the home-directory
 * system property. They create its folders, compare the remote copy with the local one, back up
 * the local file, and then download and unzip a rules archive before fetching the rule file again.
 * The remaining helpers build SQL IN lists, format durations, list minute timestamps, ping running
 * servers and grade time ranges.
 */
package com.telmezo.advisor.utils;

import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.login.UserDetailsImpl;
import com.telmezo.user.domain.LdapUserApplication;
import com.telmezo.user.domain.UserApplication;
import com.telmezo.user.domain.UserRoleEnum;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import static org.apache.commons.io.IOUtils.closeQuietly;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpSession;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * This class provides static utility methods.
 * 
 */
public class Utils {
	/**
	 * Username compared case-sensitively with the principal's username in the role checks below; a
	 * principal with this name passes isSuperAdmin, loggedInUserCanAccessAllApplication and
	 * isLoggedInUserAllowedToEditOrDelete whatever its roles, and always fails
	 * isAdminAndNotSuperAdmin.
	 */
	public static String SUPERADMIN = "admin";

	public static String GUEST = "guest";
	
	/**
	 * Session attribute keys; the filtered applications and server infos are read back by
	 * getLoggedInUserFilteredApplicationsFromSession and getLoggedInUserServerInfoFromSession, so
	 * whatever stores them must use the same keys.
	 */
	public static String USER_APPLICATIONS = "user_applications";
	public static String FILTERED_USER_APPLICATIONS = "filtered_user_applications";
	public static String FILTERED_USER_SERVER_INFOS = "filtered_user_servers";
	public static String USER_LOGIN_INFO = "user_login_info";
	
	public static String DATABASE_DOWN_MESSAGE_KEY = "databaseDownMessage";
	/**
	 * Key of error message which holds the error message if an exception
	 * occurred during login.
	 */
	public static String LOGIN_ERROR_MESSAGE_KEY = "errorMessage";
	/**
	 * Key of last username if login error happened when trying to login using
	 * LDAP
	 */
	public static final String LAST_USERNAME_KEY = "LAST_USERNAME";

	/**
	 * Servername List visible to user
	 */
	public static final String USER_SERVERNAME_LIST = "serverNames";


	/**
	 * Storing http errors
	 */
	public static final String HTTP_ERRORS = "errors";
	public static final String ALERT_HTTP_ERRORS = "HTTP_ERROR_ALERT";
	public static final String ALERT_SQL_ERRORS = "SQL_ERROR_ALERT";
	public static final String ALERT_ART = "ART_ALERT";
	public static final String ALERT_EXT_WS_SLOW = "EXTERNAL_WEBSERVICE_SLOW_ALERT";
	public static final String ALERT_SQL_SLOW = "SQL_SLOW_ALERT";
	public static final String ALERT_GC_TIMELINE = "GC_TIMELINE_ALERT";
	public static final String ALERT_BTM = "BUSINESS_TRANSACTION_ALERT";
	public static final String ALERT_GC_OVERHEAD = "ALERT_GC_OVERHEAD";
	public static final String UEM_ALERT = "UEM_ALERT";
	public static final String SYNTHETIC_SLA_ALERT = "SYNTHETIC_SLA_ALERT";
	public static final String INTELLICHECK_ALERT = "INTELLICHECK_ALERT";
	public static final String UEM_PERFORMANCE_ALERT = "UEM_PERFORMANCE_ALERT";
	/**
	 * Intellitrace Configuration JOB
	 */
	public static final String INTELLITRACE_CONFIG_JOB ="IntelliTraceConfigurationCheckJob" ;
	public static long lastCheck = 0;
	public static boolean printLog = false;
	public static boolean isTelmezoDbTraceEnabled = false;	
	/**
	 * GC Log analyze start time
	 */
	public static long agentGCLogStartTime = 0;
	
	ServerRuleFolder srf = new ServerRuleFolder();

	/**
	 * Gets the group serverNames list from logged in user session.
	 * If session not exist it will return null.
	 * 
	 * @return the serverName List .
	 */
	public static List<String> getLoggedInUserServerNameList() {
		// RequestContextHolder.currentRequestAttributes throws IllegalStateException when no
		// request is bound to the current thread, so off a request thread the caller gets that
		// exception rather than the null return below.
		ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder
				.currentRequestAttributes();

		// getSession(true) creates a session when none exists, so the null check normally passes
		// and the call creates a session as a side effect; a null result usually means the
		// attribute was never stored.
		if (attr == null || attr.getRequest() == null
				|| attr.getRequest().getSession(true) == null) {
			return null; // If session not exist.
		}
		HttpSession session = attr.getRequest().getSession(true); // true == allow
																// create(if
																// required)
		@SuppressWarnings("unchecked")
		List<String> serverNames = (List<String>) session
				.getAttribute(USER_SERVERNAME_LIST);
		return serverNames;
	}

	/**
	 * getLoggedInUserFromSession() API is used for get the loggedin user info.
	 * 
	 * @return UserDetailsImpl instance.
	 */
	public static UserDetailsImpl getLoggedInUserFromSession() {
		// The try also covers the cast below: a principal that is not a UserDetailsImpl (for
		// example a plain String) throws ClassCastException, which is caught and turned into null,
		// the same result as having no authentication.
		try {
			if (SecurityContextHolder.getContext() == null
					|| SecurityContextHolder.getContext().getAuthentication() == null
					|| SecurityContextHolder.getContext().getAuthentication()
							.getPrincipal() == null)
				return null;
			UserDetailsImpl userDetailsImpl = (UserDetailsImpl) SecurityContextHolder
					.getContext().getAuthentication().getPrincipal();
			Log.debug("user details :" + userDetailsImpl);
			return userDetailsImpl;
		} catch (Exception e) {
			Log.debug("user details from session not found:");
			return null;
		}
	}

	/**
	 * It is used to show hide app access tab for an user based on configuration.
	 * 
	 * @return boolean
	 */
	public static boolean getAppAccess() {
		// Only a property value equal to "true" ignoring case (for example "TRUE") enables the
		// tab; a missing or any other value gives false.
		String prop = ApplicareProperties.get("applicare.ldap.role");
		if (prop != null
				&& prop.equalsIgnoreCase(
						"true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets true if user is super admin else returns false.
	 * 
	 * @return boolean.
	 */
	public static boolean isSuperAdmin() {
		// A null here has two causes: no authentication at all, or a principal that is not a
		// UserDetailsImpl. The return below yields true only for the first cause.
		UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();
		/**
		 * No authentication in session is treated as super admin.
		 */
		if (userDetailsImpl == null) {
			return SecurityContextHolder.getContext() == null
					|| SecurityContextHolder.getContext().getAuthentication() == null;
		}
		// checks user is super admin.
		if (userDetailsImpl.getUsername() != null
				&& userDetailsImpl.getUsername().equals(SUPERADMIN)) {
			return true;
		} else {
			// Besides the super admin username, any principal holding the authority string
			// UserRoleEnum.ADMIN.toString() also counts as super admin.
			Collection<GrantedAuthority> authorities = userDetailsImpl
					.getAuthorities();
			if (authorities!=null && authorities.size()>0){
				for (GrantedAuthority authority : authorities) {
					if (authority.getAuthority().equals(UserRoleEnum.ADMIN.toString())) {
						return true;
					}
				}
			}
			
		}

		return false;
	}

	/**
	 * Gets true if user is admin but not super admin else returns false.
	 * 
	 * @return boolean.
	 */
	public static boolean isAdminAndNotSuperAdmin() {
		UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();
		/**
		 * No user details in session returns true.
		 */
		if (userDetailsImpl == null) {
			return true;
		}

		// Both flags are gathered over every authority before deciding, so an APPADMIN who also
		// holds ADMIN ends with false. Example: authorities [APPADMIN] gives true; [APPADMIN,
		// ADMIN] gives false.
		boolean isAdmin = false;
		boolean isSuperAdmin = false;

		// checks user is super admin.
		if (userDetailsImpl.getUsername() != null
				&& userDetailsImpl.getUsername().equals(SUPERADMIN)) {
			return false;
		} else {
			Collection<GrantedAuthority> authorities = userDetailsImpl
					.getAuthorities();
			if (authorities!=null && authorities.size()>0){
				for (GrantedAuthority authority : authorities) {
					if (authority.getAuthority().equals(UserRoleEnum.APPADMIN.toString())) {
						isAdmin = true;
					} else if (authority.getAuthority().equals(UserRoleEnum.ADMIN.toString())) {
						isSuperAdmin = true;
					}

				}
			}
		}

		/*
		 * returns true if the user is an admin but not a superAdmin
		 */
		if (isAdmin && isSuperAdmin == false) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns boolean value indicating whether a logged in user can edit/delete a
	 * selected user or not. The super admin user and users with the admin role
	 * can always edit/delete. An appadmin cannot edit/delete a user with the
	 * admin role. A readonly user without the appadmin role cannot edit/delete.
	 * 
	 * @return boolean true/false
	 */
	public static boolean isLoggedInUserAllowedToEditOrDelete(
			UserDetailsImpl loggedInUser, List<String> userRoles) {
		// Roles come from the session principal, not from the loggedInUser parameter, which only
		// contributes its username. The branches are tried in order and the first match wins.
		// Example: session roles [APPADMIN] with target roles [ADMIN] give false. Session roles
		// [READONLY, APPADMIN] with target roles [USER] pass the second and third checks and give
		// true.
		List<String> loggedInUserRoles = Utils.getLoggedInUserRolesAsList();
		if ((loggedInUser != null && loggedInUser.getUsername() != null
				&& loggedInUser.getUsername().equals(SUPERADMIN))
				|| (loggedInUserRoles != null && loggedInUserRoles
						.contains(UserRoleEnum.ADMIN.toString()))) {
			return true;
		} else if (loggedInUserRoles != null
				&& loggedInUserRoles.contains(UserRoleEnum.APPADMIN.toString())
				&& (userRoles != null && userRoles.contains(UserRoleEnum.ADMIN
						.toString()))) {
			return false;
		} else if (loggedInUserRoles != null
				&& loggedInUserRoles.contains(UserRoleEnum.READONLY.toString())
				&& (loggedInUserRoles != null && !loggedInUserRoles
						.contains(UserRoleEnum.APPADMIN.toString()))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Gets the user id/username from session.
	 * 
	 * @return
	 */
	public static String getUserIdFromSession() {
		UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();
		if (userDetailsImpl != null && userDetailsImpl.getUsername() != null) {
			return userDetailsImpl.getUsername();
		} else
			return null;
	}

	/**
	 * Check that current logged in user is allowed to access all apps or selected
	 * apps.
	 * 
	 * @return boolean .
	 */
	public static boolean loggedInUserCanAccessAllApplication() {
		// Gets the user details
		UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();
		/**
		 * If user is accessAll or superadmin
		 */
		if (userDetailsImpl == null
				|| userDetailsImpl.isAccessAllApplications()
				|| userDetailsImpl.isSuperAdmin()
				|| (userDetailsImpl.getUsername() != null && userDetailsImpl
						.getUsername().equals(SUPERADMIN))) {

			// Reached when no principal is found, when the details allow all applications, when
			// their isSuperAdmin() is true, or when the username equals SUPERADMIN.
			// getServerNamesByLoggedInUser relies on this result to skip server filtering.
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Gets current session of a user
	 * 
	 * @return
	 */
	public static HttpSession getCurrentSession() {
		// Unlike the session getters in this class there is no null check here: off a request
		// thread this throws, and a session is created if none exists.
		ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder
				.currentRequestAttributes();
		return attr.getRequest().getSession(true);
	}

	/**
	 * Gets the filtered appname List from logged in user session.
	 * 
	 * @return UserApplication List.
	 */
	public static List<UserApplication> getLoggedInUserFilteredApplicationsFromSession() {
		// Same lookup pattern as getLoggedInUserServerNameList; null comes back when the attribute
		// is absent.
		ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder
				.currentRequestAttributes();
		if (attr == null || attr.getRequest() == null
				|| attr.getRequest().getSession(true) == null) {
			return null; // If session not exist.
		}
		HttpSession session = attr.getRequest().getSession(true); // true == allow
		// create(if required)
		@SuppressWarnings("unchecked")
		List<UserApplication> userApps = (List<UserApplication>) session
				.getAttribute(FILTERED_USER_APPLICATIONS);
		return userApps;
	}

	/**
	 * Gets the appname List from logged in user session.
	 * 
	 * @return appname List.
	 */
	public static List<String> getLoggedInUserApplicationsFromSession() {

		// Gets logged in user from session.
		List<UserApplication> loggedInUserApplicationsFromSession = getLoggedInUserFilteredApplicationsFromSession();

		// The result is never null: it is empty when the session holds no filtered applications.
		// Names keep the session list's order, and a null application name is added as a null
		// entry.
		List<String> apps = new ArrayList<String>();
		if (loggedInUserApplicationsFromSession == null) {
			return apps;
		}

		for (UserApplication application : loggedInUserApplicationsFromSession) {
			apps.add(application.getApplication());
		}
		return apps;
	}

	/**
	 * Gets Roles of the user from the current logged in user object
	 */
	public static List<String> getLoggedInUserRolesAsList() {
		// Returns an empty list, not null, when there is no principal or it has no authorities, so
		// callers can call contains() directly.
		UserDetailsImpl userDetailsImpl = getLoggedInUserFromSession();
		List<String> roles = new ArrayList<String>();
		if (userDetailsImpl != null && userDetailsImpl.getAuthorities() != null) {
			Collection<GrantedAuthority> collection = userDetailsImpl
					.getAuthorities();
			for (GrantedAuthority authority : collection) {
				roles.add(authority.getAuthority());
			}
			return roles;
		} else {
			return roles;
		}
	}

	/**
	 * Gets the filtered ServerInfo from logged in user session.
	 * 
	 * @return ServerInfo List.
	 */
	public static List<ServerInfo> getLoggedInUserServerInfoFromSession() {
		ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder
				.currentRequestAttributes();
		if (attr == null || attr.getRequest() == null
				|| attr.getRequest().getSession(true) == null) {
			return null; // If session not exist.
		}
		HttpSession session = attr.getRequest().getSession(true); // true == allow
		// create(if required)
		@SuppressWarnings("unchecked")
		List<ServerInfo> serverInfos = (List<ServerInfo>) session
				.getAttribute(FILTERED_USER_SERVER_INFOS);
		return serverInfos;
	}

	/**
	 * If current logged in user can access all servers return empty list and will
	 * handle in calling method.
	 */
	public static List<String> getServerNamesByLoggedInUser() {
		// An empty result covers three cases: the user may access all servers, the session has no
		// server infos, or the DAO returned null. The list alone does not tell them apart.
		List<ServerInfo> loggedInUserServerInfoFromSession = getLoggedInUserServerInfoFromSession();
		List<String> serverNameList = new ArrayList<String>();
		if (loggedInUserCanAccessAllApplication() == false
				&& loggedInUserServerInfoFromSession != null
				&& loggedInUserServerInfoFromSession.size() > 0) {
			// A new DAO is built on each call and queried with the getRl() values of the session
			// entries. Names are taken from the returned rows, skipping null names, so session
			// entries without names still resolve.
			ServerDao serverDao = new ServerDaoImpl();
			List<Integer> serverIds = new ArrayList<Integer>();
			/**
			 * Getting RL of the servers
			 */
			for (ServerInfo server : loggedInUserServerInfoFromSession) {
				serverIds.add(server.getRl());
			}
			List<ServerInfo> loggedInUserServerInfo = serverDao
					.getServersByIds(serverIds);
			if (loggedInUserServerInfo != null) {
				for (ServerInfo serverInfo : loggedInUserServerInfo) {
					if (serverInfo.getName() != null) {
						serverNameList.add(serverInfo.getName());
					}
				}
				return serverNameList;
			} else {
				return serverNameList;
			}
		} else {
			return serverNameList;
		}
	}

	/**
	 * Convert UserApplications to ServerInfo.
	 * 
	 * @param userApplications
	 * @return
	 */
	public static List<ServerInfo> convertUserApplicationsToServerInfo(
			List<UserApplication> userApplications) {
		// Groups applications by server id into one ServerInfo per id. Example: (1,"a"), (1,"b"),
		// (2,"") gives server 1 with apps "a$$b" and server 2 with apps null. A null input list
		// throws NullPointerException at the loop.
		List<ServerInfo> userServers = new ArrayList<ServerInfo>();

		for (UserApplication userApplication : userApplications) {
			boolean serverAdded = false;
			// The first application always creates an entry through the else branch. Later ones
			// search the existing entries, and only when no entry matches do they fall through to
			// the add below.
			if (userServers.size() != 0) {
				for (ServerInfo userServer : userServers) {
					if (userServer.getRl() == userApplication.getServer_id()) {
						if (userApplication.getApplication() != null
								&& userApplication.getApplication().length() > 0) {
							// Appends "$$" plus the name, or starts the string when apps is null
							// or empty. An empty or null application name leaves apps unchanged
							// but still marks the server as found, which prevents a duplicate
							// entry.
							userServer
									.setApps(userServer.getApps() != null
											&& userServer.getApps().length() != 0 ? userServer
											.getApps()
											+ "$$"
											+ userApplication.getApplication()
											: userApplication.getApplication());
						}
						serverAdded = true;
						break;
					}
				}
			} else {
				ServerInfo serverInfo = new ServerInfo();
				serverInfo.setRl(userApplication.getServer_id());
				serverInfo
						.setApps(userApplication.getApplication() != null
								&& userApplication.getApplication().length() > 0 ? userApplication
								.getApplication() : null);
				userServers.add(serverInfo);
				serverAdded = true;
			}

			if (!serverAdded) {
				ServerInfo serverInfo = new ServerInfo();
				serverInfo.setRl(userApplication.getServer_id());
				if (userApplication.getApplication() != null
						&& userApplication.getApplication().length() > 0) {
					serverInfo.setApps(userApplication.getApplication());
				}
				userServers.add(serverInfo);
			}
		}
		return userServers;
	}

	
	/**
	 * To Create advisor folder to store advisor rules and information to download server
	 * 
	 * @return
	 */
	
	public boolean createAdvisorFolders(){
		
		String filesep = System.getProperty("file.separator");
		// If the home system property is unset, the string concatenation makes the path begin with
		// the text "null".
		String fileLocaldir = System.getProperty("telmezo_home") + filesep
				+ "misc" + filesep + "rde";
		String fileName = "AdvisorRule.enc";
		String fileLocalpath = fileLocaldir + filesep + fileName;
		
		//Creating folders to download files
		File dir = new File(fileLocaldir);
		
		if(!dir.exists()){
			// mkdir creates only one level, so the misc folder must already exist. Its boolean
			// result is ignored, and only the final exists() check reports the outcome.
			dir.mkdir();
		}
		
		//Folder to backup the existing advisor rule
		fileLocaldir = fileLocaldir + filesep + "advisorBackup";
		dir = new File(fileLocaldir);
		
		if(!dir.exists()){
			dir.mkdir();
		}
		
		// Returns whether the backup folder exists; it can exist only inside an existing rde
		// folder.
		return dir.exists();
	}
	
	/**
	 * To compare two advisor files in web and its local
	 * 
	 * @return "equal", "unequal", "webPathProblem" or null
	 */

	public String compareAdvisorFiles() {
		URL url = null;
		String compareOutput = null;
		String fileWebpath;
		// code to check and get file from web
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home") + filesep
				+ "misc" + filesep + "rde";
		String fileName = "AdvisorRule.enc";
		String fileLocalpath = fileLocaldir + filesep + fileName;

		InputStream is = null;
		DataInputStream dis = null;
		String s = null;
		String webContent = "";
		String localContent = "";

		// The remote copy is read over HTTP from a fixed address, and the local copy comes from
		// rde/AdvisorRule.enc under the home folder.
		fileWebpath = "http://support.vendor.example/AdvisorData/AdvisorCommonRules/AdvisorRule.enc";
		try {
			url = new URL(fileWebpath);
			is = url.openStream(); // throws an IOException
			dis = new DataInputStream(new BufferedInputStream(is));

			// readLine drops line terminators, so both files are compared as their lines joined
			// together. Files that differ only in line breaks compare "equal"; for example "a\nb"
			// and "ab" match.
			while ((s = dis.readLine()) != null) {
				webContent = webContent + s; // Content in the AdvisorRule.enc file in
												// web
			}

			// To compare the file from web with its local copy
			if (new File(fileLocalpath).exists()) {
				// dis is reassigned here. The first wrapper's underlying stream is still closed
				// through is in the finally block, and the final dis.close() closes the local file
				// stream.
				dis = new DataInputStream(new FileInputStream(fileLocalpath));

				while ((s = dis.readLine()) != null) {
					localContent = localContent + s; // Content in the local AdvisorRule.enc
														// file
				}
			}

			compareOutput = webContent.equals(localContent) ? "equal"
					: "unequal";

		} catch (FileNotFoundException e) {
			// A FileNotFoundException, which HttpURLConnection raises for a missing remote
			// resource, or a malformed URL gives "webPathProblem". Any other IOException or
			// Exception leaves the result null.
			compareOutput = "webPathProblem";
		} catch (MalformedURLException e) {
			compareOutput = "webPathProblem";
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ioe) {
			}

			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return compareOutput;
	}
	/**
	 * To Backup and replace the existing advisor rules to latest downloads
	 * 
	 * @return boolean condition
	 */
	public boolean replaceAdvisorFile(){
	    	
		boolean downloaded=false;
		boolean downloadedRule = false;
		boolean zipDownloaded = false;
		boolean zipExtracted = false;
		
		URL url = null;
		String compareOutput = null;
		String fileWebpath;
		//code to check and get file from web
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home")+filesep+"misc"+ filesep+"rde";
		String fileName = "AdvisorRule.enc";
		String fileLocalpath = fileLocaldir+filesep+fileName;
		
		OutputStream out = null;
		URLConnection conn = null;
		InputStream in = null;

		try {
			// Step one: when a local rule file exists, copy it byte for byte into advisorBackup
			// before anything is overwritten.
			if (new File(fileLocalpath).exists()) {
		    		
		    Calendar calendar = Calendar.getInstance();
		    Date date = calendar.getTime();
		    // The suffix is formatted to the second plus the zone offset, so backups made within
		    // the same second write to the same file name and the later one replaces the earlier.
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssZ");
		   
		    String filenewPath = fileLocaldir+filesep+"advisorBackup"+filesep+fileName+"_"+dateFormat.format(date);
		    
			out = new BufferedOutputStream(new FileOutputStream(filenewPath));
			in = new BufferedInputStream(new FileInputStream(fileLocalpath));
			
		    byte[] buffer = new byte[1024];
		    int numRead;
		    long numWritten = 0;

		    while ((numRead = in.read(buffer)) != -1) {
		        out.write(buffer, 0, numRead);
		        numWritten += numRead;
		    }
			}
		    
		}
		catch (Exception exception) {
	    	// Backup failures are only printed; the method still goes on to download the archive
	    	// and the rule file.
	    	exception.printStackTrace();
	    } finally {
		    try {
		        if (in != null) {
		            in.close();
		        }
		        if (out != null) {
		            out.close();
		        }
		    } catch (IOException ioe) {
		    }
	    }
		
		
		String fileWebpath1 = null;
		fileWebpath1 = "http://support.vendor.example/AdvisorData/AdvisorCommonRules/AdvisorRules.zip";
		
		fileLocaldir = System.getProperty("telmezo_home")+filesep+"misc";
		fileName = "AdvisorRules.zip";
		fileLocalpath = fileLocaldir+filesep+fileName;
		
		//code to download the zip
		zipDownloaded = dowanLoadFile(fileWebpath1,fileLocalpath);
		//code to unzip zip files
		if(zipDownloaded){
			zipExtracted = doUnZip(fileLocalpath,fileLocaldir);
		}
		
		if(zipDownloaded && zipExtracted){
			downloadedRule = true;
		}
		
		if(downloadedRule){
		fileWebpath = "http://support.vendor.example/AdvisorData/AdvisorCommonRules/AdvisorRule.enc";
		fileLocaldir = System.getProperty("telmezo_home")+filesep+"misc"+ filesep+"rde";
		fileName = "AdvisorRule.enc";
		fileLocalpath = fileLocaldir+filesep+fileName;
		// The method's result is the outcome of this last download, which overwrites the rule file
		// that the backup step copied.
		downloadedRule = dowanLoadFile(fileWebpath,fileLocalpath);
		}
		
		return downloadedRule;
	}
    /**
	 * To download a file
	 * 
	 * @return boolean condition
	 */
	 public boolean dowanLoadFile(String sourcepath,String destinationpath){
		 BufferedOutputStream out = null; 
		 InputStream in = null;
		 // Success requires at least one byte written. An empty remote body returns false,
		 // although FileOutputStream has already created or truncated the destination file.
		 boolean downloaded = false;
		 
	    try {
	        URL url = new URL(sourcepath);
	        URLConnection conn = url.openConnection();
	        in = conn.getInputStream();
	        out = new BufferedOutputStream( new FileOutputStream(destinationpath));
	        byte[] buffer = new byte[1024];
	        int numRead;
	        long numWritten = 0;

	        while ((numRead = in.read(buffer)) != -1) {
	            out.write(buffer, 0, numRead);
	            numWritten += numRead;
	        }
	        if (numWritten > 0) {
				downloaded = true;
	        }
	      
	    }
		catch (Exception exception) {
	    	// Any failure, including an HTTP error status raised by getInputStream, is printed and
	    	// yields false. A partly written destination file may remain.
	    	exception.printStackTrace();
	    } finally {
		    try {
		        if (in != null) {
		            in.close();
		        }
		        if (out != null) {
		            out.close();
		        }
		    } catch (IOException ioe) {
		    }
	    }
	    return downloaded;
     }
	 
	 /**
	  * To unzip the downloaded zip folder
	  * 
	  * @return boolean condition
	  */
	 public boolean doUnZip(String sourcepath,String destinationpath){
      	   int BUFFER = 2048;
      	   boolean unzipflag = false;
      	   BufferedOutputStream dest = null;
      	   BufferedInputStream is = null;
      	   ZipFile zipfile = null;
      	try
      	{
      		String filesep = System.getProperty("file.separator");
      		
      		zipfile = new ZipFile(sourcepath);
  			Enumeration e = zipfile.entries();
                   
  			while(e.hasMoreElements()) {
  				ZipEntry entry = (ZipEntry) e.nextElement();
  				// Each entry name is resolved against the destination. The canonical-path check on
  				// the next line, which adds a trailing separator, also skips an entry that
  				// resolves to the destination folder itself.
  				File outFile = new File(destinationpath + filesep + entry.getName());
  				// skip entries that would be written outside the destination folder
  				if (!outFile.getCanonicalPath().startsWith(new File(destinationpath).getCanonicalPath() + File.separator)) {
  					continue;
  				}
  				// Directory entries only create folders and do not set unzipflag, so an archive
  				// holding only directories or only skipped entries returns false.
  				if (entry.isDirectory()) {
  					outFile.mkdirs();
  					continue;
  				}
  				// Parent folders are created here because file entries can come before their
  				// directory entries, or have none at all.
  				outFile.getParentFile().mkdirs();
  				is = new BufferedInputStream(zipfile.getInputStream(entry));
  				int count;
  				byte data[] = new byte[BUFFER];
                   
  				FileOutputStream fos = new FileOutputStream(outFile);
  				dest = new BufferedOutputStream(fos, BUFFER);
                   	                    
  				while ((count = is.read(data, 0, BUFFER)) != -1) {
  					dest.write(data, 0, count);    
  				}

  				dest.flush();
  				dest.close();
  				// The flag becomes true after the first written file. If a later entry throws, the
  				// catch still returns true with a partial extraction.
  				unzipflag = true;
  				is.close();
                   
  			}
                       
  			zipfile.close();
  			
  			return unzipflag;
  		}
                  
  		catch(Exception e) 
  		{
  			e.printStackTrace();
  		}
  		finally
  		{
  			// On the normal path the streams were already closed inside the loop. closeQuietly
  			// swallows any IOException from closing them again, and on failure it closes the
  			// streams of the entry being written.
  			closeQuietly(is);
  			closeQuietly(dest);
  			closeQuietly(zipfile);
  		}
      	return unzipflag;
    }
	 
	 /**
	  * Changes allServers in place and returns that same list: a server is removed when no user
	  * server shares its getRl() value, and otherwise takes the matching entry's apps string. With
	  * duplicate matches the last one wins. Example: all [1,2,3] and user [2 with apps "x"] give
	  * [2 with apps "x"]. allServers must support Iterator.remove.
	  */
	 public static List<ServerInfo> getAllServersFilterByUserServers(
				List<ServerInfo> userServers, List<ServerInfo> allServers) {
			boolean allServerUpdated;
			Iterator<ServerInfo> allServersIterator = allServers.iterator();
			while (allServersIterator.hasNext()) {
				allServerUpdated = false;
				ServerInfo allServerInfo = allServersIterator.next();
				Iterator<ServerInfo> userServersIterator = userServers.iterator();
				while (userServersIterator.hasNext()) {
					ServerInfo userServerInfo = userServersIterator.next();
					if (userServerInfo.getRl() == allServerInfo.getRl()) {
						allServerInfo.setApps(userServerInfo.getApps());
						allServerUpdated = true;
					}
				}
				if (allServerUpdated == false) {
					allServersIterator.remove();
	
				}
			}

			return allServers;
	}
	 /**
	  * Changes userApplications in place: an application is kept only if a server with the same id
	  * lists its name in the "$$"-split apps string. Example: for a server with apps "a$$b",
	  * application "b" stays and "c" is removed. A null name is removed, and so is every
	  * application of a server whose apps is null.
	  */
	 public static List<UserApplication> getAllUserApplicationFilterByServers(
				List<UserApplication> userApplications, List<ServerInfo> allServers) {
			boolean userAppAvailable;
			Iterator<UserApplication> userApplicationsIterator = userApplications
					.iterator();
			while (userApplicationsIterator.hasNext()) {
				userAppAvailable = false;
				UserApplication userApplication = userApplicationsIterator.next();
				Iterator<ServerInfo> allServersIterator = allServers.iterator();
				while (allServersIterator.hasNext()) {
					ServerInfo allServerInfo = allServersIterator.next();
					if (userApplication.getServer_id() == allServerInfo.getRl()) {
						String[] serverApps = allServerInfo.getApps() != null ? allServerInfo
								.getApps().split("\\$\\$") : null;
						if (serverApps != null) {
							for (int i = 0; i < serverApps.length; i++) {
								if (userApplication.getApplication() != null
										&& userApplication.getApplication().equals(
												serverApps[i])) {
									userAppAvailable = true;
									break;
								}
							}
						}

					}
				}

				if (userAppAvailable == false) {
					userApplicationsIterator.remove();

				}
			}

			return userApplications;
	 }
	 
	 /**
	  * Copies five fields into new LdapUserApplication objects in the same order; a null input
	  * gives an empty list.
	  */
	 public static List<LdapUserApplication> convertUserApplicationsToLDAPUSerApplication(List<UserApplication> userApplications){
		 if(userApplications==null){
			 return new ArrayList<LdapUserApplication>();
		 }
		 List<LdapUserApplication> ldapUserApplications = new ArrayList<LdapUserApplication>();
		 Iterator<UserApplication> userApplicationsIterator = userApplications.iterator();
		 while(userApplicationsIterator.hasNext()){
			 UserApplication userApplication = userApplicationsIterator.next();
			 LdapUserApplication ldapUserApplication = new LdapUserApplication();
			 ldapUserApplication.setServer_id(userApplication.getServer_id());
			 ldapUserApplication.setServerName(userApplication.getServerName());
			 ldapUserApplication.setUser_id(userApplication.getUser_id());
			 ldapUserApplication.setId(userApplication.getId());
			 ldapUserApplication.setApplication(userApplication.getApplication());
			 ldapUserApplications.add(ldapUserApplication);
		 }
		 return ldapUserApplications;
	 }
	 
	 /**
	  * The reverse of the conversion above, with the same five fields and the same handling of
	  * null input.
	  */
	 public static List<UserApplication> convertLDAPUserApplicationsToUSerApplication(List<LdapUserApplication> ldapUserApplications){
		 if(ldapUserApplications==null){
			 return new ArrayList<UserApplication>();
		 }
		 List<UserApplication> userApplications = new ArrayList<UserApplication>();
		 for (LdapUserApplication ldapUserApplication : ldapUserApplications) {
			 UserApplication userApplication = new UserApplication();
			 userApplication.setServer_id(ldapUserApplication.getServer_id());
			 userApplication.setServerName(ldapUserApplication.getServerName());
			 userApplication.setUser_id(ldapUserApplication.getUser_id());
			 userApplication.setId(ldapUserApplication.getId());
			 userApplication.setApplication(ldapUserApplication.getApplication());  
			 userApplications.add(userApplication);
		}
		 return userApplications;
	 }
	 /**
	  * Example: ["a","o'k"] gives ('a','o''k'). A null or empty list gives an empty string, and a
	  * null element becomes the quoted text null through string concatenation.
	  */
	 public static String prepareInStringValue(List<String> list){
		 String inString = "";
		 if(list!=null&&list.size()>0){
			 inString = "(";
			 int i=0;
			 for (String s : list) {
				// escape single quotes so a value cannot end the SQL literal
				String value = s != null ? s.replace("'", "''") : s;
				if(i==0){
					i++;
					inString = inString + "'"+value+"'";
				}else{
					inString = inString +",'"+value+"'";
				}
			}
			 inString = inString+")";
		 }
		 return inString;
		 
	 }

		/**
		 * Returns the elapsed time as a readable string
		 * 
		 * @param diff
		 * @return
		 */
		public static String getElapsedTime(long diff) {
			// Months are counted as 30 days and each unit is taken from the remainder of the
			// larger unit; milliseconds are dropped. Example: 90061000 gives "1 day 1 hour 1
			// minute 1 second ", with a trailing space. Zero units are left out.
			long diffMonths = diff / (30L * 24 * 60 * 60 * 1000);
			diff %= (30L * 24 * 60 * 60 * 1000);
			// These constants are int products; 86400000 fits in an int, so no long suffix is
			// needed below the month unit.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			diff %= (24 * 60 * 60 * 1000);
			long diffHours = diff / (60 * 60 * 1000);
			diff %= (60 * 60 * 1000);
			long diffMinutes = diff / (60 * 1000);
			diff %= (60 * 1000);
			long diffSeconds = diff / 1000;
			diff %= 1000;
			StringBuffer toReturn = new StringBuffer();
			if (diffMonths > 0) {
				toReturn.append(diffMonths == 1 ? diffMonths + " month "
						: diffMonths + " months ");
			}
			if (diffDays > 0) {
				toReturn.append(diffDays == 1 ? diffDays + " day " : diffDays
						+ " days ");
			}
			if (diffHours > 0) {
				toReturn.append(diffHours == 1 ? diffHours + " hour " : diffHours
						+ " hours ");
			}
			if (diffMinutes > 0) {
				toReturn.append(diffMinutes == 1 ? diffMinutes + " minute "
						: diffMinutes + " minutes ");
			}
			if (diffSeconds > 0) {
				toReturn.append(diffSeconds == 1 ? diffSeconds + " second "
						: diffSeconds + " seconds ");
			} else if (toReturn.length() == 0) {
				toReturn.append(diffSeconds + " second ");
			}
			return toReturn.toString();
		}

		public static long getDifference(Long time1, Long time2) {
			// Both arguments are unboxed, so a null throws NullPointerException. The result is the
			// absolute difference, and 0 when the values are equal.
			if (time1 > time2) {
				return (time1 - time2);
			} else {
				return (time2 - time1);

			}
		}
		/**
		 * It returns all the mins from starttime to endtime
		 * @param startTime in milliseconds
		 * @param endTime in milliseconds
		 * @return list of times with milliseconds
		 */
		public static List<Long> getTimeIntervals(long startTime, long endTime){
			List<Long> periodList = new ArrayList<Long>();
			
			Calendar sCal = Calendar.getInstance();
			sCal.setTimeInMillis(startTime);
			// Only milliseconds are cleared, not seconds, so every step keeps the start's seconds.
			// Example: a start of 10:00:30.500 and an end of 10:02:10 give 10:00:30 and 10:01:30,
			// and 10:02:30 is past the end. A start after the end gives an empty list.
			sCal.set(Calendar.MILLISECOND, 0);
			long startPoint = sCal.getTimeInMillis();
			
			sCal.setTimeInMillis(endTime);
			sCal.set(Calendar.MILLISECOND, 0);
			long endPoint = sCal.getTimeInMillis();
			
			// The update part reads the calendar after the body has added one minute, so i
			// advances by one calendar minute in the default time zone each pass. An end that
			// falls exactly on a step is included.
			for (long i = startPoint; i <= endPoint; i = sCal.getTimeInMillis()){
				periodList.add(i);
				sCal.setTimeInMillis(i);
				sCal.add(Calendar.MINUTE, 1);
			}
			return periodList;
		}
		
		/**
		 * Joins with the separator only between items. Example: ["a","b","c"] with "," gives
		 * "a,b,c". An empty list gives an empty string, and a null list throws
		 * NullPointerException.
		 */
		public static String listArrayToString(List<String> list,String literal){
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(literal);
				}
				sb.append(list.get(i));
			}
			return sb.toString();
		}
		
		public static void updateMeans() {
			
			// Sends the agent command to each running server in turn, with a token chosen by that
			// server's version and 60000 as the second argument. The response stream is discarded.
			Collection<ServerInfo> runningServers = ServerRuntimeService.getInstance().getRunningServers();
			Iterator<ServerInfo> iterator = runningServers.iterator();
			
			while (iterator.hasNext()) {
				ServerInfo serverInfo = iterator.next();
				try{
					URLUtil.getInstance().getInputStream(serverInfo.getUrl()+"/applicare_agent/dashboard?q=cmdUpdateMbean&token=" + TokenManager.getServerSecretToken(serverInfo.getVersion()), 60000, null);					
				} catch(Exception e){ Log.printStacktrace(e);}				
			}	
		}
		public static int getLevel(Date start,Date end){
			if(start!=null&&end!=null){
				// Ranges up to 12 hours give 1, up to 30 days give 2, and longer ranges give 3; a
				// null date gives 0. Example: two days gives 2. An end before the start gives a
				// negative diff and therefore 1.
				long diff = end.getTime() - start.getTime();
				if(diff<=(12*60*60*1000)){
					return 1;
				}else if(diff<=(30L*24*60*60*1000)){
					return 2;
				}else{
					return 3;
				}
			}else{
				return 0;
			}
		}
}
