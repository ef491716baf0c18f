/*
 * An XWork action whose public methods each serve one request. execute and saveConfiguration load
 * and store the LDAP server settings, and testServerConnection tries them out. searchUser finds
 * users in the directory, while getRoleByUserId and saveLdapUserRole load and save one LDAP user's
 * role and application access. Request values arrive through the setters and the page reads
 * results through the getters, so selectedRole, availableUserRole, listApplications and
 * selectedApplications serve as both input and output. Several failure paths add an action error
 * and log the exception, yet still return SUCCESS so the page is redrawn.
 */
package com.telmezo.ldap;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.login.LdapHelper;
import com.telmezo.login.UserDetailsImpl;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.LdapUser;
import com.telmezo.user.domain.User;
import com.telmezo.user.domain.UserApplication;
import com.telmezo.user.domain.UserApplicationHelper;
import com.telmezo.user.domain.UserRoleEnum;
import com.telmezo.utils.Log;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;

/**
 * Action for the LDAP configuration and for the roles and applications of LDAP users.
 */
@SuppressWarnings({"unchecked"})
public class LdapConfigAction extends ActionSupport {
	
	private static final long serialVersionUID = 1L;

	private String servername;

	private String port;

	private String dn;

	private String ldapUserId;

	private String ldapPassword;
	
	private String auth;
	
	private String role;
	 
	private String userBase;
	private String userFilter;
	private String groupBase;
	private String groupFilter;
	private String secureEnabled;	
	private String method;
	// Filled by searchUser with the directory matches. Each match gets a flag telling the page
	// whether the logged-in user may edit or delete it.
	private List<User> listOfAvailableLdapUser=new ArrayList<User>();
	// Only setAvailableRoles touches this list, and only when the applicare.ldap.role property is
	// "true".
	private List<String> selectedRoleList;
	private List<String> availableUserRole=new ArrayList<String>();
	private List<String> searchByList=new ArrayList<String>();
	private String searchUserName;
	private String searchFirstName;
	private String searchLastName;
	private String userId;
	
		// Filled by setApplications. Each key is a server's rl value followed by "$$" and an
		// application name, and each value is that name with the server name in parentheses. The
		// LinkedHashMap keeps insertion order for display.
		private Map<String,String> listApplications=new LinkedHashMap<String,String>();
		private List<String> selectedApplications=new ArrayList<String>();
		// True when the user is to access every application rather than a chosen list.
		private boolean allApplicationsSelected;
		private UserApplicationHelper userApplicationHelper =new UserApplicationHelper();
		private LdapUser ldapUser=new LdapUser();
		// logged in user name
		private String loggedInUserId;
		
	// The role shown and posted on the edit page. defaultSelectString stands for "no role chosen"
	// and is always compared after trimming.
	private String selectedRole;
	private String defaultSelectString="Select Role";
	
	/*
	 * Loads the saved LDAP configuration.
	 * 
	 * @return
	 * @throws Exception
	 */
	public String execute() throws Exception {
		LdapConfigDao config = new LdapConfigDaoImpl();
		// The DAO returns the stored settings as another LdapConfigAction. Its connection and
		// search-base fields are copied onto this instance so the page can show them.
		LdapConfigAction laction = config.getConfig();
		setServername(laction.getServername());
		setPort(laction.getPort());
		setLdapUserId(laction.getLdapUserId());
		setLdapPassword(laction.getLdapPassword());
		setAuth(laction.getAuth());
		setDn(laction.getDn());
		setUserBase(laction.getUserBase());
		setUserFilter(laction.getUserFilter());
		setGroupBase(laction.getGroupBase());
		setGroupFilter(laction.getGroupFilter());
		setSecureEnabled(laction.getSecureEnabled());
		setRole(laction.getRole());
		return SUCCESS;
	}
	
