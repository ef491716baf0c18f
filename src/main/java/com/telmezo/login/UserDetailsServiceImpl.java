/*
 * Supplies Spring Security with user details. The shared user service loads a user's password,
 * roles and first name, and these are wrapped in a UserDetailsImpl. Every lookup failure,
 * including a database outage, surfaces as the same UsernameNotFoundException message; an outage
 * also leaves a message in the current session. currentUserDetails reads the principal from the
 * current security context.
 */
package com.telmezo.login;

import com.telmezo.advisor.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service("UserAuthenticationAndAuthorization")
public class UserDetailsServiceImpl implements UserDetailsService{

	com.telmezo.user.UserService userService;
	
	public UserDetailsServiceImpl(){
		// The service singleton is fetched once, when the bean is constructed.
		userService = com.telmezo.user.UserService.getInstance();
	}
	/* (non-Javadoc)
	 * @see org.springframework.security.core.userdetails.UserDetailsService#loadUserByUsername(java.lang.String)
	 */
	@Override
	public UserDetails loadUserByUsername(String userId) throws UsernameNotFoundException {
		
		try {
			com.telmezo.user.domain.User user = userService.getUser(userId);
			
			if(user == null)
				throw new UsernameNotFoundException("The user id or password you entered is incorrect.");
			
			List<String> userRoles = userService.getUserRoles(userId);		
			Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
			
			for(String role : userRoles){
			    // Each role is upper-cased before it becomes an authority.
			    authorities.add(new GrantedAuthorityImpl(role.toUpperCase()));
			}
			
			UserDetailsImpl userImpl = new UserDetailsImpl(userId,user.getPassword(), authorities,user.isAccessAllApplications(),false);
			userImpl.setFirstName(user.getFirstName());
			
			return userImpl;
		} catch(CannotGetJdbcConnectionException jdbcExcep) {
			jdbcExcep.printStackTrace();
			// Leaves a database-down message in the session under DATABASE_DOWN_MESSAGE_KEY, while
			// the exception itself keeps the generic wrong-credentials text.
			Utils.getCurrentSession().setAttribute(Utils.DATABASE_DOWN_MESSAGE_KEY,"Unable to connect to database. Please contact your administrator.");
			throw new UsernameNotFoundException("The user id or password you entered is incorrect.");
		}catch (UsernameNotFoundException e){
			// Rethrown unchanged so that the broader catch below does not print it as an
			// unexpected error.
			throw e;
		}catch (Exception e){
			e.printStackTrace();
			throw new UsernameNotFoundException("The user id or password you entered is incorrect.");
		}
	}

	public static  UserDetails currentUserDetails(){
	    
	    SecurityContext securityContext = SecurityContextHolder.getContext();
	    Authentication authentication = securityContext.getAuthentication();
	    if (authentication != null) {
	      Object principal = authentication.getPrincipal();
	      // A principal that is not a UserDetails, such as a plain name string, yields null, and
	      // so does having no authentication.
	      return (principal instanceof UserDetails) ? (UserDetails)principal : null;
	    }
	    return null;
	}
	
}
