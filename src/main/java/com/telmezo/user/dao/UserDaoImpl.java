/*
 * Reads and writes user accounts, their roles and their application/server assignments in the
 * users, user_roles and user_applications tables, plus the parallel ldap_user, ldap_user_role and
 * ldap_user_applications tables, all through the inherited jdbcTemplate. Passwords are stored
 * encrypted with Encrypter and decrypted with Decrypter when a User is loaded. Composite writes
 * such as updateUserandApplications and insertUserAndApplication call the single-table methods in
 * a fixed order: the user row first, then roles are replaced, then application rows are deleted
 * and reinserted. Read methods that return lists of users fill each user's roles with one extra
 * query per user.
 */
package com.telmezo.user.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.user.domain.LdapUser;
import com.telmezo.user.domain.LdapUserApplication;
import com.telmezo.user.domain.User;
import com.telmezo.user.domain.UserApplication;
import com.telmezo.utils.Decrypter;
import com.telmezo.utils.Encrypter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class UserDaoImpl extends BaseSpringJDBCDao implements UserDao {

	
	/**
	 * Any exception from the lookup becomes null, including a missing row, so callers cannot tell
	 * "no such user" from a database or mapping failure.
	 */
	public User getUser(String userId) {
		try {
			return getUserThrowsException(userId);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Expects exactly one users row for userId and throws otherwise; the mapper turns the stored
	 * password back into plain text before the User is returned.
	 */
	public User getUserThrowsException(String userId) throws Exception {
		return (User) jdbcTemplate.queryForObject(
				"select * from users where user_id = ?", new Object[] { userId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {

						User user = new User();
						user.setUserId(rs.getString("user_id"));
						user.setPassword(rs.getString("password"));
						// A blank or whitespace-only stored password is treated as no password and
						// becomes null, not an empty string.
						if (user.getPassword() == null || user.getPassword().trim().length() == 0) {
							user.setPassword(null);
						}
						else {
							try {
								// A value that cannot be decrypted also leaves the password null;
								// the error is only printed, so mapping continues and the rest of
								// the user is still returned.
								user.setPassword(Decrypter.decryptString(user.getPassword()));
							} catch (Exception e) {
								user.setPassword(null);
								e.printStackTrace();
							}
						}
						user.setFirstName(rs.getString("first_name"));
						user.setLastName(rs.getString("last_name"));
						user.setEmail(rs.getString("email"));
						user.setStatus(rs.getString("status"));
						user.setPhone(rs.getString("phone"));
						user.setAccessAllApplications(rs.getBoolean("accessAllApplications"));
						return user;
					}

					

				});

	}


	/**
	 * Loads the LDAP-side record through LDAPUserRowMapper, which fills only id, user_id and
	 * accessAllApplications; any failure yields null.
	 */
	public LdapUser getLDAPUser(String userId) {
		try {
			return (LdapUser) jdbcTemplate.queryForObject(
					"select * from ldap_user where user_id = ?", new Object[] { userId },
					new LDAPUserRowMapper());
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Same mapping as getUserThrowsException, but confirmPassword is set to match password in
	 * every branch, so both are null or both hold the decrypted text; every exception, including a
	 * missing row, becomes null.
	 */
	public User getUserFromManagement(String userId) {
		
		try {
			return (User) jdbcTemplate.queryForObject(
					"select * from users where user_id = ?", new Object[] { userId },
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {

							User user = new User();
							user.setUserId(rs.getString("user_id"));
							user.setPassword(rs.getString("password"));
							if (user.getPassword() == null || user.getPassword().trim().length() == 0) {
								user.setPassword(null);
								user.setConfirmPassword(null);
							}
							else {
								try {
									user.setPassword(Decrypter.decryptString(user.getPassword()));
									user.setConfirmPassword(user.getPassword());
								} catch (Exception e) {
									user.setPassword(null);
									user.setConfirmPassword(null);
									e.printStackTrace();
								}
							}
							user.setFirstName(rs.getString("first_name"));
							user.setLastName(rs.getString("last_name"));
							user.setEmail(rs.getString("email"));
							user.setStatus(rs.getString("status"));
							user.setPhone(rs.getString("phone"));
							user.setAccessAllApplications(rs.getBoolean("accessAllApplications"));
							return user;
						}

						

					});
		} catch (Exception e) {
			return null;
		}
		

	}

	/**
	 * Writes the value exactly as passed; no encryption is applied here, unlike
	 * updateUserFromManagement and updateUserPersonalDetails.
	 */
	public void updatePassword(String userId, String password) {
		jdbcTemplate.update("update users set password = ? where user_id = ?",
				new Object[] { password, userId });
	}
	
	public void updateUser(User user) {
		jdbcTemplate.update("update users set email = ? where user_id = ?",
				new Object[] { user.getEmail(), user.getUserId() });

	}

	/**
	 * Moves one user_applications row, identified by its ID, to another server.
	 */
	public void updateUserApplication(int serverId, int id) {
		jdbcTemplate.update("update user_applications set server_id = ? where ID=?",
				new Object[] { serverId, id });

	}

	public void updateLDAPUserApplication(int serverId, int id) {
		jdbcTemplate.update("update ldap_user_applications set server_id = ? where ID=?",
				new Object[] { serverId, id });

	}
	/**
	 * Rewrites the full editable profile, including accessAllApplications, and then replaces the
	 * user's roles with the single role from user.getRole().
	 */
	public void updateUserFromManagement(User user) {
		// encrypt Password
		String encryptedPass = null;
		try {
			// If encryption throws, the trace is printed and the update is not run, so the
			// stored password is kept.
			encryptedPass = Encrypter.encryptString(user.getPassword());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		jdbcTemplate.update("update users set email = ?, password = ?,phone = ?, first_name=?, last_name=?, accessAllApplications=? where user_id = ?",
                new Object[] { user.getEmail(), encryptedPass, user.getPhone(), user.getFirstName(), user.getLastName(), user.isAccessAllApplications(), user.getUserId() });
		
		// update userRoles Data as well 
		deleteUserRoles(user.getUserId());
		// Roles are deleted before the insert so the user ends with exactly one user_roles row;
		// deleteUserRoles swallows DataAccessException, so the insert still runs if the delete
		// fails.
		insertUserRoleFromManagement(user.getUserId(), user.getRole());
	}
	/**
	 * Same password handling as updateUserFromManagement, but leaves accessAllApplications and
	 * user_roles untouched.
	 */
	public void updateUserPersonalDetails(User user) {
		// encrypt Password
		String encryptedPass = null;
		try {
			encryptedPass = Encrypter.encryptString(user.getPassword());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		jdbcTemplate.update("update users set email = ?, password = ?,phone = ?, first_name=?, last_name=? where user_id = ?",
                new Object[] { user.getEmail(), encryptedPass, user.getPhone(), user.getFirstName(), user.getLastName(), user.getUserId() });
	}
	
	/**
	 * Order matters: profile and role first, then all user_applications rows for the user are
	 * cleared, then the user's list is reinserted.
	 */
	public void updateUserandApplications (User user) {
		updateUserFromManagement(user);
		deleteUserApplications(user.getUserId());
		
		// A user with access to all applications keeps no user_applications rows; the delete above
		// has already removed any old ones, and getUserApplications() is not read in that case.
		if(!user.isAccessAllApplications()) {
			Iterator<UserApplication> userApplicationsIterate = user.getUserApplications().iterator();

			while(userApplicationsIterate.hasNext())
			{
				UserApplication userApplication= userApplicationsIterate.next();
				insertUserApplicationsFromManagement(user.getUserId(), userApplication.getApplication(), userApplication.getServer_id());
			}	
		}
		
		
	}

	/**
	 * Inserts with STATUS fixed to 'ACTIVE' and stores the password as given, with no Encrypter
	 * call and no role row.
	 */
	public void insert(User u) {
		jdbcTemplate
				.update("INSERT INTO users(USER_ID,PASSWORD,EMAIL,FIRST_NAME,LAST_NAME,STATUS) "
						+"    VALUES(?,?,?,?,?,'ACTIVE')", new Object[] {
						u.getUserId(), u.getPassword(), u.getEmail(),
						u.getFirstName(), u.getLastName() });
	}

	public void insert_user_info(UserInfo u) {
		// getUserId() is the users.CLIENT_ID; LDAP users never set it and keep 0.
		jdbcTemplate
				.update("insert into users_login_info(id, session_id, user_name, user_id, login_at, logout_at, last_accessed_at, ip) "
						+"    VALUES(?,?,?,?,?,?,?,?)", new Object[] {
						u.getId(), u.getSessionId(), u.getUser(),
						Integer.valueOf(u.getUserId()), u.getLoginAt(), u.getLogoutAt(),u.getLastloginAt(), u.getIp() });
	}

	/**
	 * Matches the login record on id, session_id and user_id together, so all three must equal the
	 * values used at insert_user_info.
	 */
	public void updateUserLogdoutinfo(UserInfo u) {

		jdbcTemplate.update("update users_login_info set logout_at = ? where id = ? and session_id = ? and user_id = ?",
				new Object[] { u.getLogoutAt(), u.getId(), u.getSessionId(),Integer.valueOf(u.getUserId()) });

	}

	/**
	 * Refreshes last_accessed_at on the same three-column key that updateUserLogdoutinfo uses.
	 */
	public void updateUserLastLoginfo(UserInfo u) {

		jdbcTemplate.update("update users_login_info set last_accessed_at = ? where id = ? and session_id = ? and user_id = ?",
				new Object[] { u.getLastloginAt(), u.getId(), u.getSessionId(),Integer.valueOf(u.getUserId()) });

	}
	
	/**
	 * Encrypts the password (null on failure), inserts with STATUS
	 * 'ACTIVE', then adds one user_roles row.
	 */
	public void insertUserFromManagement(User u) {
		String encryptedPass = null;
		try {
			encryptedPass = Encrypter.encryptString(u.getPassword());
		} catch (Exception e) {
			e.printStackTrace();
		}
		jdbcTemplate
				.update("INSERT INTO users(USER_ID,PASSWORD,EMAIL,FIRST_NAME,LAST_NAME,PHONE,STATUS,ACCESSALLAPPLICATIONS) "
						+"    VALUES(?,?,?,?,?,?,'ACTIVE',?)", new Object[] {
						u.getUserId(), encryptedPass, u.getEmail(),
						u.getFirstName(), u.getLastName(), u.getPhone(), u.isAccessAllApplications() });
		
		insertUserRoleFromManagement(u.getUserId(), u.getRole());					
	}
	
	/**
	 * Application rows are written only when accessAllApplications is false, which matches the
	 * rule updateUserandApplications keeps.
	 */
	public void insertUserAndApplication(User user) {
		insertUserFromManagement(user);
		
		if(!user.isAccessAllApplications()) {
			inserUserApplicationFromManagement(user.getUserId(), user.getUserApplications());
		}
		
		
	}
	
	/**
	 * Inserts one user_applications row per element, in list order; an empty list inserts nothing.
	 */
	public void inserUserApplicationFromManagement(String userId,
			List<UserApplication> userApplications) {
		Iterator<UserApplication> userAplicationsIterate = userApplications.iterator();

		while(userAplicationsIterate.hasNext())
		{
			UserApplication userApplication= userAplicationsIterate.next();
			insertUserApplicationsFromManagement(userId, userApplication.getApplication(), userApplication.getServer_id());
		}
		
		
	}
	

	/**
	 * Writes to ldap_user_applications; only application and server_id are taken from each
	 * element.
	 */
	public void inserLDAPUserApplication(String userId,
			List<UserApplication> ldapUserApplications) {
		Iterator<UserApplication> ldapUserApplicationIterator = ldapUserApplications.iterator();

		while(ldapUserApplicationIterator.hasNext())
		{
			UserApplication userApplication= ldapUserApplicationIterator.next();
			insertLDAPUserApplicationFromManagement(userId, userApplication.getApplication(), userApplication.getServer_id());
		}
		
		
		
	}

	private void insertLDAPUserApplicationFromManagement(String userId,
			String application, int serverId) {
		jdbcTemplate
		.update("INSERT INTO ldap_user_applications(USER_ID, SERVER_ID, APPLICATION )"
				+"    VALUES(?,?,?)", new Object[] { userId, serverId, application });
	}

	/**
	 * Creates only the ldap_user row; roles and applications are added by insertLdapUserRole and
	 * inserLDAPUserApplication.
	 */
	public void inserLDAPUser(LdapUser ldapUser) {
		jdbcTemplate
		.update("INSERT INTO ldap_user(USER_ID, ACCESSALLAPPLICATIONS )"
				+"    VALUES(?,?)", new Object[] { ldapUser.getUserId(),ldapUser.isAccessAllApplications() });
		
	}

	/**
	 * Argument order in the SQL is userId, server, application, matching the column list USER_ID,
	 * SERVER_ID, APPLICATION.
	 */
	public void insertUserApplicationsFromManagement(String userId, String applications, int server) {
		jdbcTemplate
		.update("INSERT INTO user_applications(USER_ID, SERVER_ID, APPLICATION )"
				+"    VALUES(?,?,?)", new Object[] { userId, server, applications });
		
	}

	public void insertUserRoleFromManagement(String userId, String userRole) {
		jdbcTemplate
				.update("INSERT INTO user_roles(USER_ID,ROLE) "
						+ "    VALUES(?,?)",
						new Object[] { userId, userRole });

	}	
	
	public void insertLdapUserRole(String userId, String userRole) {
		jdbcTemplate
		.update("INSERT INTO ldap_user_role(USER_ID,ROLE) "
				+ "    VALUES(?,?)",
				new Object[] { userId, userRole });

	}
	
	public String getUserId(String clientId) {
		return null;
	}

	/**
	 * queryForInt fails on zero rows as well as on other database errors; both are caught and
	 * reported as 0.
	 */
	public int getClientId(String userId) {
		try {
			return jdbcTemplate
					.queryForInt("select CLIENT_ID from users where USER_ID = ? ",
							new Object[] { userId });	
		} catch (DataAccessException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void updateClientId(String userId, int clientId) {

		jdbcTemplate.update("update users set CLIENT_ID = ? where USER_ID = ?",
				new Object[] { clientId, userId });

	}
	
	/**
	 * Changes only the flag; existing ldap_user_applications rows for the user are left as they
	 * are.
	 */
	public void updateLDAPUserAccess(boolean isAccessAllApplication, String userId) {
		jdbcTemplate.update("update ldap_user set accessAllApplications = ? where user_id = ?",
				new Object[] { isAccessAllApplication, userId });
			}
	/**
	 * DISTINCT collapses duplicate role rows, so a role inserted twice is listed once.
	 */
	public ArrayList<String> getUserRoles(String userId) {

		return (ArrayList<String>) jdbcTemplate
				.query("select DISTINCT(role) from user_roles where USER_ID = ?",
						new Object[] { userId }, new RowMapper() {

							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {
								return rs.getString("role");

							}
						});

	}
	
	/**
	 * Same query shape as getUserRoles, against ldap_user_role.
	 */
	public List<String> getLDAPUserRoles(String userId) {

		return  jdbcTemplate
				.query("select DISTINCT(role) from ldap_user_role where USER_ID = ?",
						new Object[] { userId }, new RowMapper() {

							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {
								return rs.getString("role");

							}
						});

	}

	/**
	 * Loads all users with BeanPropertyRowMapper, which fills User properties from matching column
	 * names, then runs one getUserRoles query per user; for 50 users that is 51 queries.
	 */
	public ArrayList<User> getUsers() {
		
		String sql = "select * from users";
		
		ArrayList<User> usersList = (ArrayList<User>) (ArrayList<?>) jdbcTemplate.query(sql, 
                (RowMapper) new BeanPropertyRowMapper(User.class));

		Iterator<User> usersIterator = usersList.iterator();
		int i = 0;
		while(usersIterator.hasNext()) {
			User singleUser = usersIterator.next();
			ArrayList<String> userRoles = getUserRoles(singleUser.getUserId());
			singleUser.setUserRoles(userRoles);
			// set replaces element i with the same object; it is not a structural change, so the
			// live iterator stays valid.
			usersList.set(i, singleUser);
			i++;
		}
		return usersList;
	}
	
	/**
	 * Counts the users whose id, first name, last name or email contains the search text.
	 */
	public int searchRows(String search) {
		String like = "%" + (search == null ? "" : search) + "%";
		return jdbcTemplate.queryForInt("select count(*) from users where USER_ID like ? or FIRST_NAME like ? or LAST_NAME like ? or EMAIL like ?",
				new Object[] { like, like, like, like });
	}

	/**
	 * Returns users whose USER_ID is not in usrIds, ordered by USER_ID, with roles filled in as in
	 * getUsers.
	 */
	public ArrayList<User> getUsersNotIn(List<String> usrIds){
		
		// The ids are bound as parameters: for ["a","b"] the SQL ends "not in (?,?) order by
		// USER_ID" and args is {"a","b"}.
		String sql = "select * from users" + (usrIds == null || usrIds.isEmpty() ? "" : " where USER_ID not in "+prepareInPlaceholders(usrIds)) + " order by USER_ID";
		// args must hold one value per placeholder, so both are derived from the same list.
		Object[] args = usrIds == null ? new Object[0] : usrIds.toArray();
		ArrayList<User> usersList = (ArrayList<User>) (ArrayList<?>) jdbcTemplate.query(sql, args,
                (RowMapper) new BeanPropertyRowMapper(User.class));
		
		Iterator<User> usersIterator = usersList.iterator();
		int i = 0;
		while(usersIterator.hasNext()) {
			User singleUser = usersIterator.next();
			ArrayList<String> userRoles = getUserRoles(singleUser.getUserId());
			singleUser.setUserRoles(userRoles);
			usersList.set(i, singleUser);
			i++;
		}
		
		return usersList;
	}
	
	/**
	 * Mirror of getUsersNotIn with IN, returning only the listed users.
	 */
	public ArrayList<User> getUsersIn(List<String> usrIds){
		if (usrIds == null || usrIds.isEmpty()) {
			return new ArrayList<User>();
		}
		
		String sql = "select * from users where USER_ID in "+prepareInPlaceholders(usrIds)+" order by USER_ID";
		Object[] args = usrIds == null ? new Object[0] : usrIds.toArray();
		ArrayList<User> usersList = (ArrayList<User>) (ArrayList<?>) jdbcTemplate.query(sql, args,
                (RowMapper) new BeanPropertyRowMapper(User.class));
		
		Iterator<User> usersIterator = usersList.iterator();
		int i = 0;
		while(usersIterator.hasNext()) {
			User singleUser = usersIterator.next();
			ArrayList<String> userRoles = getUserRoles(singleUser.getUserId());
			singleUser.setUserRoles(userRoles);
			usersList.set(i, singleUser);
			i++;
		}
		
		return usersList;
	}
	
	/**
	 * Every distinct role present in user_roles, across all users; ldap roles are not included.
	 */
	public ArrayList<String> getAllUserRoles() {
		return (ArrayList<String>) jdbcTemplate
				.query("select DISTINCT(role) from user_roles",
						 new RowMapper() {

							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {
								return rs.getString("role");

							}
						});

	}
	/**
	 * The flag only selects the table; both tables are mapped by UserApplicationRowMapper, so each
	 * must supply id, application, server_id, user_id and serverName.
	 */
	public List<UserApplication> getUserApplications(boolean isLDAPUser) {
		
		if(!isLDAPUser) {
			return jdbcTemplate.query("select * from user_applications",
				     new UserApplicationRowMapper());
		}
		else {
			return jdbcTemplate.query("select * from ldap_user_applications",
				     new UserApplicationRowMapper());
		}
		
		
	}

	public List<UserApplication> getAllUserApplications(String userId) {

		return jdbcTemplate.query("select * from user_applications where USER_ID = ?", new Object[]{userId}, 
			     new UserApplicationRowMapper());
	}
	
	public List<UserApplication> getAllLDAPUserApplicationsByUserId(String userId) {

		return jdbcTemplate.query("select * from ldap_user_applications where USER_ID = ?", new Object[]{userId}, 
			     new UserApplicationRowMapper());
	}
	
	/**
	 * Narrows getAllUserApplications(userId) to a single server.
	 */
	public List<UserApplication> getAllUserApplications(String userId, int serverId) {

		return jdbcTemplate.query("select * from user_applications where USER_ID =? AND SERVER_ID = ?", new Object[]{userId,serverId}, 
			     new UserApplicationRowMapper());
	}
	
	/**
	 * Maps an application row into a UserApplication; getInt returns 0 when server_id is SQL NULL,
	 * such as after updateServerOfUserApplication.
	 */
	private static class UserApplicationRowMapper implements RowMapper {
	    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	      UserApplication userApplication = new UserApplication();
	      userApplication.setId(rs.getInt("id"));
	      userApplication.setApplication(rs.getString("application"));
	      userApplication.setServer_id(rs.getInt("server_id"));
	      userApplication.setUser_id(rs.getString("user_id"));
	      userApplication.setServerName(rs.getString("serverName"));
	      return userApplication;
	    }

	  }
	
	/**
	 * Maps the same five columns as UserApplicationRowMapper, into LdapUserApplication.
	 */
	private static class LDAPUserApplicationRowMapper implements RowMapper {
	    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	      LdapUserApplication ldapUserApplication = new LdapUserApplication();
	      ldapUserApplication.setId(rs.getInt("id"));
	      ldapUserApplication.setApplication(rs.getString("application"));
	      ldapUserApplication.setServer_id(rs.getInt("server_id"));
	      ldapUserApplication.setUser_id(rs.getString("user_id"));
	      ldapUserApplication.setServerName(rs.getString("serverName"));
	      return ldapUserApplication;
	    }

	  }
	
	private static class LDAPUserRowMapper implements RowMapper {
	    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	    	LdapUser ldapUser = new LdapUser();
	    	ldapUser.setId(rs.getInt("id"));
	    	ldapUser.setUserId(rs.getString("user_id"));
	    	ldapUser.setAccessAllApplications(rs.getBoolean("accessAllApplications"));
	    	return ldapUser;
	    }

	  }
	
	/**
	 * Failures are printed, not rethrown, so composite callers carry on after a failed delete.
	 */
	public void deleteUserRoles(String userId) {
		try {
			jdbcTemplate.update("DELETE from user_roles where USER_ID= ?",new Object[]{userId});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteUserApplications(String userId) {
		try {
			jdbcTemplate.update("DELETE from user_applications where USER_ID= ?",new Object[]{userId});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteLDAPUserApplications(String userId) {
		try {
			jdbcTemplate.update("DELETE from ldap_user_applications where USER_ID= ?",new Object[]{userId});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every assignment to one server from either the plain or the LDAP table, chosen by
	 * the flag.
	 */
	public void deleteUserApplicationsByServerId(int serverId, boolean isLDAPUser) {
		try {
			if(!isLDAPUser) {
				jdbcTemplate.update("DELETE from user_applications where SERVER_ID=?",new Object[]{serverId});
			}
			else {
				jdbcTemplate.update("DELETE from ldap_user_applications where SERVER_ID=?",new Object[]{serverId});
			}
			
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows are found by the old server id; serverName keeps the passed name so the application
	 * still shows a server label once SERVER_ID is null.
	 */
	public void updateServerOfUserApplication(int serverId, String serverName) {
		try {
			// the applications are detached from the server: SERVER_ID is set to null
			jdbcTemplate.update("UPDATE user_applications SET SERVER_ID=? , SERVERNAME=? where SERVER_ID=?",new Object[]{ null,serverName ,serverId});
			
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	public void updateServerOfLDAPUserApplication(int serverId, String serverName) {
		try {
			// the applications are detached from the server: SERVER_ID is set to null
			jdbcTemplate.update("UPDATE ldap_user_applications SET SERVER_ID=? , SERVERNAME=? where SERVER_ID=?",new Object[]{ null,serverName ,serverId});
			
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes a single assignment by its ID, in the table picked by isLDAPUser.
	 */
	public void deleteUserApplicationsById(int id, boolean isLDAPUser) {
		try {
			if(!isLDAPUser) {
				jdbcTemplate.update("DELETE from user_applications where ID=?",new Object[]{id});
			}
			else {
				jdbcTemplate.update("DELETE from ldap_user_applications where ID=?",new Object[]{id});
			}
			
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
		

	public void deleteLdapUserRoles(String userId) {
		try {
			jdbcTemplate.update("DELETE from ldap_user_role where USER_ID= ?",new Object[]{userId});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Child rows are removed before the users row; those two helpers swallow their own errors, so
	 * false is returned only when deleting the users row itself fails.
	 */
	public boolean deleteUser(String userId) {
		try {
			deleteUserRoles(userId);
			deleteUserApplications(userId);
			jdbcTemplate.update("DELETE from users where USER_ID= ?",new Object[]{userId});
			return true;
		} catch (DataAccessException e) {
			return false;
		}
		
	}
	/**
	 * Reads from ldap_user_role, so only user ids with LDAP roles are returned.
	 */
	public ArrayList<String> getUserIdByRole(String roleId) {
		return (ArrayList<String>) jdbcTemplate
		.query("select USER_ID from ldap_user_role where role= ?",new Object[]{roleId},
				 new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						return rs.getString("USER_ID");
					}
				});

	}
	/**
	 * One entry per user_applications row; duplicates are kept.
	 */
	public List<String> getApplicationsByUserId(String userId) {
		return jdbcTemplate.queryForList("select application from user_applications where user_id=?", new Object[]{userId},String.class);
	}
	public List<Integer> getServerIdsByUserId(String userId) {
		return jdbcTemplate.queryForList("select server_id from user_applications where user_id=?", new Object[]{userId},Integer.class);
	}

	/**
	 * Unlike getLDAPUserRoles, duplicates are kept and the result is sorted by role.
	 */
	public ArrayList<String> getLapUserRoleByUserId(String userId) {
		
		return (ArrayList<String>) jdbcTemplate.query("select role from ldap_user_role where USER_ID= ? order by role", new Object[]{userId}, new RowMapper() {

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				
				return rs.getString("role");
			}
		});
	}
	
	/**
	 * Joins the values into a quoted SQL list written directly into the text; ["x","y"] gives
	 * "('x','y')", and a null or empty list gives "".
	 */
	public String prepareInStringValue(List<String> stringList) {
		String inString= "";
		if(stringList != null && stringList.size() > 0) {
			inString = "(";
			int i = 0;
			for(String s : stringList) {
				if(i == 0) {
					i++;
					// i only marks the first element, so every later value is preceded by a comma.
					inString = inString+"'"+s+"'";
				}else {
					inString = inString+","+"'"+s+"'";
				}
				
			}
			inString = inString+")";
		}
		
		
		return inString;
	}

	// builds "(?,?,...)" with one bind placeholder per list element, or "" for a null or empty list
	private String prepareInPlaceholders(List<String> stringList) {
		// For a list of three ids the loop builds "(", "(?", "(?,?", "(?,?,?" and then closes it
		// as "(?,?,?)".
		String inString= "";
		if(stringList != null && stringList.size() > 0) {
			inString = "(";
			for(int i = 0; i < stringList.size(); i++) {
				inString = inString + (i == 0 ? "?" : ",?");
			}
			inString = inString+")";
		}
		return inString;
	}
	
}
