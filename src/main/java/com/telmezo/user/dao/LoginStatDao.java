/*
 * Saving login records and reading recent ones back.
 */
package com.telmezo.user.dao;

import com.telmezo.user.domain.LoginStat;

import java.util.Date;
import java.util.List;

public interface LoginStatDao {
	void save(LoginStat loginStat);
	List<LoginStat> getLoginStats(Date date, int limit);
}