	public String saveConfiguration() {
		LdapConfigDao configdao = new LdapConfigDaoImpl();
		try {
			// An empty string from validateConfiguration means the input is valid. A null
			// servername, port or dn throws inside it and ends in the catch below with the generic
			// save error.
			String errMsg = validateConfiguration();
			if (errMsg.trim().length() == 0) {
				// The action itself is handed to the DAO as the carrier of the settings.
				configdao.saveConfig(this);
				addActionMessage("Configuration details saved successfully");
			} else {
				addActionError(errMsg);
				return ERROR;
			}
		} catch (Exception e) {
			addActionError("Could not save configuration details.");
			Log.error(" ERROR :", e);
			return ERROR;
		}
		return SUCCESS;
	}
	
	public String testServerConnection() {
		LdapConfigDao configdao = new LdapConfigDaoImpl();
		try {
			// A NamingException here is reported with its explanation, but the method still
			// returns SUCCESS. Any other exception returns ERROR.
			configdao.testServerConnection(this);
			StringBuilder errorMsg=new StringBuilder("Ldap server connection established successfully");
			// A working connection with a null or empty dn still gets a warning appended, because
			// the message tells the user the DN is needed to read user details.
			if(StringUtils.isEmpty(dn)){
				errorMsg.append(",However please make sure you set Domain Name(DN) properly in order to access user details from LDAP");
			}
			addActionMessage(errorMsg.toString());
		} catch (NamingException e) {
			StringBuilder errorMsg=new StringBuilder("There is a problem with connecting LDAP,");
			errorMsg.append("\n");
			errorMsg.append(e.getExplanation());
			addActionError(errorMsg.toString());
			Log.error(" ERROR :", e);
		} catch (Exception e) {
			addActionError("Server connection failed. Please check your configuration and try again.");
			Log.error(" ERROR :", e);
			return ERROR;
		}
		return SUCCESS;
	}
	
	
	public String searchUser(){
		String METHOD="LdapHelper:searchUser";
		Log.debug("LdapHelper:searchUser Start ");
		LdapHelper helper=new LdapHelper();
		UserDaoImpl dao=new UserDaoImpl();
		try {
			// The search may go ahead if at least one of the three search fields is non-blank. All
			// three must be non-null, or trim throws and the generic catch reports the exception's
			// message.
			String errMsg=validateSearchUser();
			 if(errMsg.trim().length() > 0){
			 addActionError(errMsg);
			 return ERROR;
			 }
			helper.connectLdapServer();
			listOfAvailableLdapUser=helper.getListOfAvailableUser(searchUserName,searchFirstName,searchLastName);
			  // Finding no match is reported as an action message, not an error, but the method
			  // returns ERROR.
			  if(listOfAvailableLdapUser.isEmpty()){
				  addActionMessage("User does not exist in LDAP server");
				  return ERROR;
			  }
			  // Without a logged-in user name, loggedInUserId is set blank and no user gets its
			  // edit-or-delete flag.
			  UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();
			  if(listOfAvailableLdapUser==null||
					  userDetailsImpl==null||
					  userDetailsImpl.getUsername()==null){			
			      setLoggedInUserId("");
			  }else{
				  setLoggedInUserId(userDetailsImpl.getUsername());
				// goes through the users found on the LDAP server
				  for (User user : listOfAvailableLdapUser) {											
					// Each directory user's roles are looked up in the local store, one query per
					// user. Those roles decide whether the logged-in user may edit or delete that
					// user.
					List<String> userRoles = dao.getLDAPUserRoles(user.getUserId());								
					// check whether logged in user is allowed to modify show delete button
					boolean isAllowed = Utils.isLoggedInUserAllowedToEditOrDelete(userDetailsImpl, userRoles);
					user.setCanBeEditOrDelete(isAllowed);
				  }
			  }
			   
		} catch (NamingException e) {
			StringBuilder errorMsg=new StringBuilder("There is a problem with connecting LDAP server,");
			errorMsg.append("\n");
			errorMsg.append(e.getExplanation());
			addActionError(errorMsg.toString());
			Log.error(" ERROR :",e);
			return SUCCESS;	
		}catch (Exception e) {
			StringBuilder errorMsg=new StringBuilder("Error,");
			errorMsg.append("\n");
			errorMsg.append(e!=null?e.getMessage():e);
			addActionError(errorMsg.toString());
			Log.error(" ERROR :",e);
			return SUCCESS;	
		}
		Log.debug("LdapHelper:searchUser Exit ");
		return SUCCESS;	
	}
	
	
	// Appends to listApplications by splitting each server's apps string on the literal "$$". For
	// example, rl "r1", name "srv" and apps "a$$b" give the entries r1$$a to a(srv) and r1$$b to
	// b(srv). A null or empty apps string adds nothing. A repeated call only rewrites the same
	// keys, so the several calls in saveLdapUserRole do not duplicate entries.
	private  void setApplications(){
		
		ServerDaoImpl serverDao=new ServerDaoImpl();
		Collection<ServerInfo> servers =serverDao.getServers();
		for(ServerInfo s: servers){
			String apps = s.getApps();
			String array[]=null;
			if(apps!=null && apps.length()>0){
				array=apps.split("\\$\\$");
			}	
			if(array!=null){
				for(int i=0;i<array.length;i++){
					listApplications.put(s.getRl()+"$$"+array[i], array[i]+"("+s.getName()+")");
					
				}
				
			}
			
		}
		
	}
	
