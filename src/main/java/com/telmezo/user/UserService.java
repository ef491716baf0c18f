/*
 * Gives one shared facade over a UserDaoImpl for user and role lookups. It also keeps a current
 * user for each thread: a thread must call setCurrentUser before getCurrentUser returns anything
 * but null. That per-thread state is static, so it does not depend on which instance is used.
 */
package com.telmezo.user;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.user.dao.UserDao;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.LoginStat;
import com.telmezo.user.domain.User;

import java.util.Date;
import java.util.List;

public class UserService {
	private UserDao userDao;

	/**
	 * Each thread starts with null and sees only the value it set itself.
	 */
	private static ThreadLocal<User> currentUser = new ThreadLocal<User>() {
		protected User initialValue() {
			return null;
		} 
	};

	/**
	 * Created eagerly when the class loads. The public constructor still allows further instances,
	 * each with its own DAO.
	 */
	private static UserService _instance = new UserService();

	public UserService(){
		userDao = new UserDaoImpl();
	}
	public static UserService getInstance() {
		return _instance;
	}

	public User getUser(String userId) {
		return userDao.getUser(userId);
	}
	
	public User getUserThrowsException(String userId) throws Exception {
		return userDao.getUserThrowsException(userId);
	}
	
	public static void setCurrentUser(User user) {
		currentUser.set(user);
	}

	public static User getCurrentUser() {
		return currentUser.get();
	}

	public void insertLoginStat(LoginStat stat) {
	}

	public List<LoginStat> getLoginStats(Date date, int limit) {
		return null;
	}
	
	public String getUserId(String clientId) {
		return Utils.SUPERADMIN;
	}
	
	public List<String> getUserRoles(String userId) {
		return userDao.getUserRoles(userId);
	}
	
	public List<String> getLDAPUserRoles(String userId) {
		return userDao.getLDAPUserRoles(userId);
	}

	public int searchRows(String search) {
		return userDao.searchRows(search);
	}
}
