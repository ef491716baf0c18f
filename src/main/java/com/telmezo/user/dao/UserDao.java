/*
 * Declares the persistence operations for users: profiles, passwords, client ids, roles and
 * per-user application and server assignments. Many operations come in an ordinary form and an
 * LDAP form, or take a boolean ldap flag that selects between them. Implementations decide the
 * storage, and nothing here defines ordering or null handling.
 */
package com.telmezo.user.dao;

import com.telmezo.user.domain.LdapUser;
import com.telmezo.user.domain.User;
import com.telmezo.user.domain.UserApplication;

import java.util.ArrayList;
import java.util.List;

public interface UserDao {
	User getUser(String userId);
	void updateUser(User user);
	void updatePassword(String userId,String Password);
	void insert(User user);
	void insert_user_info(UserInfo userInfo);
	
	String getUserId(String clientId );
	int getClientId(String userId);
	void updateClientId(String userId,int clientId);
	/**
	 * Declared as a raw List. UserService returns it as List<String>, which compiles only with an
	 * unchecked conversion.
	 */
	List getUserRoles(String userId);
	ArrayList<User> getUsers();

	int searchRows(String search);
	List<String>  getApplicationsByUserId(String userId);
	List<Integer> getServerIdsByUserId(String userId);
	
	 List<UserApplication> getAllUserApplications(String userId);
	List<UserApplication> getAllLDAPUserApplicationsByUserId(String userId);
	/**
	 * An overload of the single-argument form that also takes an int id.
	 */
	List<UserApplication> getAllUserApplications(String userId,int id);
	void deleteUserApplicationsByServerId(int serverId,boolean ldap);
	void deleteUserApplicationsById(int userappid,boolean ldap);
	public List<UserApplication> getUserApplications(boolean ldap);
	void updateUserApplication(int serverId,int userAppId);
	void inserUserApplicationFromManagement(String userId,List<UserApplication> list);
	void updateLDAPUserAccess(boolean active,String userId);
	void deleteLDAPUserApplications(String userId);
	List<String> getLDAPUserRoles(String userId);
	void updateServerOfUserApplication(int serverId,String applicationName);
	void updateServerOfLDAPUserApplication(int serverId,String applicationName);
	void updateLDAPUserApplication(int userappid,int userAppId);
	void inserLDAPUserApplication(String userId,List<UserApplication> list);
	LdapUser getLDAPUser(String userId);
	void inserLDAPUser(LdapUser user);
	/**
	 * The only method declared to throw a checked exception, so callers must handle it, unlike
	 * getUser.
	 */
	User getUserThrowsException(String userId) throws Exception;
	void updateUserPersonalDetails(User user);
	 
}