	public String ldapUserRoleMap() throws Exception {
		return SUCCESS;
	}
	
	public String getRoleByUserId() throws Exception {
		String METHOD="LdapHelper:getUserIdByRole";
		Log.debug("LdapHelper:getUserIdByRole Start ");
		
		UserDaoImpl dao=new UserDaoImpl();
		
		try {
			UserDetailsImpl loggedInUser = Utils.getLoggedInUserFromSession();
			// Refuses when the target is the superadmin or the logged-in user, or when the
			// logged-in user is read-only. A null userId skips this check. A missing session user
			// makes getUsername throw here, which lands in the catch below.
			if (userId != null &&
					(userId.equals(Utils.SUPERADMIN) ||
						// superadmin, readonly user can not update their own Account
						    userId.equals(loggedInUser.getUsername()) || 
					        loggedInUser.isReadOnly())){					
					addActionError("You don't have permission to update this user.");
					return ERROR;	
			}
			
			// The edit page preselects the strongest role the user holds. setAvailableRoles then
			// checks permission against the target's roles and rebuilds the list of roles offered.
			setSelectedRole(getTopLevelRole(dao.getLapUserRoleByUserId(userId)));
			
			// check db user role
			if(!setAvailableRoles()){
				addActionError("You don't have permission to update this user.");
				return ERROR;					
			}
			
			UserDaoImpl userDAO =new UserDaoImpl();
			ldapUser=dao.getLDAPUser(userId);
			Log.debug("ldap user get:"+ldapUser);
			// A user with no stored LDAP record gets one inserted, so opening the edit page for
			// the first time creates that record.
			if(ldapUser==null){
				ldapUser=new LdapUser();
				ldapUser.setUserId(userId);
				Log.debug("ldap user insert:"+ldapUser);
				userDAO.inserLDAPUser(ldapUser);
			}
			Log.debug("ldap user:"+ldapUser);

			// Application access is loaded only for a superadmin. For anyone else,
			// listApplications stays empty in this request.
			if(Utils.isSuperAdmin()){
				// set all apps from db
				setApplications();
				// check for current user is 'all application' user or not
				allApplicationsSelected=ldapUser.isAccessAllApplications();
				
				// The stored application keys are preselected only when the user is not set to all
				// applications.
				if(allApplicationsSelected==false){
					List<UserApplication> ldapUserApplications = userDAO.getAllLDAPUserApplicationsByUserId(userId);
					setSelectedApplications(userApplicationHelper.getApplicationKeys(ldapUserApplications));
				}
			}			
		} catch (Exception e) {
			addActionError("An exception occurred. Database may not be available. Contact Acme Support if problem persists.");
			Log.error(" ERROR :",e);
			return SUCCESS;
		}
		Log.debug("LdapHelper:getUserIdByRole Exit ");
		return SUCCESS;
	}
	
