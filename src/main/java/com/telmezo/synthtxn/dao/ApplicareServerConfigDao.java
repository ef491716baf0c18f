/*
 * Declares lookup by user id and saving of a user's applicare server connection settings.
 */
package com.telmezo.synthtxn.dao;

import com.telmezo.synthtxn.domain.ApplicareServerConfig;

public interface ApplicareServerConfigDao {

	public ApplicareServerConfig getConfig(String userId);
	
	public void insert(ApplicareServerConfig serverConfig);
}
