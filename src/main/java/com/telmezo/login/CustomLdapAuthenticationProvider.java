/*
 * Authenticates a user name and password against LDAP when LDAP login is enabled, and returns null
 * in every other outcome: disabled, failed login, no user found, or connection error. On success
 * it gathers authorities from the roles stored for the user in the database or, when there are
 * none, from the LDAP groups plus "readonly". It adds roles from the user service, creates a local
 * LDAP user record on first login, and decides all-application access before returning a token
 * that holds the user details. The helper connection is always closed.
 */
package com.telmezo.login;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.user.dao.UserDao;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.LdapUser;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class CustomLdapAuthenticationProvider implements AuthenticationProvider {

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
	final String METHOD = "CustomAuthenticationProvider:authenticate ";

	Log.debug(METHOD + " Start ");
	List<GrantedAuthority> grantedAuths = null;

	String name = authentication.getName();
	// toString is called without a null check, so the credentials must be present.
	String password = authentication.getCredentials().toString();
	LdapHelper helper = new LdapHelper();
	// With LDAP off this returns null, so the ProviderManager can try the next provider.
	if (helper.isIsLdapAuthReq()) {
	    try {
		Log.debug(METHOD + " connecting Ldap server ...... ");
		helper.connectLdapServer();

		Log.debug(METHOD + " Login ...... ");
		boolean status = helper.login(name, password);

		if (status) {
		    Log.debug(METHOD + " get User Info ...... ");
		    UserDetailsImpl userImplement = helper.getUser();
		    if (userImplement == null) {
			return null;
		    }

		    if (userImplement != null) {
			
			Log.debug(METHOD + " get user role info ...... ");
			userImplement.setUsername(name);
			userImplement.setPassword(password);
			grantedAuths = new ArrayList<GrantedAuthority>();
			UserDaoImpl dao = new UserDaoImpl();
			// Roles stored for the user take priority; the LDAP groups are read only when none are
			// stored.
			List<String> groupList = dao.getLapUserRoleByUserId(name);
			if (groupList == null || groupList.isEmpty()) {
			    groupList = helper.userGroup();
			   
			    if (ApplicareProperties.get("applicare.ldap.role") != null
				    && ApplicareProperties.get("applicare.ldap.role").equals("true")) {
				if (groupList == null) {
				    groupList = new ArrayList<String>();
				}
			    } 
			    // Every user whose roles come from LDAP gets the "readonly" group added once.
			    if (!groupList.contains("readonly")) {
				groupList.add("readonly");
			    }	
			}

			if (groupList != null) {
			    for (String group : groupList) {
				// Groups are normalized, so " admin" becomes the authority "ADMIN".
				grantedAuths.add(new SimpleGrantedAuthority(group.trim().toUpperCase()));
			    }
			}
			
			Log.debug(METHOD + " user roles ...... " + grantedAuths);

		    }

		    userImplement.setLdapUser(true);
		    List<String> userRoles = new com.telmezo.user.UserService().getLDAPUserRoles(name);
		    if (userRoles != null) {
			Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
			for (String role : userRoles) {
			    authorities.add(new GrantedAuthorityImpl(role.toUpperCase()));
			}
			// The set merges both sources and drops duplicates before being stored on the user
			// details.
			authorities.addAll(grantedAuths);
			userImplement.setAuthorities(authorities);
			grantedAuths.addAll(authorities);
		    }
		    
		    UserDao userDao = new UserDaoImpl();
		    LdapUser ldapUser = userDao.getLDAPUser(name);
		    boolean readOnlyEnabled = Utils.getAppAccess();
		    // On first login a local record is inserted, and access to all applications follows
		    // Utils.getAppAccess().
		    if (ldapUser == null) {
			ldapUser = new LdapUser();
			ldapUser.setUserId(name);
			userDao.inserLDAPUser(ldapUser);
			if (readOnlyEnabled) {
			    userImplement.setAccessAllApplications(true);
			} else {
			    ldapUser.setAccessAllApplications(false);
			}
		    } else {
			// For a known user with roles, the stored flag decides; without roles,
			// Utils.getAppAccess() decides.
			if (userRoles != null && !userRoles.isEmpty()) {
			    userImplement.setAccessAllApplications(ldapUser.isAccessAllApplications());
			} else {
			    if (readOnlyEnabled) {
				userImplement.setAccessAllApplications(true);
			    } else {
				userImplement.setAccessAllApplications(false);
			    }
			}
		    }

		    // The principal is the full UserDetailsImpl, which the success handler later reads
		    // back from the session.
		    return new UsernamePasswordAuthenticationToken(userImplement, password, grantedAuths);

		} else {
		    return null;
		}

	    } catch (NamingException ex) {
		Log.error(METHOD + " Ldap Server Connection Error :" + ex.getMessage());
		return null;
	    } finally {
		helper.close();
	    }
	}else{
	    return null;
	}

    }

    @Override
    public boolean supports(Class<?> authentication) {
	// Only the exact UsernamePasswordAuthenticationToken class is accepted, not subclasses.
	return authentication.equals(UsernamePasswordAuthenticationToken.class);
    }

}