	// Picks the strongest role present, checking ADMIN, then APPADMIN, then READONLY. For example,
	// a list holding the READONLY and APPADMIN strings yields APPADMIN. A null list, or one with
	// none of these roles, gives defaultSelectString.
	private String getTopLevelRole(List<String> roles){
		if(roles!=null){
			if(roles.contains(UserRoleEnum.ADMIN.toString())){
				return UserRoleEnum.ADMIN.toString();
			}else if(roles.contains(UserRoleEnum.APPADMIN.toString())){
				return UserRoleEnum.APPADMIN.toString();
			}else if(roles.contains(UserRoleEnum.READONLY.toString())){
				return UserRoleEnum.READONLY.toString();
			}else{
				return defaultSelectString;
			}
		}else{
			return defaultSelectString;
		}
	}
	
	// Returns false without changing any field when the logged-in user may not edit a user who has
	// the target's stored roles. Otherwise, when applicare.ldap.role is "true", a null
	// selectedRoleList becomes empty and an empty one gets "readonly" added. It then rebuilds
	// availableUserRole from every UserRoleEnum value, dropping ADMIN unless the logged-in user is
	// a superadmin.
	private boolean setAvailableRoles(){		
		UserDaoImpl dao=new UserDaoImpl();		
		// get logged in user details
		UserDetailsImpl loggedInUser = Utils.getLoggedInUserFromSession();		
		List<String> userRoles = dao.getLDAPUserRoles(userId);	
		// check whether logged in user is allowed to modify show delete button
		boolean isAllowed = Utils.isLoggedInUserAllowedToEditOrDelete(loggedInUser, userRoles);	
		if(!isAllowed){
			return false;	
		}		
		if(ApplicareProperties.get("applicare.ldap.role")!=null && ApplicareProperties.get("applicare.ldap.role").equals("true")){
			if (selectedRoleList == null || selectedRoleList.isEmpty()){
				if(selectedRoleList==null){
					selectedRoleList=new ArrayList<String>();
				}else{
					selectedRoleList.add("readonly");
				}				
			}
		}
		
		List<UserRoleEnum> roles  = new ArrayList<UserRoleEnum>(Arrays.asList(UserRoleEnum.values()));
		availableUserRole=new ArrayList<String>();
		UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();
		if(!userDetailsImpl.isSuperAdmin()){
			roles.remove(UserRoleEnum.ADMIN);
		}
		for(UserRoleEnum roleEnum:roles){
			availableUserRole.add(roleEnum.toString());
		}
		return true;
		
	}
	
	public String saveLdapUserRole() throws Exception {
		String METHOD="LdapHelper:saveLdapUserRole";
		Log.debug("LdapHelper:saveLdapUserRole Start ");
		UserDaoImpl dao=new UserDaoImpl();
		try {
			
			UserDetailsImpl loggedInUser = Utils.getLoggedInUserFromSession();
			// The || chain short-circuits, so setAvailableRoles runs only when the target passes
			// the first checks. It also runs before the contains test, so availableUserRole
			// already reflects the logged-in user. A posted role outside that list, such as ADMIN
			// from a non-superadmin, is refused. The placeholder and a null role pass through.
			if ((userId != null &&
					(userId.equals(Utils.SUPERADMIN) ||
						    userId.equals(loggedInUser.getUsername()) ||
					        loggedInUser.isReadOnly())) ||
					!setAvailableRoles() ||
					(selectedRole != null && !selectedRole.trim().equals(defaultSelectString.trim()) && !availableUserRole.contains(selectedRole))){
				addActionError("You don't have permission to update this user.");
				return ERROR;
			}
			
			// test if user has selected 'all applications' or define list of access applications
			if(allApplicationsSelected==false && (selectedApplications == null || selectedApplications.isEmpty())){
				setSelectedRole(getTopLevelRole(dao.getLapUserRoleByUserId(userId)));
				setApplications();
				addActionError("User should have assigned to atleast one or all applications");
				return ERROR;
			}
			
			if(allApplicationsSelected==true && Utils.isSuperAdmin()){
				ldapUser.setAccessAllApplications(allApplicationsSelected);
				dao.deleteLDAPUserApplications(userId);
				dao.updateLDAPUserAccess(allApplicationsSelected, userId);
			}
			
			// For a superadmin, the access flag is stored and the user's application rows are
			// replaced by the selected ones. For anyone else, the stored access is left as it was.
			if(Utils.isSuperAdmin()){
				List<UserApplication> userAppList = userApplicationHelper.getUserApplications(selectedApplications);			
				dao.updateLDAPUserAccess(allApplicationsSelected, userId);
				dao.deleteLDAPUserApplications(userId);
				dao.inserLDAPUserApplication(userId, userAppList);
			}
			
			// redo selection of user applications for UI
			List<UserApplication> ldapUserApplications = new UserDaoImpl().getAllLDAPUserApplicationsByUserId(userId);
			setSelectedApplications(userApplicationHelper.getApplicationKeys(ldapUserApplications));
			setApplications();
			
			
			// This role check comes after the application writes. If no role was chosen, the new
			// application access is already saved while the page reports an error.
			if(selectedRole.trim().equals(defaultSelectString.trim())){
				setSelectedRole(getTopLevelRole(dao.getLapUserRoleByUserId(userId)));
				
				setApplications();
				if(!setAvailableRoles()){
					addActionError("You don't have permission to update this user.");
					return ERROR;					
				}
				addActionError("Please select a role");
				return ERROR;
			}
			// The user's roles are deleted and then the selected role is inserted, so the new role
			// replaces the old ones instead of being added to them.
			dao.deleteLdapUserRoles(userId);
			dao.insertLdapUserRole(userId,selectedRole);			
			// Refreshes the offered roles for the page without repeating the permission check.
			setRoles();
			addActionMessage("User updated successfully");
		}catch (Exception e) {
			// On failure, the role and application lists are rebuilt for redisplay. The method
			// returns SUCCESS unless the permission check fails.
			if(!setAvailableRoles()){
				addActionError("You don't have permission to update this user.");
				return ERROR;					
			}
			setApplications();
			addActionError("There was a problem with inserting role or inserting applications. Contact helpdesk@support.example if problem persists.");			
			Log.error(" ERROR :",e);
			return SUCCESS;
		}
		Log.debug("LdapHelper:saveLdapUserRole Exit ");
		return SUCCESS;	
	}
	
	// Rebuilds availableUserRole from every UserRoleEnum value, removing ADMIN unless the
	// logged-in user is a superadmin. A null session user makes isSuperAdmin throw.
	private void setRoles(){
		List<UserRoleEnum> roles  = new ArrayList<UserRoleEnum>(Arrays.asList(UserRoleEnum.values()));
		availableUserRole=new ArrayList<String>();
		UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();
		if(!userDetailsImpl.isSuperAdmin()){
			roles.remove(UserRoleEnum.ADMIN); // remove admin role from app admin's list
		}
		for(UserRoleEnum roleEnum:roles){
			availableUserRole.add(roleEnum.toString());
		}
	}
	
	// Checks servername, port and dn in that order and reports only the first blank one. An empty
	// string means all three are set. Each field must be non-null, or trim throws.
	private String validateConfiguration() {

		if (servername.trim().length() == 0) {
			return "ServerName cannot be empty.";
		} else if (port.trim().length() == 0) {
			return "Port cannot be empty.";
		} else if (dn.trim().length() == 0) {
			return "DN cannot be empty.";
		} else {
			return "";
		}
	}
	
	private String validateSearchUser() {
		if (searchUserName.trim().length() == 0 && searchFirstName.trim().length() == 0 && searchLastName.trim().length() == 0) {
			return "Please enter value in search field";
		}else {
			return "";
		}
	}
	
	/*
	 * This method converts LdapConfigAction to String.
	 */
	@Override
	public String toString() {
		return "LDAPTrapAction{" + "servername=" + servername + ", port=" + port + ", userid=" + ldapUserId
				 + ", password=" + ldapPassword + '}';
	}

	/* getter setter methods */
	public void setPort(String port) {
		this.port = port;
	}

	public String getLdapPassword() {
		return ldapPassword;
	}

	public void setLdapPassword(String ldapPassword) {
		this.ldapPassword = ldapPassword;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getLdapUserId() {
		return ldapUserId;
	}

	public void setLdapUserId(String ldapUserId) {
		this.ldapUserId = ldapUserId;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPort() {
		return port;
	}
	
	public String getUserBase() {
		return userBase;
	}

	public void setUserBase(String userBase) {
		this.userBase = userBase;
	}

	public String getUserFilter() {
		return userFilter;
	}

	public void setUserFilter(String userFilter) {
		this.userFilter = userFilter;
	}

	public String getGroupBase() {
		return groupBase;
	}

	public void setGroupBase(String groupBase) {
		this.groupBase = groupBase;
	}

	public String getGroupFilter() {
		return groupFilter;
	}

	public void setGroupFilter(String groupFilter) {
		this.groupFilter = groupFilter;
	}

	public String getSecureEnabled() {
		return secureEnabled;
	}

	public void setSecureEnabled(String secureEnabled) {
		this.secureEnabled = secureEnabled;
	}

	// The page reads the list last built by setAvailableRoles or setRoles.
	public List<String> getAvailableUserRole() {
		return availableUserRole;
	}

	public void setAvailableUserRole(List<String> availableUserRole) {
		this.availableUserRole = availableUserRole;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public List<String> getSearchByList() {
		return searchByList;
	}

	public void setSearchByList(List<String> searchByList) {
		this.searchByList = searchByList;
	}

	public List<User> getListOfAvailableLdapUser() {
		return listOfAvailableLdapUser;
	}

	public void setListOfAvailableLdapUser(List<User> listOfAvailableLdapUser) {
		this.listOfAvailableLdapUser = listOfAvailableLdapUser;
	}

	public List<String> getSelectedRoleList() {
		return selectedRoleList;
	}

	public void setSelectedRoleList(List<String> selectedRoleList) {
		this.selectedRoleList = selectedRoleList;
	}

	public String getSearchUserName() {
		return searchUserName;
	}

	public void setSearchUserName(String searchUserName) {
		this.searchUserName = searchUserName;
	}

	public String getSearchFirstName() {
		return searchFirstName;
	}

	public void setSearchFirstName(String searchFirstName) {
		this.searchFirstName = searchFirstName;
	}

	public String getSearchLastName() {
		return searchLastName;
	}

	public void setSearchLastName(String searchLastName) {
		this.searchLastName = searchLastName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Map<String,String> getListApplications() {
		return listApplications;
	}

	public void setListApplications(Map<String,String> listApplications) {
		this.listApplications = listApplications;
	}

	public List<String> getSelectedApplications() {
		return selectedApplications;
	}

	public void setSelectedApplications(List<String> selectedApplications) {
		this.selectedApplications = selectedApplications;
	}

	// Comes from the request when saving, and from the stored record in getRoleByUserId.
	public boolean isAllApplicationsSelected() {
		return allApplicationsSelected;
	}

	public void setAllApplicationsSelected(boolean allApplicationsSelected) {
		this.allApplicationsSelected = allApplicationsSelected;
	}

	public String getLoggedInUserId() {
		return loggedInUserId;
	}

	public void setLoggedInUserId(String loggedInUserId) {
		this.loggedInUserId = loggedInUserId;
	}
	public String getSelectedRole() {
		return selectedRole;
	}
	public void setSelectedRole(String selectedRole) {
		this.selectedRole = selectedRole;
	}
	
	
	
} // end of class LdapConfigAction
